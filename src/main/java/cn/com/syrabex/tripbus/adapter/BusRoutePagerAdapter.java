/*
 * Pages a fixed list of prebuilt Views in a ViewPager, and each page object is the View itself.
 * instantiateItem adds it to the container, destroyItem removes it, and isViewFromObject compares
 * identity. A null list gives zero pages.
 */
package cn.com.syrabex.tripbus.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BusRoutePagerAdapter extends PagerAdapter {
	private List<View> mList;

	public BusRoutePagerAdapter(List<View> list) {
		mList = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mList.get(position));
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mList.get(position));
		return mList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
