/*
 * Binds environment entries to rows through BaseQuickAdapter, showing each entry's name in a
 * highlight colour when it is selected and in the normal text colour otherwise. Taps on the name
 * are reported through the library's item-child click listener.
 */
package com.galsatix.smartpark.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.EnvirEntity;

import java.util.List;

public class EnvirAdapter extends BaseQuickAdapter<EnvirEntity, BaseViewHolder> {
    public EnvirAdapter(int layoutResId, @Nullable List<EnvirEntity> data) {
        super(layoutResId, data);
    }

    public EnvirAdapter(@Nullable List<EnvirEntity> data) {
        super(data);
    }

    public EnvirAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, EnvirEntity item) {
        TextView textView = helper.getView(R.id.tvEnvirName);
        textView.setText(item.getEnvirName());
        // Both branches set a colour, so a recycled holder never keeps the previous item's
        // highlight.
        if (item.isSelected()){
            textView.setTextColor(ContextCompat.getColor(mContext,R.color.cl_f25555));
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext,R.color.cl_333333));
        }
        // Registers the name view so that taps on it reach the adapter's OnItemChildClickListener.
        helper.addOnClickListener(R.id.tvEnvirName);
    }
}
