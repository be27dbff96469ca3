/*
 * Receives a grid cell tap with the cell view and the entry's index.
 */
package cn.com.syrabex.tripbus.widget.scrollgrid.interf;

import android.view.View;

/**
 * 分类入口点击监听
 */
public interface OnClassifyClickListener {
    void onClassifyClick(View view, int position);
}
