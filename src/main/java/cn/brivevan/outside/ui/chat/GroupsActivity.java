package cn.brivevan.outside.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.brivevan.outside.ui.R;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * The signed-in account's chat groups; a tap opens the group's chat.
 */
public class GroupsActivity extends BaseActivity {

	@InjectView(id = R.id.list, itemClick = "itemClick")
	ListView listView;
	@InjectView(id = R.id.back, click = "finish")
	View backBtn;

	List<EMGroup> groups = new ArrayList<EMGroup>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_list_activiy);
		// Each row is row_group, and the group name goes into tv_groupName.
		adapter = new ArrayAdapter<String>(this, R.layout.row_group, R.id.tv_groupName);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so groups joined or left elsewhere show on return. groups and
		// the adapter rows stay index-aligned.
		groups = EMGroupManager.getInstance().getAllGroups();
		adapter.clear();
		for (EMGroup group : groups) {
			adapter.add(group.getGroupName());
		}
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		// position indexes groups directly because the list has no header. Passing the group id
		// lets ChatActivity detect a group chat.
		intent.putExtra("userId", groups.get(position).getGroupId());
		intent.putExtra("username", groups.get(position).getGroupName());
		startActivity(intent);
	}
}
