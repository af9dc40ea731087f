// Stand-in for the in-house pay module's WebviewHelper: opens the (signing) page in the browser.
package jst.com.paylibrary.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebviewHelper {
    private final Activity mActivity;

    public WebviewHelper(Activity activity) {
        mActivity = activity;
    }

    public void openWindow(String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
