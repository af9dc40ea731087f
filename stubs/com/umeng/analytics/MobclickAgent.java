// Stands in for Umeng analytics (com.umeng.sdk:analytics 7.5.3 is served, but the common SDK it needs
// fails the JVM's bytecode verifier under Robolectric): an analytics service, so visits go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
