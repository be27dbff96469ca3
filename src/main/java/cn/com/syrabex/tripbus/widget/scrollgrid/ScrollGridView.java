/*
 * A ViewPager that splits classify entries into pages of rows by columns cells, each an icon above
 * a name, built in code. setData rebuilds all page views into mPages and installs a fresh adapter
 * that hands out those same views. A cell tap reports the entry's index in the whole list to the
 * listener set through setOnClassifyClickListener.
 */
package cn.com.syrabex.tripbus.widget.scrollgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import cn.com.syrabex.tripbus.widget.scrollgrid.interf.ClassifyBean;
import cn.com.syrabex.tripbus.widget.scrollgrid.interf.OnClassifyClickListener;

/**
 * 可左右滑动的分类入口：每页 rows 行 columns 列，图标在上、名称在下
 */
public class ScrollGridView extends ViewPager {
    private final List<View> mPages = new ArrayList<>();
    private OnClassifyClickListener mListener;

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClassifyClickListener(OnClassifyClickListener listener) {
        mListener = listener;
    }

    public void setData(List<ClassifyBean> data, int rows, int columns) {
        // Old pages are dropped, and the new adapter below replaces the old one.
        mPages.clear();
        int perPage = rows * columns;
        // Example: 10 entries with 2 rows and 4 columns give perPage 8, so pages start at 0 and 8,
        // and the second page holds entries 8 and 9.
        for (int start = 0; start < data.size(); start += perPage) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            for (int r = 0; r < rows; r++) {
                LinearLayout row = new LinearLayout(getContext());
                for (int c = 0; c < columns; c++) {
                    // This is the index in the full list; for example, start 8, row 0, column 1
                    // gives 9.
                    int position = start + r * columns + c;
                    // Empty slots get a blank view, so every cell keeps an equal share of the row
                    // width from weight 1.
                    row.addView(position < data.size() ? cell(data.get(position), position) : new View(getContext()),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                page.addView(row);
            }
            mPages.add(page);
        }
        setAdapter(new PagerAdapter() {
            @Override public int getCount() { return mPages.size(); }
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The stored page view itself is added and returned, which is why isViewFromObject
                // compares by identity. destroyItem removes the view so it can be added again
                // later.
                container.addView(mPages.get(position));
                return mPages.get(position);
            }
            @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private View cell(ClassifyBean bean, final int position) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(bean.getImageRes());
        TextView name = new TextView(getContext());
        name.setText(bean.getName());
        cell.addView(icon);
        cell.addView(name);
        cell.setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set after setData; with none set,
            // taps do nothing.
            if (mListener != null) mListener.onClassifyClick(v, position);
        });
        return cell;
    }
}
