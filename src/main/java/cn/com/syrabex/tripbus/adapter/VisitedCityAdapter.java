/*
 * Adapter for the recent-city grid in CityListAdapter's header row, where each City shows its name
 * in an item_visited_city cell. Recycled cells reuse HotCityViewHolder, and a null list counts as
 * empty.
 */
package cn.com.syrabex.tripbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.bean.City;

import java.util.List;

public class VisitedCityAdapter extends BaseAdapter {
    private Context mContext;
    private List<City> mCities;

    public VisitedCityAdapter(Context context, List<City> cities) {
        this.mContext = context;
        this.mCities = cities;
    }

    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public City getItem(int position) {
        // CityListAdapter's grid click listener calls this to turn a tapped index into a City.
        return mCities == null ? null : mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotCityViewHolder viewHolder;
        // Inflates a cell only when no recycled one is offered, and caches its name view in the
        // tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visited_city, parent, false);
            viewHolder = new HotCityViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HotCityViewHolder) convertView.getTag();
        }
        City city = mCities.get(position);
        viewHolder.nameView.setText(city.getDistName());

        return convertView;
    }

    /**
     * Holds a cell's name TextView, stored as the view tag.
     */
    public static class HotCityViewHolder {
        TextView nameView;
    }
}
