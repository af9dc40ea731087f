// Stands in for Fresco's DraweeController (see Fresco): the image URI a view shows.
package com.facebook.drawee.interfaces;

import android.net.Uri;

public interface DraweeController {
    Uri getUri();
}
