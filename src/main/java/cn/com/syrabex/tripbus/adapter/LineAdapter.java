/*
 * Plain list adapter that shows each NearbyLine's line name in a single TextView row and recycles
 * rows through LineViewHolder. A null list counts as empty.
 */
package cn.com.syrabex.tripbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.bean.NearbyLine;

import java.util.List;

public class LineAdapter extends BaseAdapter {
    private List<NearbyLine> mLines;
    private Context mContext;

    public LineAdapter(Context context, List<NearbyLine> list) {
        this.mLines = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mLines == null ? 0 : mLines.size();
    }

    @Override
    public NearbyLine getItem(int position) {
        return mLines == null ? null : mLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineViewHolder viewHolder;
        // Inflates item_simple_text_1 only when no recycled row is offered, and caches the
        // TextView in the tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple_text_1, parent, false);
            viewHolder = new LineViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LineViewHolder) convertView.getTag();
        }
        // Reads the list directly, so position must be below getCount.
        NearbyLine nearbyLine = mLines.get(position);
        viewHolder.textView.setText(nearbyLine.getLine_name());

        return convertView;
    }

    /**
     * Holds the row's TextView, stored as the view tag.
     */
    public static class LineViewHolder {
        TextView textView;
    }
}
