// Stand-in for Play services' app indexing AppIndex (not served; see common.api.Api).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
}
