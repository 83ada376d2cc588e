package cn.brivevan.outside.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.ui.Login;
import cn.brivevan.outside.ui.R;

import com.easemob.EMCallBack;

/**
 * 退出登录：底部弹出确认框，确认后退出环信、删除本地登录用户并回到登录页
 *
 */
public class DialogQuit {

	private Context context;

	public DialogQuit(Context context) {
		this.context = context;
	}

	public void safeDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The view is inflated with a null root, so the layout's root size is ignored; setLayout
		// below sets the size instead.
		View view = LayoutInflater.from(context).inflate(R.layout.logout_actionsheet, null);
		TextView text = (TextView) view.findViewById(R.id.tv_text);
		text.setText(R.string.app_quit_msg);
		view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before quit() finishes the activity, so its window does
				// not outlive the activity.
				dialog.dismiss();
				quit();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The dialog fills the width and sits at the bottom like an action sheet.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private void quit() {
		// 退出环信，结果不影响退出登录
		CmspApplication.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
		// 删除本地保存的登录用户，下次启动进入登录页
		Login.clearUserInfo();
		Intent intent = new Intent(context, Login.class);
		// Empty "username" and "ps" extras are passed to Login.
		intent.putExtra("username", "");
		intent.putExtra("ps", "");
		// NEW_TASK is required when context is not an Activity. CLEAR_TOP drops any activities
		// above an existing Login.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		// Only an Activity can be finished; other contexts are left alone.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
