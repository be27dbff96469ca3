// Stand-in for the gongwen marquee library (not served): makes one TextView per text for SimpleMarqueeView and reports taps on them.
package com.gongwen.marqueen;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<E extends CharSequence> {
    protected Context mContext;
    private final List<TextView> mViews = new ArrayList<>();
    private OnItemClickListener<TextView, E> mListener;

    public SimpleMF(Context context) {
        mContext = context;
    }

    public void setData(List<E> datas) {
        mViews.clear();
        for (int i = 0; i < datas.size(); i++) {
            final ViewHolder<TextView, E> holder = new ViewHolder<>();
            holder.mView = new TextView(mContext);
            holder.data = datas.get(i);
            holder.position = i;
            holder.mView.setText(holder.data);
            holder.mView.setSingleLine(true);
            holder.mView.setEllipsize(TextUtils.TruncateAt.END);
            holder.mView.setGravity(Gravity.CENTER_VERTICAL);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onItemClickListener(holder);
                }
            });
            mViews.add(holder.mView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<TextView, E> listener) {
        mListener = listener;
    }

    public List<TextView> getMarqueeViews() {
        return mViews;
    }

    public interface OnItemClickListener<V extends View, E> {
        void onItemClickListener(ViewHolder<V, E> holder);
    }

    public static class ViewHolder<V extends View, P> {
        public V mView;
        public P data;
        public int position;
    }
}
