/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves. It builds long links from
 * the domain prefix and the parameters, and short links computed from the long link, locally.
 */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
