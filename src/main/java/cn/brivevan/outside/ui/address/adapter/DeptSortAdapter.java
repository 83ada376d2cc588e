package cn.brivevan.outside.ui.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.bean.SortModel;

import java.util.List;

/**
 * Department list sorted by first letter, with a letter header over the first department of each
 * letter: SortAdapter's list and sections, in a row of its own. The list itself opens a department
 * when a row is tapped.
 */
public class DeptSortAdapter extends SortAdapter {
	/**
	 * Kept for inflating rows; the superclass also receives it.
	 */
	private Context mContext;

	public DeptSortAdapter(Context mContext, List<SortModel> list) {
		super(mContext, list);
		this.mContext = mContext;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SortModel mContent = (SortModel) getItem(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.deptcontactsitem, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalogs);
			viewHolder.tvName = (TextView) view.findViewById(R.id.deptment_name);
			// The tag holds the ViewHolder, so a recycled row skips the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		//是否显示拼音首字母
		if (position == getPositionForSection(section)) {
			// Only the first row under a letter shows the header.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			// A recycled row may still show a header from the row it held before, so it is hidden
			// explicitly.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(mContent.getName());
		return view;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}
}
