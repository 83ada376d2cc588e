/*
 * Loads reply JSON objects through NetJSONAdapter from the given url. Each reply is drawn with the
 * current user's layout or the other-user layout, chosen by comparing its "CREATEUSER" with
 * userId.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brivevan.outside.ui.R;

import java.util.List;

import net.duohuo.dhroid.adapter.NetJSONAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanReplyAdaper extends NetJSONAdapter{
	private LayoutInflater mInflater;
	private String userId;
	public WorkPlanReplyAdaper(String url, Context context ,String userId) {
		// getView inflates its own two layouts rather than using the resource passed here.
		super(url, context, 0);
		this.userId = userId;
		mInflater   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void addAll(List<JSONObject> ones) {
		for(int i =0;i<ones.size();i++){
			insert(0, ones.get(i));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so a recycled view of
		// the other layout is never reused for the wrong kind of reply.
		JSONObject object = mVaules.get(position);
		String createUser = null;
		try {
			createUser = object.getString("CREATEUSER");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View view;
		if(createUser.equals(userId)){
			view = mInflater.inflate(R.layout.work_plan_reply_my, null);
		}else{
			view = mInflater.inflate(R.layout.work_plan_reply_other, null);
		}
		// bindView from the base class fills the inflated view from this row's object.
		bindView(view, position, mVaules.get(position));
		return view;
	}
}
