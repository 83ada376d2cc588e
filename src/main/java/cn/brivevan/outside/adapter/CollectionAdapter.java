/*
 * Lists SortModel entries in which three fixed names turn a row into a header that opens the
 * department, group or person screen. Any other entry is drawn as a contact with department, name,
 * role, and either a round photo or the end of its name. Row views are recycled through
 * ViewHolder, so every branch sets the visibility of all three sections to clear whatever the
 * recycled view showed before. updateListView swaps in a new backing list and redraws. Tapping a
 * contact opens a detail screen with that row's SortModel.
 */
package cn.brivevan.outside.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.addresslist.Department;
import cn.brivevan.outside.ui.addresslist.Personer;
import cn.brivevan.outside.ui.addresslist.PersonerDetail;
import cn.brivevan.outside.ui.chat.GroupsActivity;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; getCount then reports 0.
	 */
	private List<SortModel> list;

	public CollectionAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Caches the child views of a recycled row; it holds both the header and contact views because
	 * one layout serves both kinds of row.
	 */
	static final class ViewHolder {

		LinearLayout llayout;
		// 机构
		ImageView ivTou;
		TextView tvTou;

		// 联系人
		LinearLayout relayout;
		ImageView iv;
		TextView tvDept;
		TextView tvJob;
		TextView tvName;
		TextView ivName;

		LinearLayout sclayout;
		RelativeLayout layout;

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final SortModel s = list.get(position);

		final ViewHolder viewHolder;
		// Inflate and look up children only for a new view; a recycled view carries its holder in
		// its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_collection, null);

			viewHolder.relayout = ((LinearLayout) view
					.findViewById(R.id.collecion_dept_layout));
			viewHolder.llayout = ((LinearLayout) view
					.findViewById(R.id.tou_layout));
			viewHolder.sclayout = ((LinearLayout) view
					.findViewById(R.id.sc_layout));
			viewHolder.layout = ((RelativeLayout) view
					.findViewById(R.id.zu_depts_re));
			// 联系人属性
			viewHolder.iv = ((ImageView) view.findViewById(R.id.collection_iv));
			viewHolder.tvDept = ((TextView) view
					.findViewById(R.id.collection_dept));
			viewHolder.tvJob = ((TextView) view
					.findViewById(R.id.collection_job));
			viewHolder.tvName = ((TextView) view
					.findViewById(R.id.collection_name));
			viewHolder.ivName = ((TextView) view
					.findViewById(R.id.collection_iv_name));
			// 机构属性
			viewHolder.ivTou = ((ImageView) view.findViewById(R.id.txl_depts));
			viewHolder.tvTou = ((TextView) view.findViewById(R.id.txl_bumens));

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Rows are told apart by name alone: the three fixed labels make header rows, and every
		// other name is a contact.
		if (s.getName().equals("部门")) {
			viewHolder.llayout.setVisibility(View.VISIBLE);
			viewHolder.relayout.setVisibility(View.GONE);
			viewHolder.sclayout.setVisibility(View.GONE);

			viewHolder.ivTou.setBackground(context.getResources().getDrawable(
					R.drawable.txl_jigou));
			viewHolder.tvTou.setText(s.getName());
			viewHolder.llayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent dIntent = new Intent(context, Department.class);
					context.startActivity(dIntent);
				}
			});
		} else if (s.getName().equals("讨论组")) {
			viewHolder.llayout.setVisibility(View.VISIBLE);
			viewHolder.relayout.setVisibility(View.GONE);
			viewHolder.sclayout.setVisibility(View.GONE);

			viewHolder.ivTou.setBackground(context.getResources().getDrawable(
					R.drawable.txl_zu));
			viewHolder.tvTou.setText(s.getName());
			viewHolder.llayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent dIntent = new Intent(context, GroupsActivity.class);
					context.startActivity(dIntent);
				}
			});
		} else if (s.getName().equals("人员")) {
			// The person header also shows the sc_layout section, which the other two headers
			// hide.
			viewHolder.llayout.setVisibility(View.VISIBLE);
			viewHolder.relayout.setVisibility(View.GONE);
			viewHolder.sclayout.setVisibility(View.VISIBLE);

			viewHolder.ivTou.setBackground(context.getResources().getDrawable(
					R.drawable.txl_ren));
			viewHolder.tvTou.setText(s.getName());
			viewHolder.llayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent pIntent = new Intent(context, Personer.class);
					pIntent.putExtra("test", "2");
					context.startActivity(pIntent);
				}
			});
		} else {
			viewHolder.sclayout.setVisibility(View.GONE);
			viewHolder.llayout.setVisibility(View.GONE);
			viewHolder.relayout.setVisibility(View.VISIBLE);

			viewHolder.tvDept.setText(s.getDeptName());
			viewHolder.tvName.setText(s.getName());
			viewHolder.tvJob.setText(s.getRoleName());
			String iurl = s.getImagurl();
			// An image URL that is the literal text "null" means no photo. Otherwise the URL is
			// resolved through AppUtils.getImage and loaded by Picasso with an oval
			// transformation, and the name text is cleared.
			if (!iurl.equals("null")) {
				viewHolder.iv.setTag(iurl);
				String url = AppUtils.getImage(s.getImagurl());
				viewHolder.ivName.setText("");
				Picasso.with(context).load(url)
						.transform(ImageRoundedTransformation.getTransformationOval(0, 0))
						.into(viewHolder.iv);
			} else {
				// Without a photo the last characters of the name are shown; e.g. a name of 3
				// characters shows its last 2 and a name of 5 shows its last 3, while names of 1
				// or longer than 5 show none. A photo still loading for the row this view showed
				// before is cancelled.
				Picasso.with(context).cancelRequest(viewHolder.iv);
				viewHolder.iv.setImageBitmap(null);
				String name = s.getName();
				if (name.length() == 2) {
					viewHolder.ivName.setText(name);
				} else if (name.length() == 3) {
					viewHolder.ivName.setText(name.substring(
							name.length() - 2, name.length()));
				} else if (name.length() == 4) {
					viewHolder.ivName.setText(name.substring(
							name.length() - 2, name.length()));
				} else if (name.length() == 5) {
					viewHolder.ivName.setText(name.substring(
							name.length() - 3, name.length()));
				} else {
					viewHolder.ivName.setText("");
				}
			}
		}

		// Set on every row, but in header rows relayout is hidden, so it can only be tapped on
		// contacts.
		viewHolder.relayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SortModel sm = new SortModel();
				sm.setImagurl(s.getImagurl());
				sm.setFid(s.getFid());
				sm.setName(s.getName());
				sm.setDeptName(s.getDeptName());
				sm.setRoleName(s.getRoleName());
				sm.setPhone(s.getPhone());
				sm.setBrithday(s.getBrithday());
				sm.setEmail(s.getEmail());
				sm.setTelPhone(s.getTelPhone());
				System.out.println(s.getDeptName()+"===="+s.getRoleName()+"==="+s.getEmail());
				Intent intent = new Intent(context,PersonerDetail.class);
				// The row's own SortModel goes to the detail screen as the "s" extra, which needs
				// SortModel to be Serializable or Parcelable for putExtra to accept it.
				intent.putExtra("s", s);
				context.startActivity(intent);
			}
		});

		return view;
	}

}
