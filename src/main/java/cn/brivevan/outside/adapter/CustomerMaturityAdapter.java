/*
 * Fills a list with one row per Code, showing its text and id, and marks the row whose text equals
 * the name given at construction. Each getView call inflates a new row rather than reusing
 * convertView, so no row keeps state from an earlier position.
 */
package cn.brivevan.outside.adapter;

import android.annotation.SuppressLint;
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

/**
 * 类描述 ：成熟搜索Adapter类
 */
@SuppressLint("ViewHolder")
public class CustomerMaturityAdapter extends BaseAdapter {

	private List<Code> list;
	private Context context;
	/**
	 * Text of the chosen entry. When it is null, no row has its colour or icon changed, so every
	 * row keeps the layout's defaults.
	 */
	private String selectName;

	public CustomerMaturityAdapter(Context context, List<Code> list, String selectName) {
		this.context = context;
		this.list = list;
		this.selectName = selectName;
	}

	@Override
	public int getCount() {
		return this.list.size();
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
		final Code code = this.list.get(position);
		View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_customer_maturity, null);
		TextView codename = (TextView) view.findViewById(R.id.maturity_codename);
		TextView codeid = (TextView) view.findViewById(R.id.maturity_codeid);
		ImageView ico = (ImageView) view.findViewById(R.id.placeico);

		codename.setText(code.getText());
		// Concatenating with an empty string turns the id into a String before it reaches setText.
		codeid.setText(code.getId() + "");
		if (selectName != null) {
			// The match is exact and case-sensitive, and it compares the text, not the id. If
			// texts repeat, more than one row can be highlighted.
			if (selectName.equals(code.getText())) {
				codename.setTextColor(context.getResources().getColor(R.color.blue));
				ico.setVisibility(View.VISIBLE);
			} else {
				codename.setTextColor(context.getResources().getColor(R.color.grey2));
				ico.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
