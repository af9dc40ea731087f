// Stand-in for DCloud's IOnCreateSplashView: the host's splash callbacks while a web app starts.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
