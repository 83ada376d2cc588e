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
	public View shareLayout;
	public View remindLayout;
	public View infoLayout;
	public View leaderLayout;
	View rootView;
	public Button logoutButton;
	public TextView name;
	public TextView dept;
	public TextView job;
	public TextView phone;
	public ImageView iv;
	private TextView avatarName;

 DhDB db  = IocContainer.getShare().get(DhDB.class);
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.aboutmy, container, false);
		initView();
		return rootView;
	}

	public void initView() {
		logoutButton = (Button) rootView.findViewById(R.id.my_button_out);
		avatarName = (TextView) rootView.findViewById(R.id.txt_name);
		infoLayout = rootView.findViewById(R.id.myinfo_layout);
		aboutweLayout = rootView.findViewById(R.id.aboutwe_layout);
		feedbackLayout = rootView.findViewById(R.id.feedback_layout);
		shareLayout = rootView.findViewById(R.id.share_layout);
		remindLayout = rootView.findViewById(R.id.remind_layout);
		leaderLayout = rootView.findViewById(R.id.leader_layout);

		iv = (ImageView) rootView.findViewById(R.id.my_iv);
		name = (TextView) rootView.findViewById(R.id.my_name);
		phone = (TextView) rootView.findViewById(R.id.my_phone);
		dept = (TextView) rootView.findViewById(R.id.my_dept);
		job = (TextView) rootView.findViewById(R.id.my_job);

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
			avatarName.setText("");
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
				avatarName.setText(text);
			}else if(text.length()==3){
				avatarName.setText(text.substring(text.length()-2, text.length()));
			}else if(text.length()==4){
				avatarName.setText(text.substring(text.length()-2, text.length()));
			}else if(text.length()==5){
				avatarName.setText(text.substring(text.length()-3, text.length()));
			}
		}
	

		logoutButton.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		aboutweLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		leaderLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.myinfo_layout:
			intent = new Intent(getActivity(), SettingPersonalInfo.class);
			startActivity(intent);
			break;

		
		case R.id.remind_layout:
			Intent remindIntent = new Intent(getActivity(), WorkattenceCall.class);
			// The receiving screens read the extra under the key "falg", spelled as written here.
			remindIntent.putExtra("falg", 1);
			startActivity(remindIntent);
			break;

		case R.id.leader_layout:
			Intent supervisorIntent = new Intent(getActivity(), SetSupervisor.class);
			supervisorIntent.putExtra("falg", 1);
			startActivity(supervisorIntent);
			break;
		case R.id.aboutwe_layout:
			Intent aboutIntent = new Intent(getActivity(), About.class);
			startActivity(aboutIntent);
			break;
		case R.id.feedback_layout:
			Intent feedbackIntent = new Intent(getActivity(), OpinionFeedback.class);
			startActivity(feedbackIntent);
			break;
		case R.id.share_layout:
			Intent shareIntent = new Intent(getActivity(), ShareApp.class);
			startActivity(shareIntent);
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
