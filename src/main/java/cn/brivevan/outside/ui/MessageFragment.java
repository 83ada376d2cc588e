package cn.brivevan.outside.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.addresslist.Personer;
import cn.brivevan.outside.ui.chat.ChatActivity;
import cn.brivevan.outside.ui.remind.RemindBox;
import cn.brivevan.outside.util.chat.UserUtils;
import cn.brivevan.outside.view.ActionSheetDialog;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zbar.lib.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages tab: the pending-work entry (the reminder box) above the chat conversations of the
 * signed-in account, newest first. "+" starts a chat, a group chat or a scan.
 */
@SuppressLint("NewApi")
public class MessageFragment extends Fragment {

	/**
	 * Request code of the group member pick; onActivityResult handles only this code.
	 */
	private static final int PICK_MEMBERS = 1;

	View messageLayout;
	ListView listView;
	/**
	 * The adapter is built over this very list, so refresh fills it in place. A new list would not
	 * reach the adapter.
	 */
	List<EMConversation> conversations = new ArrayList<EMConversation>();
	ArrayAdapter<EMConversation> adapter;
	/** Colleagues' names by account, from the cached staff list, read again at each refresh. */
	Map<String, String> names = new HashMap<String, String>();
	/**
	 * Taken from the shared IocContainer when the fragment is constructed.
	 */
	DhDB db = IocContainer.getShare().get(DhDB.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.message, container, false);
		listView = (ListView) messageLayout.findViewById(R.id.message_kqList);
		// One header row, the pending-work entry. It shifts every conversation's list position by
		// the header count.
		listView.addHeaderView(inflater.inflate(R.layout.adapter_message_list,
				listView, false));
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With one header, position 0 opens the reminder box and position 3 is
				// conversation 2.
				if (position < listView.getHeaderViewsCount()) {
					startActivity(new Intent(getActivity(), RemindBox.class));
				} else {
					// The conversation's user name is the other account or a group id; nameOf
					// tells them apart.
					String userId = adapter.getItem(
							position - listView.getHeaderViewsCount())
							.getUserName();
					startChat(userId, nameOf(userId));
				}
			}
		});
		messageLayout.findViewById(R.id.message_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAddMenu();
					}
				});
		return messageLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on resume and also when unhidden, since hiding and showing a tab does not call
		// onResume.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** The conversations that hold a message, newest first. */
	private void refresh() {
		// Names are read first, so the rows drawn after notifyDataSetChanged use the current staff
		// list.
		readNames();
		conversations.clear();
		for (EMConversation c : EMChatManager.getInstance()
				.getAllConversations().values()) {
			// Conversations without a message are left out. This also keeps getLastMessage
			// non-null in the sort and in getView.
			if (c.getLastMessage() != null) {
				conversations.add(c);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// b against a gives newest first. Long comparison has no overflow, and equal times
				// keep their order because the sort is stable.
				return Long.valueOf(b.getLastMessage().getMsgTime()).compareTo(
						a.getLastMessage().getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	private void showAddMenu() {
		ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Intent intent = new Intent(getActivity(), Personer.class);
				intent.putExtra("test", "1");
				// which is the item's index in the order added below: 0 chat, 1 group chat,
				// anything else scan.
				if (which == 0) {
					// one person: Personer opens the chat itself
					intent.putExtra("bs", "4");
					startActivity(intent);
				} else if (which == 1) {
					intent.putExtra("bs", "1");
					// Started from the fragment, so the picked members come back to this
					// fragment's onActivityResult.
					startActivityForResult(intent, PICK_MEMBERS);
				} else {
					startActivity(new Intent(getActivity(), CaptureActivity.class));
				}
			}
		};
		new ActionSheetDialog(getActivity()).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("发起聊天", ActionSheetDialog.SheetItemColor.Blue, listener)
				.addSheetItem("发起群聊", ActionSheetDialog.SheetItemColor.Blue, listener)
				.addSheetItem("扫一扫", ActionSheetDialog.SheetItemColor.Blue, listener)
				.show();
	}

	/** The members picked for a group chat: the group is made and its chat opened. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored.
		if (requestCode != PICK_MEMBERS || resultCode != Activity.RESULT_OK) {
			return;
		}
		String[] members = data.getStringArrayExtra("newmembers");
		// An OK result must carry newmembers; an empty array makes no group.
		if (members.length == 0) {
			return;
		}
		SysUsers user = db.queryFrist(SysUsers.class,
				" 1 = 1 order by createtime desc ");
		try {
			// Named after the newest login's username, as "A的群聊" for username "A", with an empty
			// description.
			EMGroup group = EMGroupManager.getInstance().createPrivateGroup(
					user.getUsername() + "的群聊", "", members);
			startChat(group.getGroupId(), group.getGroupName());
		} catch (EaseMobException e) {
			Toast.makeText(getActivity(), "创建群聊失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void startChat(String userId, String username) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("username", username);
		startActivity(intent);
	}

	/** A group's name, a colleague's name from the cached staff list, else the id itself. */
	private String nameOf(String id) {
		// Groups are checked first, so a group id is never looked up among the names.
		EMGroup group = EMGroupManager.getInstance().getGroup(id);
		if (group != null) {
			return group.getGroupName();
		}
		// An account missing from the cache shows as its raw id.
		return names.containsKey(id) ? names.get(id) : id;
	}

	private void readNames() {
		names.clear();
		// A missing or empty cache leaves names empty. Bad JSON stops the loop and keeps the names
		// read so far.
		String data = QueryCacheDB.getPersonnelData();
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject j = array.getJSONObject(i);
					// the first entry of an account wins
					if (!names.containsKey(j.optString("ACCOUNT"))) {
						// A missing ACCOUNT gives "" and a missing USERNAME gives "", through
						// optString.
						names.put(j.optString("ACCOUNT"), j.optString("USERNAME"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** One row a conversation: avatar, name, last message, its time, unread count. */
	private class ConversationAdapter extends ArrayAdapter<EMConversation> {

		/**
		 * Month-day and time with no year. Used only from getView.
		 */
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		ConversationAdapter() {
			// Resource 0, because getView inflates its own rows.
			super(getActivity(), 0, conversations);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are reused, so every field below is set again and nothing carries over from the
			// last conversation.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.row_chat_history, parent, false);
			}
			EMConversation conversation = getItem(position);
			EMMessage last = conversation.getLastMessage();
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
			TextView avatarName = (TextView) view.findViewById(R.id.txt_avatar_name);
			// setUserAvatar leaves both alone for an account it does not know
			avatar.setImageResource(R.drawable.default_avatar);
			avatarName.setText("");
			UserUtils.setUserAvatar(getContext(), conversation.getUserName(),
					avatar, avatarName, 1);
			((TextView) view.findViewById(R.id.name)).setText(nameOf(conversation
					.getUserName()));
			((TextView) view.findViewById(R.id.message))
					.setText(last.getBody() instanceof TextMessageBody ? ((TextMessageBody) last
							.getBody()).getMessage() : "[文件]");
			((TextView) view.findViewById(R.id.time)).setText(format
					.format(new Date(last.getMsgTime())));
			TextView unread = (TextView) view.findViewById(R.id.unread_msg_number);
			int count = conversation.getUnreadMsgCount();
			unread.setText(String.valueOf(count));
			// Set each time, so a reused row does not keep an earlier count's badge; a count of
			// zero hides it.
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
