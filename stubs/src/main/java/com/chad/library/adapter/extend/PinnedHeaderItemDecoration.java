// Replacement for the BRVAH "extend" pinned-header add-on (not served): pins a copy of the current section header on top of the list and reports taps on it.
package com.chad.library.adapter.extend;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.extend.callback.OnHeaderClickListener;

/**
 * Rows whose adapter view type is the pinned type are section headers. The header of the first visible row is bound into
 * a private holder, passed to the OnHeaderisShowImageLister, and drawn at the top (pushed up by the next header).
 * A tap on the pinned copy calls onHeaderClick(child, childId, position) for a child in the click ids, else (header, -1, position)
 * unless header clicks are disabled; position is the adapter position less the data position offset.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private final Builder mBuilder;
    private int mDataPositionOffset;
    private RecyclerView mParent;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.ViewHolder mPinned;
    private int mPinnedPosition = -1;
    private int mPinnedTop;
    private boolean mTouching;
    private Drawable mDivider;

    private PinnedHeaderItemDecoration(Builder builder) {
        mBuilder = builder;
    }

    public void setDataPositionOffset(int offset) {
        mDataPositionOffset = offset;
    }

    private boolean isHeader(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && parent.getAdapter().getItemViewType(position) == mBuilder.mType;
    }

    private Drawable divider(RecyclerView parent) {
        if (mDivider == null && mBuilder.mDividerEnabled && mBuilder.mDividerId != 0) {
            mDivider = ContextCompat.getDrawable(parent.getContext(), mBuilder.mDividerId);
        }
        return mDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = divider(parent);
        if (divider != null && !isHeader(parent, view)) outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = divider(parent);
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isHeader(parent, child)) continue;
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mParent != parent) {
            parent.addOnItemTouchListener(this);
            mParent = parent;
        }
        mPinnedPosition = -1;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) return;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int header = first;
        while (header >= 0 && adapter.getItemViewType(header) != mBuilder.mType) header--;
        if (first == RecyclerView.NO_POSITION || header < 0) return;
        if (mPinned == null || mAdapter != adapter) {
            mPinned = adapter.createViewHolder(parent, mBuilder.mType);
            mAdapter = adapter;
        }
        adapter.bindViewHolder(mPinned, header);
        View view = mPinned.itemView;
        if (mBuilder.mImageListener != null) mBuilder.mImageListener.isShow(view, header);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedPosition = header;
        mPinnedTop = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isHeader(parent, child) && child.getTop() < mPinnedTop + view.getHeight()) {
                mPinnedTop = Math.min(mPinnedTop, child.getTop() - view.getHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), mPinnedTop);
        view.draw(c);
        c.restore();
    }

    private boolean inPinned(RecyclerView rv, MotionEvent e) {
        return mPinnedPosition >= 0 && e.getY() >= mPinnedTop && e.getY() < mPinnedTop + mPinned.itemView.getHeight()
                && e.getX() >= rv.getPaddingLeft();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) mTouching = inPinned(rv, e);
        return mTouching;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_UP || !mTouching) return;
        mTouching = false;
        OnHeaderClickListener listener = mBuilder.mClickListener;
        if (listener == null || !inPinned(rv, e)) return;
        View header = mPinned.itemView;
        float x = e.getX() - rv.getPaddingLeft();
        float y = e.getY() - mPinnedTop;
        int position = mPinnedPosition - mDataPositionOffset;
        for (int id : mBuilder.mClickIds) {
            View view = header.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && contains(header, view, x, y)) {
                listener.onHeaderClick(view, id, position);
                return;
            }
        }
        if (!mBuilder.mHeaderClickDisabled) listener.onHeaderClick(header, -1, position);
    }

    private static boolean contains(View root, View view, float x, float y) {
        float left = 0;
        float top = 0;
        for (View v = view; v != root && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnHeaderisShowImageLister {
        void isShow(View view, int position);
    }

    public static class Builder {
        private final int mType;
        private int mDividerId;
        private boolean mDividerEnabled;
        private int[] mClickIds = new int[0];
        private OnHeaderClickListener mClickListener;
        private boolean mHeaderClickDisabled;
        private OnHeaderisShowImageLister mImageListener;

        public Builder(int pinnedHeaderType) {
            mType = pinnedHeaderType;
        }

        public Builder setDividerId(int dividerId) {
            mDividerId = dividerId;
            return this;
        }

        public Builder enableDivider(boolean enable) {
            mDividerEnabled = enable;
            return this;
        }

        public Builder setClickIds(int... clickIds) {
            mClickIds = clickIds;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener listener) {
            mClickListener = listener;
            return this;
        }

        public Builder disableHeaderClick(boolean disable) {
            mHeaderClickDisabled = disable;
            return this;
        }

        public Builder setHeaderImageListener(OnHeaderisShowImageLister listener) {
            mImageListener = listener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
