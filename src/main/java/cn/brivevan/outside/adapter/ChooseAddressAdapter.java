/*
 * Offers the same drill-down over a JSON tree of departments and people as a selection list. Each
 * row has a check box whose image follows the node's "checked" value: "all", "some", "none" or
 * absent. Tapping a department box checks or clears its whole subtree, and tapping a person box
 * toggles that person; both then recompute the departments on the current path. The state is
 * written into the JSON nodes themselves, so it survives moving between levels with
 * deptClickListener and backData. checkedUser keeps the person nodes marked "all" for
 * getCheckedData.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressAdapter extends BaseAdapter {

	private Context context;

	private JSONObject currentDept;
	private LayoutInflater mInflater;
	/**
	 * Root-to-current stack; updateParents walks it, so only departments on this path have their
	 * state recomputed.
	 */
	private LinkedList<JSONObject> pathList = new LinkedList<JSONObject>();
	/**
	 * 已选中的用户
	 */
	private List<JSONObject> checkedUser = new ArrayList<JSONObject>();

	public ChooseAddressAdapter(Context context, JSONObject data) {
		this.context = context;
		this.currentDept = data;
		pathList.add(data);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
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
		View deptView = mInflater.inflate(R.layout.adapter_choose_dept, null);
		TextView depName = (TextView) deptView
				.findViewById(R.id.choose_dept_name);
		ImageView imageView = (ImageView) deptView.findViewById(R.id.dept_box);
		try {
			depName.setText(json.getString("text"));
			// A missing or JSON-null "checked" draws the unchecked image.
			if (json.isNull("checked")) {
				imageView.setImageResource(R.drawable.check_off);
			} else {
				String checked = json.getString("checked");
				int image = checkImage(checked);
				imageView.setImageResource(image);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The row tag is the position used for navigation, while the box tag is the JSON node
		// itself so the box listener can change it in place.
		deptView.setTag(position);
		deptView.setOnClickListener(deptClickListener);
		imageView.setOnClickListener(onClickListener);
		imageView.setTag(json);
		return deptView;
	}

	private View getUserView(JSONObject json) {
		View userView = mInflater.inflate(R.layout.adapter_choose_user, null);
		TextView name = (TextView) userView
				.findViewById(R.id.choose_user_name);
		TextView phone = (TextView) userView
				.findViewById(R.id.choose_user_phone);
		ImageView imageView = (ImageView) userView.findViewById(R.id.user_box);
		try {
			name.setText(json.getString("text"));
			String phoneStr = json.getString("phone");
			if (!phoneStr.equals("null")) {
				phone.setText(phoneStr);
			}
			if (json.isNull("checked")) {
				imageView.setImageResource(R.drawable.check_off);
			} else {
				String checked = json.getString("checked");
				int image = checkImage(checked);
				imageView.setImageResource(image);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageView.setTag(json);
		imageView.setOnClickListener(onClickListener);
		return userView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dept_box:
				JSONObject dept = (JSONObject) v.getTag();
				try {
					// Department box cycle: absent, "none", "some" or any other value becomes
					// "all", and "all" becomes "none". For example, a half-checked department is
					// filled on the first tap and cleared on the second.
					if (dept.isNull("checked")) {
						setDeptAll(dept);
					} else {
						String checked = dept.getString("checked");
						if (checked.equals("all")) {
							setDeptNone(dept);
						} else if (checked.equals("some")){
							setDeptAll(dept);
						}else{
							setDeptAll(dept);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
				break;
			case R.id.user_box:
				JSONObject user = (JSONObject) v.getTag();
				try {
					if (user.isNull("checked")) {
						// A person has no partial state; absent or any value other than "all"
						// becomes "all".
						user.put("checked", "all");
						checkedUser.add(user);
					} else {
						String checked = user.getString("checked");
						if (checked.equals("all")) {
							user.put("checked", "none");
							checkedUser.remove(user);
						} else {
							user.put("checked", "all");
							checkedUser.add(user);
						}
					}
					// A person toggle changes one node only, so the counts of the departments on
					// the path are refreshed here.
					updateParents();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		// Marks the department and every descendant "all", recursing into sub-departments and
		// adding each person to checkedUser at most once; updateParents runs again after each
		// recursion level.
		private void setDeptAll(JSONObject dept) throws JSONException {
			dept.put("checked", "all");
			JSONArray children = dept.getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				JSONObject json = children.getJSONObject(i);
				boolean isDept = json.getBoolean("isDept");
				if (isDept) {
					setDeptAll(json);
				} else {
					json.put("checked", "all");
					// 已选中的用户不重复添加
					if (!checkedUser.contains(json)) {
						checkedUser.add(json);
					}
				}
			}
			updateParents();
		}

		// Marks the department and every descendant "none", removing each person from checkedUser;
		// like setDeptAll it recounts the path after each level.
		private void setDeptNone(JSONObject dept) throws JSONException {
			dept.put("checked", "none");
			JSONArray children = dept.getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				JSONObject json = children.getJSONObject(i);
				boolean isDept = json.getBoolean("isDept");
				if (isDept) {
					setDeptNone(json);
				} else {
					json.put("checked", "none");
					checkedUser.remove(json);
				}
			}
			updateParents();
		}
		

		/**
		 * 更新父元素选中状态
		 * @throws JSONException 
		 */
		private void updateParents() throws JSONException{
			// Only ancestors on the current path are recounted, from deepest to root; a child
			// marked "some" does not count as checked but keeps its parent at least "some", so for
			// 3 children with 1 at "all" and 1 at "some" the parent gets "some".
			for (int i = pathList.size() - 1; i >= 0; i--) {
				JSONObject parent = pathList.get(i);
				JSONArray children = parent.getJSONArray("children");
				int num = 0;
				boolean some = false;
				for (int j = 0; j < children.length(); j++) {
					JSONObject json = children.getJSONObject(j);
					if(!json.isNull("checked")){
						String checked = json.getString("checked");
						if(checked.equals("all")){
							num++;
						}else if(checked.equals("some")){
							some = true;
						}
					}
				}
				// An empty children array gives "none", because this test matches before num ==
				// children.length() (0 == 0) is reached.
				if(num == 0 && !some){
					parent.put("checked", "none");
				}else if(num == children.length()){
					parent.put("checked", "all");
				}else{
					parent.put("checked", "some");
				}
			}
		}
	};

	private View.OnClickListener deptClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position tag indexes currentDept's children, valid because the row was built
			// from the current node.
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
		// With only the root on the path it returns true and changes nothing; otherwise it pops
		// one level and redraws.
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
	 * Maps a checked value to its box image; any value other than "all" or "some", such as "none",
	 * gives the unchecked image.
	 */
	private int checkImage(String checked) {
		int image = 0;
		if (checked.equals("all")) {
			image = R.drawable.check_on;
		} else if (checked.equals("some")) {
			image = R.drawable.check_some;
		} else {
			image = R.drawable.check_off;
		}
		return image;
	}

	/**
	 * 获取已选中的人员
	 * 
	 * @return
	 */
	public List<JSONObject> getCheckedData() {
		// Returns the adapter's own list, so later taps keep changing what the caller holds.
		return checkedUser;
	}
}
