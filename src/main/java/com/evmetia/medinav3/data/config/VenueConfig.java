package com.evmetia.medinav3.data.config;

/**
 * The part of a venue's config JSON that the library reads.
 */
public class VenueConfig {
    private PermissionScreen permissionScreen;

    public PermissionScreen getPermissionScreen() {
        return permissionScreen;
    }

    /**
     * The consent text of the start screen: format holds %terms and %privacy.
     */
    public static class PermissionScreen {
        private boolean checkboxRequire = true;
        private String format;
        private Item terms;
        private Item privacy;

        public boolean isCheckboxRequire() {
            return checkboxRequire;
        }

        public String getFormat() {
            return format;
        }

        public Item getTerms() {
            return terms;
        }

        public Item getPrivacy() {
            return privacy;
        }
    }

    /**
     * A link: its text and its URL.
     */
    public static class Item {
        private String text;
        private String value;

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }
    }
}
