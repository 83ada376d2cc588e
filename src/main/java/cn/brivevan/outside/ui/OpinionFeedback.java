/*
 * Collects a free-text feedback message and posts it to the feedback endpoint. The text box serves
 * as its own hint: the focus listener clears the placeholder text on first focus and puts it back
 * when the box is left empty, and the focus field records which of the two states the box is in.
 * On save, the trimmed text is rejected if it is blank or still the placeholder. Otherwise, after
 * a connectivity check, it is posted under the CONTENT parameter, and the JSON reply decides
 * between a success dialog and an error toast.
 */
package cn.brivevan.outside.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionFeedback extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	
	@InjectView(id = R.id.opinion_feedback_back)
	ImageView opinion_feedback_back;
	@InjectView(id = R.id.opinion_feedback_save)
	Button opinion_feedback_save;
	@InjectView(id = R.id.opinion_feedback_yjfk)
	EditText opinion_feedback_yjfk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_feedback);
		opinion_feedback_back.setOnClickListener(this);
		opinion_feedback_save.setOnClickListener(this);
		opinion_feedback_yjfk.setOnFocusChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_feedback_back:
			finish();
			break;
		case R.id.opinion_feedback_save:
			String content = opinion_feedback_yjfk.getText().toString().trim();
			// The placeholder string counts as empty input, because the box shows it whenever the
			// user has typed nothing.
			if("意见反馈".equals(content) || "".equals(content)) {
				Toast.makeText(this, "请填写反馈意见！", Toast.LENGTH_SHORT).show();
			} else {
				DhNet net = new DhNet(AppUtils.getUrl("opinion_feedback_client_insert"));
				net.addParam("CONTENT", content);

				// This check runs after the request object is built, but returning here means no
				// request is sent.
				if (!AppUtils.checkNetWorkStatus(this)) {
					Toast.makeText(this, "网络不可用！", Toast.LENGTH_SHORT).show();
					return;
				}
				NetTask netTask = new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						try {
							JSONObject dataJson = new JSONObject(response.plain());
							// A reply without a success or msg key throws JSONException and ends
							// in the generic failure toast below.
							if (dataJson.getBoolean("success")) {
								new AlertDialog.Builder(OpinionFeedback.this).setTitle("提示")
										.setMessage("信息提交成功，您需要...?")
										.setPositiveButton("继续添加", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Starting a new instance and finishing this one
												// gives the user a fresh form with the placeholder
												// restored.
												startActivity(new Intent(OpinionFeedback.this, OpinionFeedback.class));
												finish();
											}
										}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();																
											}
										}).show();
							} else {
								Toast.makeText(OpinionFeedback.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OpinionFeedback.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
					}
				};
				net.doPostInDialog(netTask);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds 0 while the placeholder is showing and 1 once it has been cleared for typing.
	 */
	private int focus = 0;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		switch (v.getId()) {
		case R.id.opinion_feedback_yjfk:
			// Example: the first focus with focus at 0 empties the box and sets 1. Leaving the box
			// blank then restores the placeholder and sets 0, so the next focus clears it again.
			// Typed text is never cleared, because losing focus with text present keeps focus at
			// 1.
			if(hasFocus && focus == 0) {
				opinion_feedback_yjfk.setText("");
				focus = 1;
			} else {
				if(opinion_feedback_yjfk.getText().toString().trim().equals("")) {
					opinion_feedback_yjfk.setText("意见反馈");
					focus = 0;
				}
			}
			break;

		default:
			break;
		}
	}

}
