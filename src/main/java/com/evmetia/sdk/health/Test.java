package com.evmetia.sdk.health;

/**
 * A health check: what it is called, what it does and the header of its fault list.
 */
public abstract class Test {
    private final String name;
    private final String description;
    private final String errorHeader;

    protected Test(String name, String description, String errorHeader) {
        this.name = name;
        this.description = description;
        this.errorHeader = errorHeader;
    }

    public String getName() {
        return name;
    }
}
