/*
 * Builds one row per CustomerFollow and copies six of its values into text views: contact, date,
 * maturity name, phone, follow type name and content. Tapping the row's container layout opens
 * ItemCustomerFollowDetail and passes the record as the "cf" extra. No view is reused, because
 * each getView call inflates a new row.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.CustomerFollow;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.customer.ItemCustomerFollowDetail;

import java.util.List;

/**
 * 类描述 ：跟进List
 */
public class CustomterFollowAdapter extends BaseAdapter {

	private List<CustomerFollow> list;
	private Context context;

	public CustomterFollowAdapter(Context context, List<CustomerFollow> list) {
		this.context = context;
		this.list = list;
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
		// This is final so the click listener below captures this position's record, and each
		// row's listener opens its own follow-up.
		final CustomerFollow cf = this.list.get(position);
		View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_wdkh_gj_list, null);
		LinearLayout wdkh_gj_ll = (LinearLayout) view.findViewById(R.id.wdkh_gj_ll);
		TextView wdkh_lxr_list = (TextView) view.findViewById(R.id.follow_linkman_username);
		TextView wdkh_sj_list = (TextView) view.findViewById(R.id.follow_linkman_time);
		TextView wdkh_csd_list = (TextView) view.findViewById(R.id.follow_linkman_maturity);
		TextView wdkh_phone_list = (TextView) view.findViewById(R.id.wdkh_phone_list);
		TextView wdkh_gjfs_list = (TextView) view.findViewById(R.id.wdkh_gjfs_list);
		TextView wdkh_gjcontext_list = (TextView) view.findViewById(R.id.wdkh_gjcontext_list);
		wdkh_lxr_list.setText(cf.getLINKMAN());
		wdkh_sj_list.setText(cf.getLINKDATE());
		wdkh_csd_list.setText(cf.getMATURITYNAME());
		wdkh_phone_list.setText(cf.getLINKNUMBER());
		wdkh_gjfs_list.setText(cf.getFOLLOWTYPENAME());
		wdkh_gjcontext_list.setText(cf.getCONTENT());
		wdkh_gj_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// putExtra accepts the record only through its Serializable or Parcelable
				// overload, so CustomerFollow must be one of them for this call to compile.
				CustomterFollowAdapter.this.context.startActivity(new Intent(CustomterFollowAdapter.this.context, ItemCustomerFollowDetail.class).putExtra("cf", cf));
			}
		});
		return view;
	}
}
