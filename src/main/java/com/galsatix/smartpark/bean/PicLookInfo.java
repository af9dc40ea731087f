/*
 * Wraps one image URL so the preview library's viewer can show it through its IThumbViewInfo
 * interface.
 */
package com.galsatix.smartpark.bean;

import com.previewlibrary.enitity.IThumbViewInfo;

/** An image for the picture viewer. */
public class PicLookInfo implements IThumbViewInfo {
    private String url;

    public PicLookInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
