/*
 * Car-service page that shows a grid of service entries and, for the moving-car entry, offers to
 * phone the stored service number. initData builds the item list, binds it to the grid through
 * CarServiceAdapter and registers a moving-car click handler that opens a confirmation dialog.
 * Confirming checks the number captured at setup and calls callPhone. callPhone places the call
 * when CALL_PHONE is granted or else requests the permission, and onRequestPermissionsResult calls
 * callPhone again once the user grants it.
 */
package com.galsatix.smartpark.activity.carservice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.Toast;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.adapter.CarServiceAdapter;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.CarServiceItemInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.listener.DialogListener;
import com.galsatix.smartpark.util.DialogUtils;
import com.galsatix.smartpark.util.SPManageUtils;
import com.galsatix.smartpark.util.T;

import java.util.ArrayList;

public class CarServicepageFragment extends BaseJSJKFragment {

    GlobalApplication mContext;
    private GridView mCarServiceGridView;
    private CarServiceAdapter mCarServiceAdapter;
    /**
     * Request code for the CALL_PHONE request; onRequestPermissionsResult acts only on this code.
     */
    private static final int REQUEST_CALL_PHONE_PERMISSION = 0;

    private ArrayList<CarServiceItemInfo> mCarServiceList;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setCustomView(R.layout.activity_car_service_homepage);
        mCarServiceGridView = (GridView) findContentViewById(R.id.grid_main_item);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (GlobalApplication) getActivity().getApplicationContext();

        mCarServiceList = new ArrayList<>();
        //洗车
        CarServiceItemInfo washCarInfo = new CarServiceItemInfo();
        washCarInfo.setItemType("0");
        washCarInfo.setItemUrl(Constants.CAR_SERVICE_TO_WASH_CAR);

        CarServiceItemInfo buyTyreInfo = new CarServiceItemInfo();
        buyTyreInfo.setItemType("1");
        buyTyreInfo.setItemUrl(Constants.CAR_SERVICE_TO_BUY_TYRE);

        CarServiceItemInfo maintainInfo = new CarServiceItemInfo();
        maintainInfo.setItemType("2");
        maintainInfo.setItemUrl(Constants.CAR_SERVICE_TO_MAINTAIN);

        //违章条启
        CarServiceItemInfo peccancyInfo = new CarServiceItemInfo();
        peccancyInfo.setItemType("3");
        peccancyInfo.setItemUrl(Constants.CAR_SERVICE_PECCANCY);

        // The adapter receives only what is added to mCarServiceList, which ends with the type "3"
        // and type "4" entries in that order.
        mCarServiceList.add(peccancyInfo);

        CarServiceItemInfo movingCarInfo = new CarServiceItemInfo();
        movingCarInfo.setItemType("4");
        movingCarInfo.setItemUrl(Constants.CAR_SERVICE_MOVING_CAR);
        mCarServiceList.add(movingCarInfo);


        mCarServiceAdapter = new CarServiceAdapter(mContext, mCarServiceList);
        mCarServiceGridView.setAdapter(mCarServiceAdapter);
        mCarServiceAdapter.notifyDataSetChanged();
        // Inside the anonymous DialogListener, this would refer to the listener, so the fragment
        // is kept in a local for callPhone.
        final CarServicepageFragment fragment = this;

        // Read once here with an empty-string default. The dialog shows this value, while
        // callPhone reads the preference again when dialling.
        final String customTel = SPManageUtils.getInstance(getActivity()).getSPString(Constants.CUSTOM_TEL,"");
        mCarServiceAdapter.setOnMovingCarClick(
                () -> DialogUtils.callPhoneDialog(fragment.getActivity(), customTel, new DialogListener() {
                    @Override
                    public void confirm() {
                        // A stored literal "null" is treated like an empty number, so the user
                        // gets a toast instead of a call to "tel:null".
                        if(TextUtils.isEmpty(customTel)||TextUtils.equals("null",customTel)){
                            T.show(mContext,"抱歉,暂无挪车电话信息",Toast.LENGTH_LONG);
                        }else{
                            fragment.callPhone();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                })
        );
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE_PERMISSION:
                // An empty grantResults means the request was interrupted, so nothing happens; a
                // denial is also ignored without feedback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                return;
        }
    }

    /**
     * Checks the permission on every call, so the first attempt and the retry after a grant share
     * one entry point.
     */
    final void callPhone() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            String customTel = SPManageUtils.getInstance(getActivity()).getSPString(Constants.CUSTOM_TEL,"");
            intent.setData(Uri.parse("tel:" + customTel));
            startActivity(intent);
        } else {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.CALL_PHONE;
            // Uses the fragment's own requestPermissions, so the result comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CALL_PHONE_PERMISSION);
        }
    }

}
