/*
 * Shows an array of strings as a list in which the row whose text equals the stored selection gets
 * a visible hook image and blue text, while other rows get a hidden hook and black text. Rows are
 * inflated once and reused through a ViewHolder kept in the view's tag. setSelectMiles only stores
 * the value, so the caller must refresh the list for rows to redraw.
 */
package com.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.R;

/**
 * 单选列表适配器
 */
public class CommonSingleSelectAdapter extends BaseAdapter {


    private String[] datas;

    private Context mContext;

    private String selectMiles;

    public CommonSingleSelectAdapter(Context Mcontext, String[] datas) {

        this.mContext = Mcontext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public String getSelectMiles() {
        return selectMiles;
    }

    public void setSelectMiles(String selectMiles) {
        this.selectMiles = selectMiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_common_select, null);
            holder.txtViewRange = (TextView) convertView.findViewById(R.id.textViewRangeItem);
            holder.imageHook = (ImageView) convertView.findViewById(R.id.imageViewHook);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // equals is called on the row's entry, so a null selection matches no row.
        if (datas[position].equals(selectMiles)) {
            holder.imageHook.setVisibility(View.VISIBLE);
            holder.txtViewRange.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));

        } else {
            // INVISIBLE rather than GONE keeps the hook's space in the row layout.
            holder.imageHook.setVisibility(View.INVISIBLE);
            holder.txtViewRange.setTextColor(mContext.getResources().getColor(android.R.color.black));

        }
        holder.txtViewRange.setText(datas[position]);
        return convertView;
    }

    /**
     * Caches the two child views found at inflation so reused rows skip findViewById.
     */
    class ViewHolder {

        ImageView imageHook;
        TextView txtViewRange;


    }
}
