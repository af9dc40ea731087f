// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: cached view lookup and child-click registration.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final BaseQuickAdapter mAdapter;

    BaseViewHolder(View view, BaseQuickAdapter adapter) {
        super(view);
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder addOnClickListener(int... viewIds) {
        for (int id : viewIds) {
            getView(id).setOnClickListener(v -> {
                // The adapter position is passed as is; BRVAH 2.x first subtracts the header
                // count, and this adapter has no headers.
                int position = getAdapterPosition();
                if (mAdapter.mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                    mAdapter.mOnItemChildClickListener.onItemChildClick(mAdapter, v, position);
                }
            });
        }
        return this;
    }
}
