/*
 * Declares what the kits read from the SDK that starts them: the licence environment, API key,
 * locale, Android context and licensed maps. DataKit and LocationKit use it only for getContext.
 */
package com.evmetia.sdk.core.interfaces;

import android.content.Context;

import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.model.MapInfo;

import java.util.List;
import java.util.Locale;

/**
 * What the SDK kits need from the SDK that starts them.
 */
public interface IEvmetiaSdk {
    Environment getEnvironment();

    void setEnvironment(Environment value);

    String getSdkApiKey();

    Locale getLocale();

    MapInfo getBundledMapInfo(int mapId);

    Context getContext();

    int getDefaultMapId();

    List<MapInfo> getMapList();

    List<MapInfo> getMapListForProvider(String provider);
}
