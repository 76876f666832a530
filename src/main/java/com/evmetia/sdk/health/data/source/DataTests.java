/*
 * Builds a new list of two MapTest checks on every call. Each query selects map_id and name, the
 * columns each check names as its id and name fields for TestExecutor.
 */
package com.evmetia.sdk.health.data.source;

import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.data.MapTest;

import java.util.ArrayList;
import java.util.List;

/**
 * The default database checks. Each query returns the faulty rows.
 */
public class DataTests {
    public static List<Test> getTestList() {
        List<Test> tests = new ArrayList<>();
        // The LEFT JOIN keeps places whose venue_id matches no venue, and v.id is NULL only for
        // those.
        tests.add(new MapTest("Test Places Without Venue",
                "Looks for places whose venue is missing",
                "Found the following places without a venue:",
                "SELECT p.map_id, p.name FROM mod_place p LEFT JOIN mod_venue v ON v.id = p.venue_id WHERE v.id IS NULL",
                "map_id", "name"));
        // TRIM makes names made only of spaces match as well.
        tests.add(new MapTest("Test Places Without Name",
                "Looks for places that have no name",
                "Found the following places without a name:",
                "SELECT map_id, name FROM mod_place WHERE name IS NULL OR TRIM(name) = ''",
                "map_id", "name"));
        return tests;
    }
}
