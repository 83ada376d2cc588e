package cn.brivevan.outside.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.customer.ItemCustomerFollowList;

import net.duohuo.dhroid.adapter.NetJSONAdapter;

import org.json.JSONObject;

/**
 * 我的客户 list: a NetJSONAdapter whose rows also open the customer's follow-up records from
 * their follow-up area (wdkh_gj_linearLayout), with the customer's ID and CUSTOMERNAME.
 */
public class MyNetJsonAdapter extends NetJSONAdapter {
	private Context context;

	public MyNetJsonAdapter(String url, Context context, int itemLayoutId) {
		super(url, context, itemLayoutId);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Final, so the click listener keeps the row of this position.
		final JSONObject customer = mVaules.get(position);
		View follow = view.findViewById(R.id.wdkh_gj_linearLayout);
		// A row layout without the follow-up area gets no listener.
		if (follow != null) {
			// Set on every getView, so a reused row's listener is replaced by one for its current
			// customer.
			follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ItemCustomerFollowList.class);
					// optInt gives 0 for a missing ID, and optString gives "" for a missing name.
					intent.putExtra("id", customer.optInt("ID"));
					intent.putExtra("name", customer.optString("CUSTOMERNAME"));
					// context must be able to start an Activity without FLAG_ACTIVITY_NEW_TASK.
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
}
