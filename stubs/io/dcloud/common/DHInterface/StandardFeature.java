// Stand-in for DCloud's StandardFeature: base of native plugins a page calls with plus.bridge.exec(feature, action, args).
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {
    public void onStart(Context context, Bundle savedInstanceState, String[] runtimeArgs) {
    }
}
