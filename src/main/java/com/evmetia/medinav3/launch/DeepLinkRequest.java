/*
 * Holds a request type and a map of string parameters, filled by DeepLinkHandler and read back
 * through package-private getters. It is Parcelable, so it can travel in an intent or bundle:
 * writeToParcel writes the type's name and then the map, and the Parcel constructor reads them
 * back in that order.
 */
package com.evmetia.medinav3.launch;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeepLinkRequest implements Parcelable {
    private DeepLinkHandler.RequestType type;
    private final Map<String, String> params = new HashMap<>();

    public DeepLinkRequest() {
    }

    protected DeepLinkRequest(Parcel in) {
        // valueOf throws for a name that is not a RequestType constant, so the parcel must come
        // from writeToParcel.
        type = DeepLinkHandler.RequestType.valueOf(in.readString());
        in.readMap(params, null);
    }

    protected void setType(DeepLinkHandler.RequestType type) {
        this.type = type;
    }

    DeepLinkHandler.RequestType getType() {
        return type;
    }

    protected void addParam(String key, String value) {
        params.put(key, value);
    }

    @Nullable
    String getParamValue(@NonNull String key) {
        // Returns null both for a key never added and for one added with a null value.
        if (params.containsKey(key)) {
            return params.get(key);
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Type: ");
        sb.append(type);
        sb.append("\n");

        // HashMap keeps no fixed order, so parameters may print in any order.
        Set<String> keys = params.keySet();
        for (String k : keys) {
            String p = params.get(k);

            sb.append("Param: ");
            sb.append(k);
            sb.append(" (");
            sb.append(p);
            sb.append(")");
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeMap(params);
    }

    public static final Creator<DeepLinkRequest> CREATOR = new Creator<DeepLinkRequest>() {
        @Override
        public DeepLinkRequest createFromParcel(Parcel in) {
            return new DeepLinkRequest(in);
        }

        @Override
        public DeepLinkRequest[] newArray(int size) {
            return new DeepLinkRequest[size];
        }
    };
}
