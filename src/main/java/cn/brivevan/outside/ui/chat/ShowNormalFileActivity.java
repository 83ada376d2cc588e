/*
 * Downloads a non-image chat attachment, described by the FileMessageBody in extra "msgbody", to
 * its local path while updating a progress bar. On success it opens the file and closes the
 * screen. On error it deletes any partial file, shows a toast and closes. Each download callback
 * posts its work through runOnUiThread, because views and toasts must be updated on the main
 * thread.
 */
package cn.brivevan.outside.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.brivevan.outside.ui.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.likebamboo.imagechooser.ui.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载非图片文件
 * 
 */
public class ShowNormalFileActivity extends BaseActivity {

	private ProgressBar progressBar;
	/**
	 * The download's local target, opened in onSuccess and removed in onError.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// 接收参数
		FileMessageBody messageBody = getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());

		Map<String, String> headers = new HashMap<String, String>();
		// The share-secret header is sent only when the message carries a non-empty secret;
		// otherwise the request goes out with no extra headers.
		if (!TextUtils.isEmpty(messageBody.getSecret())) {
			headers.put("share-secret", messageBody.getSecret());
		}

		final EMCallBack callback = new EMCallBack() {
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}

			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}

			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Only an existing regular file is deleted, so a failure before any bytes
						// are written does nothing here.
						if (file != null && file.exists() && file.isFile())
							file.delete();
						String failedTip = getResources().getString(R.string.Failed_to_download_file);
						// The error text from the server is appended to the message.
						Toast.makeText(ShowNormalFileActivity.this, failedTip + message, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		};

		// The download starts here and onCreate returns at once; the callback above handles every
		// later step, including closing the activity.
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), headers, callback);
	}

}
