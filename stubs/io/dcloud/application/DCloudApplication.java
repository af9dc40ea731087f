// Stand-in for the DCloud HTML5+ SDK's base Application: a plain android.app.Application.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
