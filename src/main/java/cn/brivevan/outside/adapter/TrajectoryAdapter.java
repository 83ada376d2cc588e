/*
 * Shows a list of Trajectory records, picking one of five row layouts from each record's type.
 * getItemViewType turns the record type into a view type. getView inflates the matching layout on
 * first use and caches its text views in a tag, then fills them from the record on every call.
 * Types ONE to THREE use ViewHolder with title, time and place; FOUR and FIVE use ViewHolder1 with
 * only title and place. Recycling relies on the list handing back a view of the same type, which
 * keeps each tag's class in line with its cast.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brivevan.outside.bean.Trajectory;
import cn.brivevan.outside.ui.R;

import java.util.List;

/**
 *  自定义轨迹Adapter
 */
public class TrajectoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Trajectory> list;
	public TrajectoryAdapter(Context context, List<Trajectory> list) {
		super();
		this.context = context;
		this.list = list;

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
		return 0;
	}


	public interface ItemType {
		int ONE = 1;
		int TWO = 2;
		int THREE = 3;
		int FOUR = 4;
		int FIVE = 5;
	}
	/**
	 * 根据不同的记录类型 加载不同的样式布局
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(int position) {

		Trajectory info = list.get(position);
		int type;
		// Each constant equals the raw record type, so types 1 to 5 map onto themselves and view
		// type 0 is never returned.
		if(info.getType()==1){
			type=ItemType.ONE;
		}else if(info.getType()==2){
			type=ItemType.TWO;
		}else if(info.getType()==3){
			type=ItemType.THREE;
		}else if(info.getType()==4){
			type=ItemType.FOUR;
		}else if(info.getType()==5){
			type=ItemType.FIVE;
		}else{
			// Unknown record types are shown as a place passed (FOUR), with their time and place,
			// so every type stays within the range 0 to 5 that getViewTypeCount allows.
			type=ItemType.FOUR;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Trajectory info = list.get(position);
		System.out.println(info.getsTime()+"==============");
		inflater = LayoutInflater.from(parent.getContext());
		ViewHolder holder = null;
		ViewHolder1 holder1 = null;

		// One type value drives inflation, tag lookup and filling, so the three switches agree on
		// which holder is in use.
		int type = getItemViewType(position);
		if (convertView == null) {//第一次解析
			inflater = LayoutInflater.from(parent.getContext());
			switch (type) {
				case ItemType.ONE:
					// oneTitle is bound to the layout's time view because it is later filled with
					// the start time, while oneTime takes the starts/stop view that shows the
					// period.
					convertView = inflater.inflate(R.layout.item_trajectory_one, parent, false);
					holder = new ViewHolder();
					holder.oneTitle = (TextView) convertView.findViewById(R.id.trajectory_one_time);
					holder.oneTime = (TextView) convertView.findViewById(R.id.trajectory_one_starts);
					holder.onePlace = (TextView) convertView.findViewById(R.id.trajectory_one_text);
					convertView.setTag(holder);
					break;
				case ItemType.TWO:
					convertView = inflater.inflate(R.layout.item_trajectory_two, parent, false);
					holder = new ViewHolder();
					holder.oneTitle = (TextView) convertView.findViewById(R.id.trajectory_two_time);
					holder.oneTime = (TextView) convertView.findViewById(R.id.trajectory_two_stop);
					holder.onePlace = (TextView) convertView.findViewById(R.id.trajectory_two_text);
					convertView.setTag(holder);
					break;
				case ItemType.THREE:
					convertView = inflater.inflate(R.layout.item_trajectory_three, parent, false);
					holder = new ViewHolder();
					holder.oneTitle = (TextView) convertView.findViewById(R.id.trajectory_three_time);
					holder.oneTime = (TextView) convertView.findViewById(R.id.trajectory_three_stop);
					holder.onePlace = (TextView) convertView.findViewById(R.id.trajectory_three_text);
					convertView.setTag(holder);
					break;
				case ItemType.FOUR:
					// The FOUR and FIVE layouts have no period field, so they use the two-view
					// holder.
					convertView = inflater.inflate(R.layout.item_trajectory_four, parent, false);
					holder1 = new ViewHolder1();
					holder1.threeTitle = (TextView) convertView.findViewById(R.id.trajectory_four_time);
					holder1.threePlace = (TextView) convertView.findViewById(R.id.trajectory_four_text);
					convertView.setTag(holder1);
					break;
				case ItemType.FIVE:
					convertView = inflater.inflate(R.layout.item_trajectory_five, parent, false);
					holder1 = new ViewHolder1();
					holder1.threeTitle = (TextView) convertView.findViewById(R.id.trajectory_five_time);
					holder1.threePlace = (TextView) convertView.findViewById(R.id.trajectory_five_text);
					convertView.setTag(holder1);
					break;
			}
		} else {//多次解析
			// The tag was set when this view was inflated for the same type, so the cast matches.
			switch (type) {
				case ItemType.ONE:
					holder = (ViewHolder) convertView.getTag();
					break;
				case ItemType.TWO:
					holder = (ViewHolder) convertView.getTag();
					break;
				case ItemType.THREE:
					holder = (ViewHolder) convertView.getTag();
					break;
				case ItemType.FOUR:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case ItemType.FIVE:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
			}
		}

		switch (type) {
			case ItemType.ONE:
				// A period of "0" is shown blank: "0" gives "", and any other string is shown as
				// is. getPeriodTime must not be null for types ONE and TWO.
				if (!(info.getPeriodTime().equals("0"))) {

					holder.oneTime.setText(info.getPeriodTime());
				}else {
					// Writing "" also clears text left from a recycled row.
					holder.oneTime.setText("");
				}
				holder.oneTitle.setText(info.getsTime());
				holder.onePlace.setText(info.getLOCATIONNAME());
				break;
			case ItemType.TWO:
				if (!(info.getPeriodTime().equals("0"))) {

					holder.oneTime.setText(info.getPeriodTime());
				}else {
					holder.oneTime.setText("");
				}
				holder.oneTitle.setText(info.getsTime());
				holder.onePlace.setText(info.getLOCATIONNAME());
				break;
			case ItemType.THREE:

				holder.oneTitle.setText(info.getsTime());
				holder.onePlace.setText(info.getLOCATIONNAME());
				// THREE takes getPeriodTimes and shows it without the "0" check.
				holder.oneTime.setText(info.getPeriodTimes());
				break;
			case ItemType.FOUR:
				holder1.threeTitle.setText(info.getsTime());
				holder1.threePlace.setText(info.getLOCATIONNAME());
				break;
			case ItemType.FIVE:
				holder1.threeTitle.setText(info.getsTime());
				// FIVE puts the period after a fixed "moved" label in the place field instead of a
				// location name.
				holder1.threePlace.setText("移动了" + info.getPeriodTime());
				break;
		}

		return convertView;
	}

	public class ViewHolder{
		TextView oneTitle,oneTime,onePlace;
	}
	public class ViewHolder1{
		TextView threeTitle,threePlace;
	}
}
