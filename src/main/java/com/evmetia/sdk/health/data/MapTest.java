package com.evmetia.sdk.health.data;

import com.evmetia.sdk.health.Test;

/**
 * A check over map data: its source (an SQL query for the database checks) yields the faulty
 * entities, named by their id and name fields.
 */
public class MapTest extends Test {
    private final String source;
    private final String idField;
    private final String nameField;

    public MapTest(String name, String description, String errorHeader, String source, String idField, String nameField) {
        super(name, description, errorHeader);
        this.source = source;
        this.idField = idField;
        this.nameField = nameField;
    }

    public String getSource() {
        return source;
    }

    public String getIdField() {
        return idField;
    }

    public String getNameField() {
        return nameField;
    }
}
