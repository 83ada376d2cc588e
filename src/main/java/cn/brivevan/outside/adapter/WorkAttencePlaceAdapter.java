/*
 * Lists WorkPlace entries, each row showing the place name with its id, latitude and longitude,
 * and marks the row whose name equals selectName. Row views are reused when the list passes one
 * back. When selectName is set, every bind resets the name colour and icon, so a recycled row does
 * not keep another row's marking.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.bean.WorkPlace;
import cn.brivevan.outside.ui.R;

import java.util.List;

public class WorkAttencePlaceAdapter extends BaseAdapter {
    private Context context;
    private String selectName;
    private List<WorkPlace> list;

    public WorkAttencePlaceAdapter(Context context, List<WorkPlace> list, String selectName) {
        super();
        this.context = context;
        this.list = list;
        this.selectName = selectName;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkPlace wp = list.get(position);
        if (null == convertView) {
            // With a null root, the layout's own root layout parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_workattence_place, null);
        }
        TextView placename = (TextView) convertView.findViewById(R.id.placename);
        ImageView ico = (ImageView) convertView.findViewById(R.id.placeico);
        TextView placeid = (TextView) convertView.findViewById(R.id.placeid);
        TextView placelat = (TextView) convertView.findViewById(R.id.placelat);
        TextView placelog = (TextView) convertView.findViewById(R.id.placelog);
        placename.setText(wp.getText());
        // Prefixing "" hands setText a string, so a numeric id is shown as text instead of being
        // read as a resource id.
        placeid.setText("" + wp.getId());
        placelat.setText(wp.getLatitude());
        placelog.setText(wp.getLongitude());
        // With no selection set, neither branch runs and rows keep the layout's default colour and
        // icon state.
        if (selectName != null) {
            // Matching is by display text, so every place sharing the selected name is
            // highlighted.
            if (selectName.equals(wp.getText())) {
                placename.setTextColor(context.getResources().getColor(R.color.blue));
                ico.setVisibility(View.VISIBLE);
            } else {
                placename.setTextColor(context.getResources().getColor(R.color.grey2));
                ico.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
