// Stand-in for Play services' app indexing Thing (not served): the indexed page, a name and a URL.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    final String mName;
    final Uri mUrl;

    Thing(String name, Uri url) {
        mName = name;
        mUrl = url;
    }

    public static final class Builder {
        private String mName;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mUrl);
        }
    }
}
