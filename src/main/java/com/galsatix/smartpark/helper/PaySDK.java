/*
 * Starts SDK_WebView from the given activity, putting the params string in a Bundle under
 * "jstExtraData"; because the caller's activity is used, no new-task flag is added.
 */
package com.galsatix.smartpark.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsatix.smartpark.activity.SDK_WebView;

public class PaySDK {

	public static void pay(String params,Activity activity) throws Exception {

		Intent intent = new Intent(activity, SDK_WebView.class);

		Bundle bd = new Bundle();
		bd.putString("jstExtraData", params);
		intent.putExtras(bd);
		activity.startActivity(intent);
	}
}
