/*
 * Shows an update dialog whose JSON message supplies the download link, the description and a type
 * that controls whether the user may back out of it. A single button starts or stops an AsyncTask
 * that streams the package to external storage, sending progress to the UI thread through a
 * Handler. A finished download opens the system package installer and closes the host activity. A
 * failed download deletes the partial file, shows a toast and closes the dialog. The stopped flag
 * is shared between the UI thread and the download loop.
 */
package cn.brivevan.outside.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadDialog extends BaseDialog {

	private UpdateTask update;
	private ProgressBar mPbProgress;
	private boolean stopped;
	private long mBitFileSize;
	private File mRootDir;
	private String downUrl;
	private int percent = 0;
	private TextView tv;
	private String type;
	private String msg;
	private String mTitle;

	/**
	 * Runs on the UI thread, so the download loop only writes percent and posts code 123 here. The
	 * dialog closes as soon as the bar reaches 100.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 123) {
				// Values above 100 are ignored rather than clamped.
				if (percent <= 100) {
					mPbProgress.setProgress(percent);
					if(percent==100){
						cancel();
					}
				}
			}

		}
	};

	public AppDownloadDialog(Context context,String msg,String mTitle) {
		super(context);
		this.msg = msg;
		this.mTitle = mTitle;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.app_update_dialog,
				null);
		setContentView(view);
		mRootDir = Environment.getExternalStorageDirectory();
		mPbProgress = (ProgressBar) findViewById(R.id.app_download_id_progressbar);
		tv = (TextView) findViewById(R.id.app_update_id_desc);
		
		// Must run after tv is bound, because it writes the description into it, and before the
		// buttons are used, because it sets downUrl.
		parsData(msg);
		
		findViewById(R.id.app_update_id_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stop();
						cancel();
					}
				});

		final TextView mUpdateText = (TextView) findViewById(R.id.app_update_id_update);
		mUpdateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starts a new task when none exists or the last one was stopped, so resuming
				// downloads again from the first byte into a truncated file. Otherwise the running
				// task is stopped.
				if (update == null || stopped) {
					update = new UpdateTask();
					update.execute();
					mUpdateText.setText("暂停");
				} else {
					stop();
					mUpdateText.setText("继续");
				}

			}
		});
		
		final TextView mTitleText = (TextView) findViewById(R.id.app_update_id_title);
		mTitleText.setText("版本升级 " + mTitle);
	}

	/**
	 * cancel(true) interrupts the task and routes it to onCancelled instead of onPostExecute. The
	 * flag also makes the read loop exit at its next check.
	 */
	private void stop() {
		if (update != null&&update.getStatus() == AsyncTask.Status.RUNNING) {
			update.cancel(true);
		}
		stopped = true;
	}

	class UpdateTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the flag before doInBackground runs, so a restarted task does not break out
			// on its first chunk.
			AppDownloadDialog.this.stopped = false;
		}

		@Override
		protected void onCancelled() {
			// Removes the partial file left by an interrupted download.
			deleteDownloadFile();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return doDownloadFile(downUrl);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is always one of the Integer codes returned by doDownloadFile.
			int mCode = (Integer) result;
			if (mCode == 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(mRootDir, "zx_outside_app.apk")),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			} else {
				deleteDownloadFile();
				if (mCode == -1) {
					Toast.makeText(mContext, "升级下载失败: 检测不到SD卡!", Toast.LENGTH_SHORT)
					.show();
				} else if (mCode == -3){
					Toast.makeText(mContext, "下载链接异常，请重试!", Toast.LENGTH_SHORT)
					.show();
				} else {
					Toast.makeText(mContext, "升级下载失败: 请检查网络!", Toast.LENGTH_SHORT)
					.show();
				}
				dismiss();
			}
			super.onPostExecute(result);
		}
	}

	protected void deleteDownloadFile() {
		File mFile = new File(mRootDir, "zx_outside_app.apk");
		if (mFile.exists()) {
			mFile.delete();
		}
	}

	/**
	 * Returns 0 when the file is written, -1 with no SD card, -3 for a body under 1 MiB, and -2
	 * for a missing stream or any exception.
	 */
	protected Integer doDownloadFile(String aUrl) {
		try {
			if (!AppUtils.hasSDCard()) {
				return new Integer(-1);
			}

			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(aUrl);
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			HttpEntity mHttpEntity = mHttpResponse.getEntity();
			InputStream mInputStream = mHttpEntity.getContent();
			mBitFileSize = mHttpEntity.getContentLength();
			// getContentLength is negative when the length is unknown, so such responses also end
			// here with -3 before the null check.
			if (mBitFileSize < 1024 * 1024) {
				return new Integer(-3);
			}
			
			if (mInputStream == null||mBitFileSize<=0) {
				return new Integer(-2);
			}

			// Locale.US makes the formatted fraction use '.', which Float.parseFloat needs.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			nf.setMaximumFractionDigits(2);

			File mFile = new File(mRootDir, "zx_outside_app.apk");
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			FileOutputStream mFileOutputStream = new FileOutputStream(mFile);

			long mBitDownloadSize = 0;
			int mBufferLength = 0;
			byte[] mBuffer = new byte[1024];
			while ((mBufferLength = mInputStream.read(mBuffer)) > 0) {
				mFileOutputStream.write(mBuffer, 0, mBufferLength);
				mBitDownloadSize += mBufferLength;

				// The fraction is rounded to two digits and then scaled. For example, 3,567,000 of
				// 10,000,000 bytes gives 0.3567, formatted as "0.36", which yields 36.
				int download = (int) (Float.parseFloat(nf.format(mBitDownloadSize
						* 1.0d / mBitFileSize)) * 100);
				// Posts only when progress has advanced by at least two points, to keep messages
				// to the UI thread few.
				if (download - percent >= 2) {
					percent = download;
					handler.sendEmptyMessage(123);
				}
				
				if(stopped){
					break;
				}
			}

			if (mFileOutputStream != null) {
				mFileOutputStream.flush();
				mFileOutputStream.close();
			}
			return new Integer(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Integer(-2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only type "0" stops the download on a key press, while the key itself is still handled
		// by the superclass.
		if("0".equals(type)){
			stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void parsData(String msg) {
		try {
			JSONObject jsonObject = new JSONObject(msg);
			downUrl = jsonObject.optString("downurl");
			type = jsonObject.optString("type");
			
			// Type "1" hides the cancel button and its divider and blocks back-key dismissal,
			// leaving only the update button.
			if("1".equals(type)){
				findViewById(R.id.app_update_id_cancel).setVisibility(View.GONE);
				findViewById(R.id.app_update_id_line).setVisibility(View.GONE);
				setCancelable(false);
			}
			
			String content = jsonObject.optString("detail");
			tv.setText(Html.fromHtml(content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
