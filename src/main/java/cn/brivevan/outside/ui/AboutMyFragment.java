package cn.brivevan.outside.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.share.ShareApp;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.DialogQuit;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;

/**
 * Profile tab showing the current user and links to the settings screens.
 */
@SuppressLint("NewApi")
public class AboutMyFragment extends Fragment implements View.OnClickListener {
	public View aboutweLayout;
	public View feedbackLayout;
	public View feedbackShare;
	public View remindLayout;
	public View infoLayout;
	public View leaderLayout;
	View messageLayout;
	public Button button;
	public TextView name;
	public TextView dept;
	public TextView job;
	public TextView phone;
	public ImageView iv;
	private TextView names;

 DhDB db  = IocContainer.getShare().get(DhDB.class);
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.aboutmy, container, false);
		initView();
		return messageLayout;
	}

	public void initView() {
		button = (Button) messageLayout.findViewById(R.id.my_button_out);
		names = (TextView) messageLayout.findViewById(R.id.txt_name);
		infoLayout = messageLayout.findViewById(R.id.myinfo_layout);
		aboutweLayout = messageLayout.findViewById(R.id.aboutwe_layout);
		feedbackLayout = messageLayout.findViewById(R.id.feedback_layout);
		feedbackShare = messageLayout.findViewById(R.id.share_layout);
		remindLayout = messageLayout.findViewById(R.id.remind_layout);
		leaderLayout = messageLayout.findViewById(R.id.leader_layout);

		iv = (ImageView) messageLayout.findViewById(R.id.my_iv);
		name = (TextView) messageLayout.findViewById(R.id.my_name);
		phone = (TextView) messageLayout.findViewById(R.id.my_phone);
		dept = (TextView) messageLayout.findViewById(R.id.my_dept);
		job = (TextView) messageLayout.findViewById(R.id.my_job);

		// Uses the newest stored user and assumes one exists.
		SysUsers user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
        name.setText(user.getUsername());
		phone.setText("(" + user.getPhone() + ")");
		dept.setText(user.getDeptName());
		// The literal text "null" counts as no value and is shown as empty.
		if (!"null".equals(user.getPosition())) {
			job.setText(user.getPosition());
		} else {
			job.setText("");
		}
		// When there is a photo, the name overlay is cleared and the image is drawn as an oval.
		if(!"null".equals(user.getImgurl())){
			String imgurl = AppUtils.getImage(user.getImgurl());
			names.setText("");
			Picasso.with(getActivity())
			.load(imgurl)
			.transform(ImageRoundedTransformation.getTransformationOval(0f, 0))
			.into(iv);
		}else{
			// 无头像时显示姓名末尾几个字
			String text = user.getUsername();
			// Name lengths of 2 show the whole name, 3 or 4 the last two characters, and 5 the
			// last three. For example, "ABCD" shows "CD". Any other length leaves the text as it
			// was.
			if(text.length()==2){
				names.setText(text);
			}else if(text.length()==3){
				names.setText(text.substring(text.length()-2, text.length()));
			}else if(text.length()==4){
				names.setText(text.substring(text.length()-2, text.length()));
			}else if(text.length()==5){
				names.setText(text.substring(text.length()-3, text.length()));
			}
		}
	

		button.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		aboutweLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		feedbackShare.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		leaderLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.myinfo_layout:
			i = new Intent(getActivity(), SettingPersonalInfo.class);
			startActivity(i);
			break;

		
		case R.id.remind_layout:
			Intent intt = new Intent(getActivity(), WorkattenceCall.class);
			// The receiving screens read the extra under the key "falg", spelled as written here.
			intt.putExtra("falg", 1);
			startActivity(intt);
			break;

		case R.id.leader_layout:
			Intent it = new Intent(getActivity(), SetSupervisor.class);
			it.putExtra("falg", 1);
			startActivity(it);
			break;
		case R.id.aboutwe_layout:
			Intent intents = new Intent(getActivity(), About.class);
			startActivity(intents);
			break;
		case R.id.feedback_layout:
			Intent ins = new Intent(getActivity(), OpinionFeedback.class);
			startActivity(ins);
			break;
		case R.id.share_layout:
			Intent inte = new Intent(getActivity(), ShareApp.class);
			startActivity(inte);
			break;

		case R.id.my_button_out:
			new DialogQuit(getActivity()).safeDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs initView again so changes made on the settings screens show when returning. All views
	 * and listeners are looked up and set again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initView();
	}

}
