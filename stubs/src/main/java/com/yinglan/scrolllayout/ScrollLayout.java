// Stand-in for yinglan ScrollLayout (not served): a FrameLayout panel that keeps an open/closed/exit status and reports changes to its listener; it does not drag.
package com.yinglan.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrollLayout extends FrameLayout {
    private Status mStatus = Status.CLOSED;
    private OnScrollChangedListener mListener;

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    public Status getCurrentStatus() {
        return mStatus;
    }

    /**
     * Unlike the library, which animates the panel and reports progress as it moves, this stub
     * switches status at once and calls the listener synchronously with a fixed progress of 1, 0
     * or -1; onChildScroll is never called.
     */
    public void setToOpen() {
        setStatus(Status.OPENED, 1f);
    }

    public void setToClosed() {
        setStatus(Status.CLOSED, 0f);
    }

    public void setToExit() {
        setStatus(Status.EXIT, -1f);
    }

    private void setStatus(Status status, float progress) {
        mStatus = status;
        if (mListener == null) return;
        mListener.onScrollProgressChanged(progress);
        mListener.onScrollFinished(status);
    }

    public enum Status {
        EXIT, OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }
}
