/*
 * Lists groups of InfoNotice records, one group per row, using two layouts. A group of exactly one
 * notice shows its type label, title, date and image. A larger group shows its first notice as a
 * headline and adds a small sub-row for each further notice. getItemViewType and getViewTypeCount
 * report two layouts, so the list hands a recycled view only to a row of the same type, and
 * getView can trust the ViewHolder in the tag. Clicking a notice opens NewInfocollectDetail with
 * that notice's ID under "ids".
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.InfoNotice;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.newinfocollect.NewInfocollectDetail;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.ImageLoaders;

import java.util.ArrayList;
import java.util.List;

public class NewInfocollectListAdapter extends BaseAdapter {

	/**
	 * 定义两个Item种类的成员常量
	 * 
	 */
	public interface ItemType {
		/**
		 * ONE and TWO are 0 and 1 because view types must lie between 0 and getViewTypeCount() -
		 * 1.
		 */
		int ONE = 0;
		int TWO = 1;
	}

	private List<List<InfoNotice>> lists = new ArrayList<>();
	/**
	 * It is assigned on each fresh inflation and reused for sub-rows. The first row shown is
	 * always inflated fresh, so the field is set before any recycled row needs it.
	 */
	private LayoutInflater inflater;
	private Context context;

	public NewInfocollectListAdapter(List<List<InfoNotice>> lists,
			Context context) {
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public int getItemViewType(int position) {
		List<InfoNotice> infos = getItem(position);
		// A size of exactly 1 selects ONE, and any other size selects TWO. Every group must hold
		// at least one notice, because both layouts read infos.get(0).
		return infos.size() == 1 ? ItemType.ONE : ItemType.TWO;
	}

	@Override
	public List<InfoNotice> getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 根据position得到当前的ListView里面的每一个Item具体对象，从中可以取出Item的不同类型
		final List<InfoNotice> infos = getItem(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;

		// 判断ConvertView是否为空，如果为空，则去创建不同的ViewHolder并且填充数据，并且设置Tag
		if (convertView == null) {
			// 通过getItemViewType得到Item的类型
			inflater = LayoutInflater.from(parent.getContext());
			switch (getItemViewType(position)) {
			case ItemType.ONE:
				// 创建子项View的对象
				convertView = inflater
						.inflate(R.layout.new_one_layout, parent, false);

				// 创建ViewHolder的对象，同时创建子项的对象，后面只需要填充数据进去，最后存进ViewHolder
				holder1 = new ViewHolder1();
				holder1.oneTitle = (TextView) convertView
						.findViewById(R.id.one_textview_titles);
				holder1.date = (TextView) convertView
						.findViewById(R.id.one_textview_dates);
				holder1.oneImg = (ImageView) convertView
						.findViewById(R.id.one_textview_imgs);
				holder1.oneType = (TextView) convertView
						.findViewById(R.id.one_textview_types);
				convertView.setTag(holder1);
				break;
			case ItemType.TWO:
				// 创建子项View的对象
				convertView = inflater
						.inflate(R.layout.new_two_layout, parent, false);
				holder2 = new ViewHolder2();
				// 创建ViewHolder的对象，同时创建子项的对象，后面只需要填充数据进去，最后存进ViewHolder
				holder2.twoTitle = (TextView) convertView
						.findViewById(R.id.two_textview_title1);
				holder2.twoImg = (ImageView) convertView
						.findViewById(R.id.two_textview_imgs1);
				holder2.threeLinear = (LinearLayout) convertView
						.findViewById(R.id.threeLinear);

				convertView.setTag(holder2);
				break;
			default:
				break;
			}

		} else {
			// 如果ConvertView不为空，则通过getItemViewType()得到当前Item的类型从而取出相应的ViewHolder
			switch (getItemViewType(position)) {
			case ItemType.ONE:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case ItemType.TWO:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// 对当前Item的View中控件进行数据填充
		switch (getItemViewType(position)) {
		case ItemType.ONE:
			// 点击时打开当前位置的第一条信息（复用的View也要重新绑定）
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							NewInfocollectDetail.class);
					intent.putExtra("ids", infos.get(0).getID());
					context.startActivity(intent);
				}

			});

			System.out.println(infos.get(0).getType() == 1);
			// Type codes 1, 2 and 3 map to three fixed labels. Any other code leaves the label
			// text unchanged.
			if (infos.get(0).getType() == 1) {
				holder1.oneType.setText("资源分享");
			} else if (infos.get(0).getType() == 2) {
				holder1.oneType.setText("规章制度");
			} else if (infos.get(0).getType() == 3) {
				holder1.oneType.setText("通知公告");
			}

			holder1.oneTitle.setText(infos.get(0).getTITLE());
			holder1.date.setText(infos.get(0).getCREATEDATE());

			ImageLoaders.getInstance().displayImage(holder1.oneImg,
					AppUtils.getImage(infos.get(0).getUrl()));

			break;
		case ItemType.TWO:
			// 点击时打开当前位置的第一条信息（复用的View也要重新绑定）
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							NewInfocollectDetail.class);
					intent.putExtra("ids", infos.get(0).getID());
					context.startActivity(intent);
				}

			});

			holder2.twoTitle.setText(infos.get(0).getTITLE());

			ImageLoaders.getInstance().displayImage(holder2.twoImg,
					AppUtils.getImage(infos.get(0).getUrl()));

			// The container is cleared first because the row may be recycled. Without this,
			// sub-rows from an earlier group would stay and the new ones would be added after
			// them.
			holder2.threeLinear.removeAllViews();

			// The loop starts at 1 because notice 0 is the headline. For example, a group of 3
			// adds two sub-rows, for notices 1 and 2.
			for (int x = 1; x < infos.size(); x++) {
				// The list is passed as parent only to get layout params. attachToRoot is false,
				// and the view is added to threeLinear below.
				View itemView = inflater.inflate(R.layout.new_three_layout,
						parent, false);
				TextView threeTitle = (TextView) itemView
						.findViewById(R.id.three_textview_title2);
				ImageView threeImg = (ImageView) itemView
						.findViewById(R.id.three_textview_img2);

				threeTitle.setText(infos.get(x).getTITLE());

				ImageLoaders.getInstance().displayImage(threeImg,
						AppUtils.getImage(infos.get(x).getUrl()));

				holder2.threeLinear.addView(itemView);

				// The ID is copied into a final local because the changing loop variable x cannot
				// be captured. This way each sub-row's listener opens its own notice.
				final int infoId = infos.get(x).getID();
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								NewInfocollectDetail.class);
						intent.putExtra("ids", infoId);
						context.startActivity(intent);
					}

				});
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	public class ViewHolder1 {
		TextView oneTitle;
		TextView date;
		TextView oneType;
		ImageView oneImg;
	}

	/**
	 * Holds the headline views and the container that receives one sub-row per extra notice.
	 */
	public class ViewHolder2 {
		TextView twoTitle;
		ImageView twoImg;
		LinearLayout threeLinear;
	}
}
