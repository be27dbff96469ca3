/*
 * Backs a city picker list whose first three rows are fixed headers for the current city, the
 * located city and recently visited cities, followed by cities sorted by pinyin. The constructor
 * sorts the list, prepends three placeholder rows and builds a letter-to-position index used by
 * getLetterPosition. getView picks a layout per row type and routes every tap to a single
 * OnCityClickListener. updateLocateState and updateVisitedList change header state and redraw,
 * while getFilter narrows the list to exact name matches and keeps the headers.
 */
package cn.com.syrabex.tripbus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.IntDef;

import cn.com.syrabex.common.widget.NoScrollGridView;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.bean.City;
import cn.com.syrabex.tripbus.util.PinyinUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter implements Filterable {
    /**
     * Source-retained IntDef grouping the three locate states below; it has no presence at
     * runtime.
     */
    @IntDef({LOCATING, FAILED, SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocateState {
    }

    public static final int LOCATING = 0;
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;

    private Context mContext;
    private LayoutInflater inflater;
    private List<City> mCities;
    private HashMap<String, Integer> letterIndexes;
    private String[] sections;
    private OnCityClickListener onCityClickListener;

    /**
     * Starts at LOCATING, so the locate header shows the locating text until updateLocateState is
     * called.
     */
    private int locateState = LOCATING;
    private String locatedCity;
    private String locatedCode;

    private String currentCode;
    private String currentCity;

    /**
     * This is the same list object as mCities after construction. The filter reads it as the
     * unfiltered source while mCities is replaced by filter results.
     */
    private List<City> mBackupCities;
    /**
     * Only set by the five-argument constructor or by updateVisitedList; the recent-city header
     * reads its size and builds a grid adapter from it.
     */
    private List<City> mVisitedCities;

    /**
     * Three header types (0, 1, 2) plus one type shared by ordinary city rows, matching
     * getItemViewType.
     */
    private static final int VIEW_TYPE_COUNT = 4;

    /**
     * Sorting and indexing are delegated to the two-argument constructor; this one then records
     * the current city name and code and the visited list for the header rows.
     */
    public CityListAdapter(Context context, List<City> list, String currentCity, String currentCode, List<City> cities) {
        this(context, list);
        this.currentCity = currentCity;
        this.currentCode = currentCode;
        this.mVisitedCities = cities;
    }

    /**
     * The given list is sorted and extended in place, because mCities is assigned the caller's
     * list directly, so the caller's list also gains the three header rows.
     */
    public CityListAdapter(Context context, List<City> list) {
        mContext = context;
        mCities = list;
        inflater = LayoutInflater.from(mContext);
        if (mCities == null) {
            mCities = new ArrayList<>();
        }
        //按照中文城市名首字母进行排序
        Collections.sort(mCities, (city1, city2) -> {
            String currCity1 = PinyinUtils.getPingYin(city1.getDistName());
            String currCity2 = PinyinUtils.getPingYin(city2.getDistName());
            return currCity1.compareToIgnoreCase(currCity2);
        });
        // Headers are inserted after sorting so they stay at positions 0, 1 and 2, which
        // getItemViewType maps to their own view types.
        mCities.add(0, new City("10", "当前", "0", "0"));
        mCities.add(1, new City("10", "定位", "0", "1"));
        mCities.add(2, new City("10", "最近", "0", "2"));

        //备份一份数据，用于搜索过滤
        mBackupCities = mCities;

        // Only real cities from position 3 are indexed. A position is recorded when its first
        // pinyin letter differs from the row above. Example: rows 3, 4 and 5 with initials A, A, B
        // give A→3 and B→5.
        int length = mBackupCities.size();
        letterIndexes = new HashMap<>();
        // One slot per row; only rows that start a new letter group get their letter, and the
        // other slots stay null.
        sections = new String[length];
        for (int i = 3; i < length; i++) {
            String currentStr = PinyinUtils.getFirst(mCities.get(i).getDistName());
            String previousStr = i >= 1 ? PinyinUtils.getFirst(mCities.get(i - 1).getDistName()) : "";
            if (!TextUtils.equals(currentStr, previousStr)) {
                letterIndexes.put(currentStr, i);
                sections[i] = currentStr;
            }
        }
    }

    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. Per android.widget.Filter, performFiltering runs on a
        // worker thread and publishResults runs on the UI thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence key) {
                FilterResults results = new FilterResults();
                // 前三项是当前、定位、最近的头部，过滤结果同样保留
                List<City> filteredCityList = new ArrayList<>(mBackupCities.subList(0, 3));

                // A city matches only when its full name equals the key exactly, so partial text
                // matches nothing. Example: with cities A and B and key "A", the result is the
                // three headers plus A, a count of 4.
                String keyStr = key.toString();
                if (TextUtils.isEmpty(keyStr)) {
                    // An empty key restores the whole backup list, headers included.
                    filteredCityList = mBackupCities;
                } else {
                    for (int j = 3; j < mBackupCities.size(); j++) {
                        City city = mBackupCities.get(j);
                        if (TextUtils.equals(city.getDistName(), keyStr)) {
                            filteredCityList.add(city);
                        }
                    }
                }
                // Both branches include the three header rows in the count.
                results.count = filteredCityList.size();
                results.values = filteredCityList;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence key, FilterResults results) {
                // Replaces the list that getCount, getItem and getView read, while mBackupCities
                // keeps the full list for the next filter.
                mCities = (List<City>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public City getItem(int position) {
        return mCities == null ? null : mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 get header types 0 to 2. Every later position shares type 3, the only
        // type whose views getView recycles.
        if (position < 3) {
            return position;
        } else {
            return 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are inflated fresh on every call and ignore convertView. Every branch except
        // the locate row sets target and clickListener, which are attached after the switch.
        int viewType = getItemViewType(position);
        View.OnClickListener clickListener;
        View target;
        TextView textView;
        switch (viewType) {
            case 0://当前城市
                convertView = inflater.inflate(R.layout.layout_current_city, parent, false);
                TextView currentView = convertView.findViewById(R.id.tv_current_city);
                textView = convertView.findViewById(R.id.select_dist);
                currentView.setText(mContext.getString(R.string.current_city, currentCity));
                // The listener receives the clicked view, which is the select_dist TextView
                // because that is the view the listener is attached to.
                clickListener = view -> {
                    if (onCityClickListener != null) {
                        onCityClickListener.onSelectDist((TextView) view);
                    }
                };
                target = textView;
                break;
            case 1://定位城市
                convertView = inflater.inflate(R.layout.layout_locate_city, parent, false);
                ViewGroup layoutLocate = convertView.findViewById(R.id.layout_locate);
                TextView locatedView = convertView.findViewById(R.id.tv_located_city);
                // The text follows locateState; any other value leaves the layout's default text.
                switch (locateState) {
                    case LOCATING:
                        locatedView.setText(R.string.locating);
                        break;
                    case FAILED:
                        locatedView.setText(R.string.located_failed);
                        break;
                    case SUCCESS:
                        locatedView.setText(locatedCity);
                        break;
                }
                // Taps while LOCATING do nothing. FAILED asks the host to retry locating, and
                // SUCCESS selects the located city with isList false.
                layoutLocate.setOnClickListener(view -> {
                    if (onCityClickListener != null) {
                        if (locateState == FAILED) {
                            onCityClickListener.onLocateClick();
                        } else if (locateState == SUCCESS) {
                            onCityClickListener.onCityClick(false, locatedCity, locatedCode);
                        }
                    }
                });
                // Returns early because this row's listener is attached to layoutLocate rather
                // than through the shared target.
                return convertView;
            case 2://最近访问的城市
                convertView = inflater.inflate(R.layout.layout_visited_city, parent, false);
                NoScrollGridView gridView = convertView.findViewById(R.id.visited_grid);
                textView = convertView.findViewById(R.id.tv_clear_history);
                // The clear-history link is hidden when there are no visited cities.
                textView.setVisibility(mVisitedCities.size() > 0 ? View.VISIBLE : View.GONE);
                // A new grid adapter is built on every getView call, so a list set by
                // updateVisitedList shows after the notifyDataSetChanged redraw.
                VisitedCityAdapter adapter = new VisitedCityAdapter(mContext, mVisitedCities);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener((adapterView, view, i, l) -> {
                    if (onCityClickListener != null) {
                        City city = adapter.getItem(i);
                        onCityClickListener.onCityClick(false, city.getDistName(), city.getDistId());
                    }
                });
                clickListener = view -> {
                    if (onCityClickListener != null) {
                        onCityClickListener.onClearHistory();
                    }
                };
                target = textView;
                break;
            default:
                CityViewHolder viewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_city_listview, parent, false);
                    viewHolder = new CityViewHolder();
                    viewHolder.letterView = convertView.findViewById(R.id.item_letter);
                    viewHolder.nameView = convertView.findViewById(R.id.item_name);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (CityViewHolder) convertView.getTag();
                }
                if (position < 1) {
                    return convertView;
                }
                City city = mCities.get(position);
                String distName = city.getDistName();
                viewHolder.nameView.setText(distName);

                // The letter label shows only when this row's initial differs from the previous
                // row's, the same rule used to build letterIndexes. For the first city, the
                // previous row is the 最近 header.
                String currentStr = PinyinUtils.getFirst(distName);
                String previousCharacter = position >= 1 ? PinyinUtils.getFirst(mCities.get(position - 1).getDistName()) : "";
                if (!TextUtils.equals(currentStr, previousCharacter)) {
                    viewHolder.letterView.setVisibility(View.VISIBLE);
                    viewHolder.letterView.setText(currentStr);
                } else {
                    viewHolder.letterView.setVisibility(View.GONE);
                }
                clickListener = view -> {
                    if (onCityClickListener != null) {
                        // isList true marks a pick from the main list, as opposed to the false
                        // passed from the located or recent headers.
                        onCityClickListener.onCityClick(true, distName, city.getDistId());
                    }
                };
                target = viewHolder.nameView;
                break;
        }
        target.setOnClickListener(clickListener);
        return convertView;
    }

    //获取字母索引的位置
    public int getLetterPosition(String letter) {
        // Header labels map directly to rows 0 to 2, and other letters are looked up in
        // letterIndexes. A letter with no city under it returns -1.
        Integer position;
        if ("当前".equalsIgnoreCase(letter)) {
            position = 0;
        } else if ("定位".equalsIgnoreCase(letter)) {
            position = 1;
        } else if ("最近".equalsIgnoreCase(letter)) {
            position = 2;
        } else {
            position = letterIndexes.get(letter);
        }
        return position == null ? -1 : position;
    }

    /**
     * 设置定位城市状态
     */
    public void updateLocateState(int state, String city, String code) {
        // The locate header re-reads state, city and code on the next getView, and code is handed
        // back through onCityClick when that header is tapped in SUCCESS.
        this.locateState = state;
        this.locatedCity = city;
        this.locatedCode = code;
        notifyDataSetChanged();
    }


    public void updateVisitedList(List<City> cityList) {
        // Replaces the list reference; the recent header builds its grid from the new list on
        // redraw.
        this.mVisitedCities = cityList;
        notifyDataSetChanged();
    }

    /**
     * Receives every tap in the list. name and id are the chosen city's name and dist id, or the
     * located city and code.
     */
    public interface OnCityClickListener {
        void onSelectDist(TextView view);

        void onLocateClick();

        void onClearHistory();

        void onCityClick(boolean isList, String name, String id);
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.onCityClickListener = listener;
    }

    /**
     * Caches the views of a type 3 row, stored as that row's tag.
     */
    public static class CityViewHolder {
        TextView letterView;
        TextView nameView;
    }
}
