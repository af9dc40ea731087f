/*
 * Application subclass that answers the hooks of its base GlobalApplication. The debug flag comes
 * from the installed app's debuggable bit, and the loading and default banners use fixed drawable
 * ids. The AppConfigImpl draws its values from string resources and the package name. The
 * environment dialog lets a user pick a server URL, which is saved under "ENVIR_URL" in app
 * preferences.
 */
package com.galsatix.smartpark.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.adapter.EnvirAdapter;
import com.galsatix.smartpark.bean.EnvirEntity;
import com.galsatix.smartpark.common.AppConfigImpl;
import com.galsatix.smartpark.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application (named in the manifest): computes the server URLs before the base class
 * starts, and supplies the build's configuration and the debug environment chooser.
 */
public class SmartParkApplication extends GlobalApplication {

    /**
     * Each getter reads its resource again on every call; nothing is cached.
     */
    private final AppConfigImpl mAppConfig = new AppConfigImpl() {
        @Override
        public String getTopAccount() {
            return getString(R.string.app_config_top_account);
        }

        @Override
        public String getWxAppId() {
            return getString(R.string.app_config_wx_app_id);
        }

        @Override
        public String getRealPackageName() {
            // Returns the installed package name, which need not match the Java package of this
            // class.
            return getPackageName();
        }

        @Override
        public String getZfbScheme() {
            return getString(R.string.app_config_zfb_scheme);
        }

        @Override
        public String getZfbLoginUrl() {
            return getString(R.string.app_config_zfb_login_url);
        }
    };

    @Override
    public void onCreate() {
        // Order matters: moving this after super.onCreate would let the base class's start-up run
        // before the constants exist.
        Constants.init(this);
        super.onCreate();
    }

    @Override
    public boolean isDebug() {
        // Follows the debuggable flag of the installed build, not a compile-time constant.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public int getLoadingBg() {
        return R.drawable.ic_menu_banner_1;
    }

    @Override
    public int getDefaultBanner() {
        // Returns the same drawable as getLoadingBg.
        return R.drawable.ic_menu_banner_1;
    }

    @Override
    public AppConfigImpl getAppConfig() {
        return mAppConfig;
    }

    /**
     * Lists the server environments (R.array.envir_names / envir_urls), the current one marked; a
     * tap stores the chosen URL as "ENVIR_URL" and recomputes Constants' URLs from it.
     */
    @Override
    public void openEnvirDialog(Activity mActivity, View vTriggerBtn) {
        String[] names = getResources().getStringArray(R.array.envir_names);
        String[] urls = getResources().getStringArray(R.array.envir_urls);
        // When nothing is stored yet, the default_envir_url string counts as the current URL.
        String current = PreferencesUtils.getAppString(this, "ENVIR_URL", getString(R.string.default_envir_url));
        final List<EnvirEntity> envirs = new ArrayList<EnvirEntity>();
        // The two arrays are paired by index, and the shorter one sets the count. For example, 3
        // names and 4 URLs give 3 entries, and the fourth URL is never offered.
        for (int i = 0; i < names.length && i < urls.length; i++) {
            // Selection uses exact string equality. A stored URL that is missing from envir_urls
            // leaves no entry marked, and a duplicated URL marks every entry that matches it.
            envirs.add(new EnvirEntity(names[i], urls[i], urls[i].equals(current)));
        }
        // The dialog is built on the passed activity. The application itself is used only for
        // preferences, Constants and the toast.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_envir);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_envir);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        EnvirAdapter adapter = new EnvirAdapter(R.layout.item_envir, envirs);
        // Reacts to item child clicks, not row clicks. The position indexes envirs, which is the
        // same list the adapter shows.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                EnvirEntity envir = envirs.get(position);
                // The write must come before Constants.init so the recomputation sees the newly
                // chosen URL.
                PreferencesUtils.putAppString(SmartParkApplication.this, "ENVIR_URL", envir.getEnvirUrl());
                Constants.init(SmartParkApplication.this);
                dialog.dismiss();
                Toast.makeText(SmartParkApplication.this, "已切换到" + envir.getEnvirName(), Toast.LENGTH_SHORT).show();
            }
        });
        recyclerView.setAdapter(adapter);
        dialog.show();
    }
}
