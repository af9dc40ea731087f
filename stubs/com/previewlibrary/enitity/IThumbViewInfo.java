// Stand-in for ZoomPreviewPicture's IThumbViewInfo: an image the preview shows.
package com.previewlibrary.enitity;

public interface IThumbViewInfo {
    String getUrl();
}
