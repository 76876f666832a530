/*
 * Holds one test's status and fault list. The status stays null until setStatus is called;
 * TestExecutor sets both.
 */
package com.evmetia.sdk.health;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one health check, with the entities at fault.
 */
public class TestResult {
    public enum Status {
        OK,
        FAIL
    }

    private final Test test;
    private Status status;
    /**
     * Starts empty, but setErrorEntities replaces the list itself, so getErrorEntities then
     * returns the caller's own list.
     */
    private List<String> errorEntities = new ArrayList<>();

    public TestResult(Test test) {
        this.test = test;
    }

    public Test getTest() {
        return test;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<String> getErrorEntities() {
        return errorEntities;
    }

    public void setErrorEntities(List<String> errorEntities) {
        this.errorEntities = errorEntities;
    }
}
