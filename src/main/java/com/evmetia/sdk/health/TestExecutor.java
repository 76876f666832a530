/*
 * executeTestList runs each test in turn and returns one TestResult per test in the same order.
 * Each query runs on the database that DataKit holds open. The id and name columns that the test
 * names turn each returned row into one fault line, and any fault makes the result FAIL.
 */
package com.evmetia.sdk.health;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.health.data.MapTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs database checks on the open map database: every row a check's query returns is a fault,
 * named "ID - NAME".
 */
public class TestExecutor {
    public static List<TestResult> executeTestList(List<Test> tests) {
        List<TestResult> results = new ArrayList<>();
        for (Test test : tests) {
            // Every test must be a MapTest; any other Test subclass fails this cast with
            // ClassCastException.
            results.add(execute((MapTest) test));
        }
        return results;
    }

    private static TestResult execute(MapTest test) {
        List<String> errors = new ArrayList<>();
        SQLiteDatabase database = DataKit.getDatabase();
        if (database == null) {
            // A closed database counts as one fault, so the test fails instead of passing with no
            // rows.
            errors.add("The map database is not open");
        } else {
            try (Cursor cursor = database.rawQuery(test.getSource(), null)) {
                while (cursor.moveToNext()) {
                    errors.add(cursor.getString(cursor.getColumnIndexOrThrow(test.getIdField())) + " - "
                            + cursor.getString(cursor.getColumnIndexOrThrow(test.getNameField())));
                }
            } catch (RuntimeException e) {
                Log.e(Config.TAG, "TestExecutor: " + test.getName() + ": " + e.getMessage(), e);
                // String.valueOf turns a null message into the text null, so the fault list gets
                // text instead of a null entry.
                errors.add(String.valueOf(e.getMessage()));
            }
        }

        TestResult result = new TestResult(test);
        result.setStatus(errors.isEmpty() ? TestResult.Status.OK : TestResult.Status.FAIL);
        result.setErrorEntities(errors);
        return result;
    }
}
