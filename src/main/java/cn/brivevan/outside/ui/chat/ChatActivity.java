package cn.brivevan.outside.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.ui.R;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * The conversation with one colleague, or in one group: its messages, oldest first, and a text
 * to send. Extras "userId" (the colleague's account or the group id) and "username" (the title);
 * either may come as a CharSequence. A file message opens ShowNormalFileActivity, which downloads it.
 */
public class ChatActivity extends BaseActivity {

	@InjectView(id = R.id.name)
	TextView title;
	@InjectView(id = R.id.list, itemClick = "itemClick")
	ListView listView;
	@InjectView(id = R.id.et_sendmessage)
	EditText editText;
	@InjectView(id = R.id.btn_send, click = "send")
	View sendBtn;

	String toChatUsername;
	boolean isGroup;
	EMConversation conversation;
	MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The "userId" extra is required. A String extra is also a CharSequence, so either kind
		// works.
		toChatUsername = getIntent().getCharSequenceExtra("userId").toString();
		title.setText(getIntent().getCharSequenceExtra("username"));
		// A chat counts as a group only when the id matches a group EMGroupManager already knows;
		// otherwise it is one-to-one.
		isGroup = EMGroupManager.getInstance().getGroup(toChatUsername) != null;
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so messages that arrived while away are marked read on return.
		conversation.resetUnreadMsgCount();
		showLast();
	}

	/** 返回 (the title bar's back) */
	public void back(View view) {
		finish();
	}

	public void send() {
		String content = editText.getText().toString().trim();
		// Blank text after trimming sends nothing and leaves the input as it is.
		if (content.length() == 0) {
			return;
		}
		// Not logged in: the typed text is kept so it can be sent later.
		if (!EMChat.getInstance().isLoggedIn()) {
			Toast.makeText(this, "聊天未登录，无法发送", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			// Without this, the message goes out as a single chat addressed to the group id.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// No callback is passed, so the result is not tracked here. The list refreshes at once
		// with the outgoing message.
		EMChatManager.getInstance().sendMessage(message, null);
		editText.setText("");
		showLast();
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only file messages open a screen; tapping a text message does nothing.
		if (adapter.getItem(position).getBody() instanceof FileMessageBody) {
			startActivity(new Intent(this, ShowNormalFileActivity.class).putExtra("msgbody",
					(FileMessageBody) adapter.getItem(position).getBody()));
		}
	}

	/**
	 * The newest message is last, so selecting the final row scrolls to it.
	 */
	private void showLast() {
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	/** Sent messages on the right, received ones (with their sender) on the left. */
	class MessageAdapter extends BaseAdapter {

		/**
		 * For example, "03-07 14:05". There is no year. It is used only while drawing rows.
		 */
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			// Reads the conversation's own list each time, so new messages appear after
			// notifyDataSetChanged without copying.
			return conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the values getItemViewType returns (0 sent, 1 received), so a recycled
			// view always has the right layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			EMMessage message = getItem(position);
			if (view == null) {
				// A recycled view already has the layout for this view type, so inflation happens
				// only for a new one.
				view = getLayoutInflater().inflate(
						getItemViewType(position) == 0 ? R.layout.row_sent_message
								: R.layout.row_received_message, parent, false);
			}
			((TextView) view.findViewById(R.id.timestamp)).setText(format
					.format(new Date(message.getMsgTime())));
			((TextView) view.findViewById(R.id.tv_chatcontent))
					.setText(message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message
							.getBody()).getMessage() : "[文件]");
			TextView from = (TextView) view.findViewById(R.id.tv_userid);
			// Only one of the two row layouts has a sender field; in the other, nothing is set.
			if (from != null) {
				from.setText(message.getFrom());
			}
			return view;
		}
	}
}
