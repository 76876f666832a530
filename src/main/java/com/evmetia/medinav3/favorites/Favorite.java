/*
 * An immutable name-and-address pair. It is Serializable so it can travel in Intents, and
 * comparable by name so favorites can be sorted.
 */
package com.evmetia.medinav3.favorites;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A favorite place: its name and address, sorted by name.
 */
public class Favorite implements Comparable<Favorite>, Serializable {
    private final String name;
    private final String address;

    public Favorite(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int compareTo(@NonNull Favorite other) {
        // Case-insensitive, so "cafe" against "Cafe" gives 0. The name must not be null.
        return name.compareToIgnoreCase(other.name);
    }
}
