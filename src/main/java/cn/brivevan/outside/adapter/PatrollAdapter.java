/*
 * Binds a list of string maps to rows that each hold a yes/no segmented choice and a remark box.
 * getView reads the row map's "status" ("1" yes, "0" no, absent for none) and "remark" into the
 * widgets. The listeners it attaches write user changes back into that same map and then call
 * notifyDataSetChanged, so the caller's list holds the edits. remarkStatus keeps, per position,
 * whether the remark box is shown, and remarkOnclickListener flips that entry.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import cn.brivevan.outside.ui.R;

import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatrollAdapter extends SimpleAdapter {

	Map<Integer,Boolean> remarkStatus = new HashMap<Integer, Boolean>();
	List<Map<String, String>> data;
	public PatrollAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {

		super(context, data, resource, from, to);
		// The cast is unchecked, so the maps must hold String values; any other value fails only
		// where getView reads it as a String.
		this.data=(List<Map<String, String>>) data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);
		Map<String, String> map =data.get(position);

		String status = map.get("status");

		SegmentedRadioGroup sg = (SegmentedRadioGroup) view
				.findViewById(R.id.segment_text);

		// A null status clears the group; a value other than "1" or "0" leaves whatever check the
		// view already had.
		if (status == null) {
			sg.clearCheck();

		} else {
			if (status.equals("1")) {

				sg.check(R.id.button_yes);
			} else if (status.equals("0")) {

				sg.check(R.id.button_no);
			}
		}
		// Assumes child 0 is the yes button and child 1 the no button; fresh listeners are set on
		// every bind so a recycled row writes to the current position's map.
		RadioButton yesBtn=(RadioButton)sg.getChildAt(0);
		RadioButton noBtn=(RadioButton)sg.getChildAt(1);
		yesBtn.setOnClickListener(new SegmentedRadioOnClickListener(map));
		noBtn .setOnClickListener(new SegmentedRadioOnClickListener(map));

		EditText remark = (EditText) view.findViewById(R.id.remark);

		// Only an explicit true shows the box; no entry or false hides it.
		if (remarkStatus.get(position) == null) {
			remark.setVisibility(View.GONE);

		} else if (remarkStatus.get(position)) {

			remark.setVisibility(View.VISIBLE);
		} else {
			remark.setVisibility(View.GONE);

		}
		remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			// Text is saved into "remark" only when focus leaves the box, so typing alone does not
			// change the map.
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					map.put("remark", ((EditText)v).getText().toString());
					notifyDataSetChanged();
				}
				
			}
		});
		
		String remarkStr = map.get("remark");
		// Setting "" when no remark is stored clears text left over from a recycled row.
		if(remarkStr!=null){
			remark.setText(remarkStr);
		}else{
			remark.setText("");
		}
		
		return view;
	}

	class remarkOnclickListener implements View.OnClickListener {
		private int position;
		private View remark;

		remarkOnclickListener(int position, View remark) {
			this.position = position;
			this.remark = remark;

		}

		/**
		 * Stores the opposite of the box's current visibility; the refresh then lets getView apply
		 * it.
		 */
		public void onClick(View v) {

			if (remark.getVisibility() == View.VISIBLE) {
				remarkStatus.put(position, false);
			} else {
				remarkStatus.put(position, true);
			}
			notifyDataSetChanged();
		}
	};

	class SegmentedRadioOnClickListener implements View.OnClickListener {
		private Map<String,String> map;

		SegmentedRadioOnClickListener(Map<String,String> map) {
			this.map = map;

		}

		public void onClick(View v) {
			// The clicked button's id decides the stored value: yes writes "1" and no writes "0",
			// the same values getView reads back into the group.
			switch (v.getId()) {
			case R.id.button_yes:
				map.put("status", "1");
				break;
			case R.id.button_no:
				map.put("status", "0");
				break;
			default:// 无选中时
				map.remove("status");

			}
			notifyDataSetChanged();
		}
	};
}
