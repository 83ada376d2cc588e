/*
 * Lists Code entries as their text and id. The entry whose text equals selectName is shown in blue
 * with its marker icon visible, and the others are grey with the icon hidden.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.bean.Code;
import cn.brivevan.outside.ui.R;

import java.util.List;

//跟进方式
public class CustomerFollowAwayAdapter extends BaseAdapter{
	private Context context;
	private List<Code> list;
	/**
	 * Text of the selected entry; when null, every row keeps the layout's default color and icon
	 * visibility.
	 */
	private String selectName;
	
	public CustomerFollowAwayAdapter(Context context,List<Code> list,String selectName){
		this.context=context;
		this.list=list;
		this.selectName=selectName;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed: getItem gives null and getItemId 0 for every position, so
		// callers take the Code from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Code code=list.get(position);
		// A new view is inflated for every row and convertView is ignored.
		View view=LayoutInflater.from(context).inflate(R.layout.adapter_customer_followaway, null);
		TextView codename=(TextView) view.findViewById(R.id.codename);
		TextView codeid=(TextView) view.findViewById(R.id.codeid);
		ImageView ico=(ImageView) view.findViewById(R.id.placeico);
		codename.setText(code.getText());
		codeid.setText(code.getId()+"");
		if(selectName!=null){
			// Matching is by display text, so two codes with the same text are both highlighted.
			if(selectName.equals(code.getText())){
				codename.setTextColor(context.getResources().getColor(R.color.blue));
				ico.setVisibility(View.VISIBLE);
			}else{
				codename.setTextColor(context.getResources().getColor(R.color.grey2));
				ico.setVisibility(View.GONE);
			}
		}
			
		return view;
	}

}
