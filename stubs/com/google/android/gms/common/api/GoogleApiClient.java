// Stand-in for Play services' GoogleApiClient (see Api for why it is not the served one): the app only builds
// one for app indexing and never connects it, so the client holds the APIs it was built with.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {
    final List<Api> mApis = new ArrayList<>();

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient() {
            };
            client.mApis.addAll(mApis);
            return client;
        }
    }
}
