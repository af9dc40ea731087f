// Stand-in for Play services' Api (served play-services-base 17 pulls androidx core/fragment, whose resources
// clash with the app's support library 28 in aapt; app indexing itself is not served): a named client API.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
