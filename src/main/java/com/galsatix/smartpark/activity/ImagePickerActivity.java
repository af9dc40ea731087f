/*
 * Lets a web page pick an image from the gallery (launch type 10) or take a photo (type 11), then
 * sends the image's file path back to the page. onCreate starts the picker with request code type
 * - 10, so 0 means gallery and 1 means camera. onActivityResult turns the chosen URI into a path
 * and passes it to the web view callback that JsHelper holds, as a serialized JsEvent. Android
 * delivers onActivityResult just before the following onResume, so the callback fires before that
 * resume finishes the activity.
 */
package com.galsatix.smartpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.galsatix.jsjklibrary.utils.L;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.JsEvent;
import com.galsatix.smartpark.helper.JsHelper;
import com.galsatix.smartpark.util.ImageTool;
import com.galsatix.smartpark.util.JsonUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;

public class ImagePickerActivity extends Activity {

    /**
     * Plain file URI of the camera output path. It is saved in onSaveInstanceState so request code
     * 1 can still find the photo after the activity is re-created.
     */
    private Uri imageUri;
    /**
     * The first onResume comes right after onCreate starts the picker, so a later resume means the
     * picker has returned.
     */
    private boolean hasResumed = false;
    /**
     * Path of the camera output: a random UUID .jpg in the root of external storage, so each
     * capture is a new file.
     */
    private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        if (savedInstanceState != null) {
            // Re-created while the gallery or camera ran: its result comes to this instance, which
            // then finishes on the resume after it.
            imageUri = savedInstanceState.getParcelable("imageUri");
            hasResumed = true;
            return;
        }
        // The launching intent must carry extras; a missing type reads as 0 and falls to default.
        int type = getIntent().getExtras().getInt("type");
        switch (type) {
            case 10:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 0 marks a gallery pick in onActivityResult.
                startActivityForResult(intent, type - 10);
                break;
            case 11:
                picPath = Environment.getExternalStorageDirectory().getPath() + "/" + UUID.randomUUID() + ".jpg";
                L.e("TAG", "ImagePickerActivity:picPath:" + picPath);
                // This file URI is kept for the result, while the camera itself receives the
                // FileProvider content URI built below.
                imageUri = Uri.fromFile(new File(picPath));
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to picPath through the app's FileProvider (a file URI may not
                // leave the app), and the result for request code 1 reads imageUri rather than the
                // returned intent.
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The authority is the real package name plus ".provider"; getUriForFile throws if
                // no provider is registered under it.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        GlobalApplication.instance().getAppConfig().getRealPackageName() + ".provider",
                        new File(picPath)));//将拍取的照片保存到指定URI
                startActivityForResult(captureIntent, type - 10);
                break;
            default:
                // Any other type closes the activity without a callback.
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // After re-creation the flag is already true, so the first resume finishes the activity.
        if (hasResumed) {
            finish();
        }
        hasResumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel no callback is sent, and the activity still finishes on the next resume.
        if (resultCode == RESULT_OK) {
            Uri imgUri = null;
            switch (requestCode) {
                case 0:
                    if (data != null && data.getData() != null) {
                        imgUri = data.getData();
                    }
                    break;
                case 1:
                    // A camera given EXTRA_OUTPUT may return no data intent, so the stored URI is
                    // used instead.
                    imgUri = imageUri;
                    break;
                default:
                    break;
            }
            String path = ImageTool.getImageAbsolutePath(this, imgUri);
            L.e("TAG", "ImagePickerActivity:onActivityResult():图片路径:" + path);
            IWebview pWebview = JsHelper.getImagePickerWebview();
            String mCallbackID = JsHelper.getImagePickerCallBackID();
            // With no registered web view, the path is dropped.
            if (pWebview != null) {
                JSONArray newArray = new JSONArray();
                JsEvent event = new JsEvent();
                // Request code 0 maps back to type 10; any other code reports 11.
                event.setType(requestCode == 0 ? 10 : 11);
                event.setData(path);
                String params = JsonUtils.toJson(event);
                // The array holds one JSON string, so the page receives the event serialized
                // rather than as an object.
                newArray.put(params);
                JSUtil.execCallback(pWebview, mCallbackID, newArray, JSUtil.OK, false);
            }
        }
    }
}
