/*
 * Shows map points of interest, one row per PoiInfo, with its name, address, latitude and
 * longitude as text.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

//周边
public class AmbitusAdapter extends BaseAdapter{

	private List<PoiInfo> list;
	private Context context;
	
	public AmbitusAdapter(Context context,List<PoiInfo> list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiInfo pi=list.get(position);
		// A new row view is inflated on every call and convertView is ignored.
		View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ambutis_place, null);
			
		TextView names=(TextView) view.findViewById(R.id.places);
		TextView address=(TextView) view.findViewById(R.id.places_name);
		TextView lats=(TextView) view.findViewById(R.id.lats);
		TextView logs=(TextView) view.findViewById(R.id.logs);
		
		names.setText(pi.name);
		address.setText(pi.address);
		// Coordinates are turned into text by concatenating them with an empty string.
		lats.setText(pi.location.latitude+"");
		logs.setText(pi.location.longitude+"");
		
		return view;
	}
}
