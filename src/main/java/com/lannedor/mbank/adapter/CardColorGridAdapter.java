/*
 * Shows a grid of color swatches built from a list of color resource ids. Each cell has a fixed
 * height of one fifth of the screen width in pixels. Views are reused through a ViewHolder kept in
 * the tag, and every call reapplies the height and background color, since a reused cell may have
 * shown another color.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.util.Utils;

import java.util.ArrayList;

public class CardColorGridAdapter extends BaseAdapter {

    /**
     * App context
     */
    private Context context;

    /**
     * List of colors id for show
     */
    private ArrayList<Integer> colorIds = new ArrayList<>();

    /**
     * Grid view item height
     */
    private int itemHeight;

    /**
     * Constructor
     *
     * @param context app context
     * @param colorIds   color id list (ex. R.color.red)
     */
    public CardColorGridAdapter(Context context, ArrayList<Integer> colorIds) {
        super();
        this.context = context;
        this.colorIds = colorIds;

        // Integer division drops the remainder; a 1080 px wide screen gives 216 px cells.
        itemHeight = Utils.getScreenWidthInPx(context) / 5;
    }

    @Override
    public int getCount() {
        return colorIds.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the colors carry no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.card_color_item, null);
            holder = new ViewHolder();
            holder.colorView = convertView.findViewById(R.id.card_color_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The params are cast to LinearLayout.LayoutParams, so the swatch must sit inside a
        // LinearLayout in card_color_item or the cast fails.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.colorView.getLayoutParams();
        layoutParams.height = itemHeight;
        holder.colorView.setLayoutParams(layoutParams);
        // The list holds resource ids, not color values, so each one is resolved here.
        holder.colorView.setBackgroundColor(context.getResources().getColor(colorIds.get(position)));
        return convertView;
    }

    /**
     * View holder for color
     */
    class ViewHolder {
        View colorView;
    }
}
