// Stand-in for Android-PickerView (not served): picks one option per level in successive list dialogs, then calls onOptionsSelect.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * show() opens an android.app.AlertDialog listing the first level; tapping an item opens the list of the next level under it
 * (skipped when that level is empty, index 0), and after the last level the listener gets the three indexes.
 * Closing a dialog without a tap picks nothing. A test taps with shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i).
 */
public class OptionsPickerView<T> {
    private final Context mContext;
    private final String mTitle;
    private final OnOptionsSelectListener mListener;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;
    private final int[] mPicked = new int[3];

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        mContext = context;
        mTitle = title;
        mListener = listener;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1 = options1Items;
        mOptions2 = options2Items;
        mOptions3 = options3Items;
    }

    public void show() {
        showLevel(0);
    }

    private List<?> level(int level) {
        try {
            if (level == 0) return mOptions1;
            if (level == 1) return mOptions2.get(mPicked[0]);
            return mOptions3.get(mPicked[0]).get(mPicked[1]);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void showLevel(final int level) {
        List<?> items = level < 3 ? level(level) : null;
        if (items == null || items.isEmpty()) {
            for (int i = level; i < 3; i++) mPicked[i] = 0;
            // The View argument is always null in this stub, while Android-PickerView passes the
            // view that was clicked to confirm.
            if (level > 0 && mListener != null) mListener.onOptionsSelect(mPicked[0], mPicked[1], mPicked[2], null);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        new AlertDialog.Builder(mContext).setTitle(mTitle).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPicked[level] = which;
                showLevel(level + 1);
            }
        }).show();
    }
}
