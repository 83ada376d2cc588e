/*
 * Presents a JSON tree of departments and people as a drill-down list, where the "children" array
 * of the current node supplies the rows. An entry with "isDept" true is drawn as a department row,
 * and any other entry as a person row with call and message buttons. Tapping a department row
 * makes that child the current node and pushes it onto pathList. backData pops one level and
 * backTop returns to the root, and each change calls notifyDataSetChanged so the list redraws from
 * the new node.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.ui.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

	protected Context context;

	protected LayoutInflater mInflater;

	/**
	 * Node whose children are listed now; after every navigation step it equals the last element
	 * of pathList.
	 */
	private JSONObject currentDept;

	/**
	 * Path of nodes from root to current; the root added by the constructor is never removed, so
	 * getLast always has an element.
	 */
	private LinkedList<JSONObject> pathList = new LinkedList<JSONObject>();

	public AddressAdapter(Context context, JSONObject data) {
		this.context = context;
		this.currentDept = data;
		pathList.add(data);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A node without a "children" array yields 0 rows rather than an exception.
		int num = 0;
		try {
			num = currentDept.getJSONArray("children").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}

	@Override
	public Object getItem(int position) {
		Object data = null;
		try {
			JSONArray users = currentDept.getJSONArray("children");
			data = users.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		// Falls back to 0 when the entry has no integer "id".
		long id = 0;
		try {
			id = currentDept.getJSONArray("children")
					.getJSONObject(position).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		try {
			JSONArray users = currentDept.getJSONArray("children");
			JSONObject json = users.getJSONObject(position);
			// The "isDept" flag picks the row layout; a fresh view is inflated on every call and
			// convertView is not reused.
			if (json.getBoolean("isDept")) {
				view = getDeptView(json, position);
			} else {
				view = getUserView(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	private View getDeptView(JSONObject json, int position) {
		View deptView = mInflater.inflate(R.layout.adapter_address_dept, null);
		TextView depName = (TextView) deptView
				.findViewById(R.id.address_dept_name);
		try {
			depName.setText(json.getString("text"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The position is stored as the tag so deptClickListener can find the same child among
		// currentDept's children.
		deptView.setTag(position);
		deptView.setOnClickListener(deptClickListener);
		return deptView;
	}

	/**
	 * Protected, so a subclass can supply its own person row.
	 */
	protected View getUserView(JSONObject json) {
		View userView = mInflater.inflate(R.layout.adapter_address_user, null);
		TextView name = (TextView) userView.findViewById(R.id.address_user_name);
		TextView phone = (TextView) userView
				.findViewById(R.id.address_user_phone);
		View call = userView.findViewById(R.id.address_user_call);
		View message = userView.findViewById(R.id.address_user_message);
		try {
			name.setText(json.getString("text"));
			String phoneStr = json.getString("phone");
			// The phone value may be the literal text "null"; the button tags then stay unset, and
			// onClickListener shows a toast instead of opening the dialer or messages.
			if (!phoneStr.equals("null")) {
				phone.setText(phoneStr);
				call.setTag(phoneStr);
				message.setTag(phoneStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		call.setOnClickListener(onClickListener);
		message.setOnClickListener(onClickListener);
		return userView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the phone number set in getUserView; no tag means the person has no
			// number.
			Object tag = v.getTag();
			if (tag == null) {
				Toast.makeText(context, "暂无此人号码信息", Toast.LENGTH_SHORT).show();
			} else {
				switch (v.getId()) {
				case R.id.address_user_call:
					Intent intent = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + tag));
					context.startActivity(intent);
					break;
				case R.id.address_user_message:
					Uri uri = Uri.parse("smsto:" + tag);
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
					// Opens a message composer addressed to the number, with an empty body.
					mIntent.putExtra("sms_body", "");
					context.startActivity(mIntent);
					break;
				default:
					break;
				}
			}
		}
	};

	private View.OnClickListener deptClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position tag indexes currentDept's children, which matches because the tapped
			// row was built from the current node.
			int tag = (Integer) v.getTag();
			try {
				currentDept = currentDept.getJSONArray("children")
						.getJSONObject(tag);
				pathList.add(currentDept);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * 返回数据
	 * 
	 * @return 如果该部门为根目录，返回true
	 */
	public boolean backData() {
		boolean top = false;
		// Size 1 means only the root is on the path; the adapter stays put and tells the caller it
		// is at the top.
		if (pathList.size() == 1) {
			top = true;
		} else {
			pathList.removeLast();
			currentDept = pathList.getLast();
			notifyDataSetChanged();
		}
		return top;
	}

	/**
	 * 返回顶层
	 */
	public void backTop() {
		// For a path root, A, B (size 3) this removes B and then A, leaving only the root.
		while (pathList.size() > 1) {
			pathList.removeLast();
		}
		currentDept = pathList.getLast();
		notifyDataSetChanged();
	}
}
