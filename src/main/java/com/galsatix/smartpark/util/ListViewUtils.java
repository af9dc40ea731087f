/*
 * Sizes a StickyGridHeadersGridView to fit all its content by measuring one item and one header
 * and multiplying, which assumes all items and all headers share those heights. Example: item
 * 100px × viewLength 3 plus header 40px × headerLength 2 gives a height of 380px. A null adapter
 * leaves the height unchanged.
 */
package com.galsatix.smartpark.util;

import android.view.View;
import android.view.ViewGroup;

import com.galsatix.smartpark.adapter.MallChannelAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class ListViewUtils {
    /**
     * 计算GrideView高度
     *
     * @param listView
     */
    public static void setGridViewHeight(StickyGridHeadersGridView listView, MallChannelAdapter mallChannelAdapter, int headerLength, int viewLength) {
        if (mallChannelAdapter == null) {
            return;
        }
        //  摘取一个Item项进行测量
        View listItem = mallChannelAdapter.getView(0, null, listView);
        // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height without
        // any parent limit.
        listItem.measure(0, 0);
        int totalViewHeight = listItem.getMeasuredHeight() * viewLength;
        // 获取GrideView的LayoutParams
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        View listHeaderItem = mallChannelAdapter.getHeaderView(0, null, listView);
        // 摘取第一个HeaderView测量判断一下高度
        listHeaderItem.measure(0, 0);
        int totalHeaderHeight = listHeaderItem.getMeasuredHeight() * headerLength;
        // 计算高度  = headerLength个headerItem高度 + viewLength个viewItem高度
        params.height = totalViewHeight + totalHeaderHeight;
        // 使用Params给GrideView设置高度
        listView.setLayoutParams(params);
    }
}
