/*
 * Builds and submits a field report made of a title, body text, the current location from the
 * Baidu location client, up to 8 photos and any number of text-file attachments. onCreate asks the
 * server for the default recipient (isSet), starts location updates (loadData, then loadLocation)
 * and binds the photo grid and the attachment row layout. photoUrls and photoThumbnails are
 * parallel lists shown by ImageEditAdapter, and filePaths parallels the child rows of fileLayout;
 * every add and delete touches both members of a pair at the same index. toSubmit validates, then
 * a worker thread builds the form fields and the FormFile list and posts them, and myHandler
 * reports the outcome back on the main thread through what 1 or 0.
 */
package cn.brivevan.outside.ui.xxsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.adapter.ImageEditAdapter;
import cn.brivevan.outside.bean.Code;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.common.ShowLocation;
import cn.brivevan.outside.ui.common.fullShowImage;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.BaiduUtil;
import cn.brivevan.outside.util.FormFile;
import cn.brivevan.outside.util.ImageUtils;
import cn.brivevan.outside.util.SocketHttpRequester;
import cn.brivevan.outside.view.CustomMultiChoiceDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCollect extends BaseActivity {

	/**
	 * Marks results from the file chooser so onActivityResult can tell them apart from request
	 * codes 0 and 1.
	 */
	private static final int REQUEST_CODE = 6384;
	@InjectView(id = R.id.item_info_collect_title)
	TextView collect_title;
	@InjectView(id = R.id.collect_send)
	TextView collect_send;
	@InjectView(id = R.id.collect_id)
	TextView collect_id;
	@InjectView(id = R.id.collect_title)
	EditText title;
	@InjectView(id = R.id.collect_content)
	EditText content;
	@InjectView(id = R.id.collect_location, click = "showLocation")
	TextView location;
	@InjectView(id = R.id.collect_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.collect_photo, click = "toPhoto")
	View photoBtn;
	@InjectView(id = R.id.collect_file, click = "showChooser")
	View fileBtn;
	@InjectView(id = R.id.collect_submit, click = "toSubmit")
	View submitBtn;
	@InjectView(id = R.id.collect_history, click = "toHistory")
	View historyBtn;
	List<Code> list = new ArrayList<Code>();
	boolean[] booleans;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	/**
	 * Both coordinates stay 0.0 until myListener receives a fix; showLocation checks them with
	 * BaiduUtil.isValid, and toSubmit sends them as text.
	 */
	private double latitude;
	private double longitude;

	SharedPreferences mySharedPreferences;
	@InjectView(id = R.id.collect_imgs, itemClick = "editImg")
	GridView imgGrid;
	CustomMultiChoiceDialog multiChoiceDialog;
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
	ImageEditAdapter imageAdapter;
	/**
	 * Form fields for the upload; the worker thread in toSubmit fills them and overwrites the same
	 * keys on every submission.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Camera target file, created by toPhoto and read back when request code 1 returns.
	 */
	File photofile = null;
	ArrayList<String> photoUrls = new ArrayList<String>();
	List<Bitmap> photoThumbnails = new ArrayList<Bitmap>();
	List<String> filePaths = new ArrayList<String>();
	@InjectView(id = R.id.collect_files)
	LinearLayout fileLayout;
	LinearLayout.LayoutParams fileParams = null;
	/**
	 * Every attachment row shares this listener. It finds the tapped row's position by scanning
	 * fileLayout's children and removes that same position from filePaths, so the two stay
	 * aligned. For example, with rows a, b, c, tapping b gives index 1 and removes the path at
	 * index 1.
	 */
	View.OnClickListener fileOnClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(final View view) {
			
			new AlertDialog.Builder(InfoCollect.this).setTitle("删除文件？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int index = 0;
					for(int i=0; i<fileLayout.getChildCount(); i++){
						if(fileLayout.getChildAt(i).equals(view)){
							index = i;
							break;
						}
					}
					fileLayout.removeView(view);
					filePaths.remove(index);					
					dialog.dismiss();
				} 
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_collect);
		// The camera's file is kept across a recreation of this screen while the camera is open.
		if (savedInstanceState != null) {
			photofile = (File) savedInstanceState.getSerializable("photofile");
		}
		collect_title.setText(getIntent().getStringExtra("title"));
		// isSet and loadData both start asynchronous work, so the recipient and the address are
		// filled in later by their callbacks, not here.
		isSet();
		loadData();
		initViews();
	}

	private void initViews() {
		// The refresh button asks for a new fix only when the network check passes and the
		// location client exists.
		findViewById(R.id.agintv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AppUtils.checkNetWorkStatus(InfoCollect.this)) {
					dialoger.showToastLong(
						InfoCollect.this,
						getResources().getString(R.string.app_network_bad));
				} else if (mLocationClient != null) {
					mLocationClient.requestLocation();
					// The toast only confirms that a new fix was requested; the address updates
					// when myListener receives it.
					Toast.makeText(InfoCollect.this, "定位地址刷新成功！", Toast.LENGTH_LONG).show();
				}
			}
		});

		// The adapter is given the same list objects, so adding to photoUrls and photoThumbnails
		// and then calling notifyDataSetChanged is enough to update the grid.
		imageAdapter = new ImageEditAdapter(this, photoUrls, photoThumbnails);
		imgGrid.setAdapter(imageAdapter);
		
		fileParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置边距
		fileParams.setMargins(5, 5, 5, 5);
	}

	private void checkNet() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this,
					getResources().getString(R.string.app_network_bad));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results reach this switch; result code 500 is handled separately below.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			// Results for request code 0 carry a "selectedImages" list. Each path is appended and
			// decoded into a 100 by 100 thumbnail, and OPTIONS_RECYCLE_INPUT lets ThumbnailUtils
			// recycle the intermediate bitmap.
			case 0:
				ArrayList<String> selectImages = data.getStringArrayListExtra("selectedImages");
				for (String imagePath : selectImages) {
					this.photoUrls.add(imagePath);
					Bitmap bitmap = ImageUtils.readBitMap(imagePath, 100.0F, 100.0F);
					Bitmap bitmapShow = ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					this.photoThumbnails.add(bitmapShow);
				}
				this.imageAdapter.notifyDataSetChanged();
				break;
			// Camera result: the captured file is decoded and re-saved to the cache, and that
			// cache path is what gets uploaded; the 80 by 100 thumbnail is added at the same
			// index.
			case 1:
				Bitmap bitmapPhoto = ImageUtils.readBitMap(this.photofile.getPath(), 320.0F, 600.0F);
				String uploadPhotoPath = ImageUtils.saveBitMapToCache(bitmapPhoto);
				this.photoUrls.add(uploadPhotoPath);
				Bitmap bitmapShow = ThumbnailUtils.extractThumbnail(bitmapPhoto, 80, 100);
				this.photoThumbnails.add(bitmapShow);
				this.imageAdapter.notifyDataSetChanged();
				break;
			// File chooser result: FileUtils resolves the URI to a path for the upload and a name
			// for the visible row, and the row gets the shared delete listener.
			case REQUEST_CODE:
				if (data != null) {
					Uri uri = data.getData();

					try {
						String path = FileUtils.getPath(this, uri);
						
						TextView tv = new TextView(this);
						tv.setLayoutParams(fileParams);
						tv.setTextAppearance(this, R.style.text_15_bule);
						tv.setText(FileUtils.getFile(this, uri).getName());
						tv.setOnClickListener(fileOnClickListener);
						
						filePaths.add(path);
						fileLayout.addView(tv);
						
					}
					catch (Exception e) {
						// A failed path lookup adds neither a path nor a row, so filePaths keeps
						// matching the rows of fileLayout.
						dialoger.showToastLong(this, "选择文件失败");
						Log.e("FileSelectorTestActivity", "File select error",
								e);
					}
				}
				break;
			}
		}
		    // Result code 500 comes back from the full-screen viewer opened by editImg; its
		    // "index" extra names the photo to drop from both parallel lists. For example, "2"
		    // removes the third path and the third thumbnail.
		    if(resultCode==500){
		    	String indexStr = data.getExtras().getString("index");
		    	int index = Integer.parseInt(indexStr);
		    	this.photoUrls.remove(index);
				this.photoThumbnails.remove(index);
				this.imageAdapter.notifyDataSetChanged();
		    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Storing the camera file here lets request code 1 still find it if the screen is
		// recreated while the camera is open.
		outState.putSerializable("photofile", photofile);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Stopping the client ends location callbacks, which would otherwise keep writing to this
		// screen's views.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	private void loadData() {

		loadLocation();

	}

	// 定位
	public LocationClient mLocationClient = null;

	/**
	 * Each fix overwrites latitude and longitude before the address is chosen, so showLocation and
	 * toSubmit always use the latest coordinates.
	 */
	public BDLocationListener myListener = new BDLocationListener() {

		public void onReceiveLocation(BDLocation bdLocation) {

			String address = bdLocation.getAddrStr();
			latitude = bdLocation.getLatitude();
			longitude = bdLocation.getLongitude();

			// Some fixes come back with no address, or with the literal text "null". In that case
			// the coordinates are reverse geocoded instead, and the error text is shown as a toast if
			// that lookup fails.
			if (address == null || address.equals("null")) {
				BaiduUtil.getAddress(latitude + "", longitude + "",
						new BaiduUtil.INetAddress() {

							@Override
							public void ok(String address) {
								location.setText(address);
							}

							@Override
							public void err(String err) {
								dialoger.showToastLong(InfoCollect.this, err);
							}
						});
			} else {
				location.setText(address);
			}
		};

	};

	private void loadLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// Asks for bd09ll coordinates with an address, GPS enabled and high-accuracy mode; start()
		// begins delivering fixes to myListener.
		LocationClientOption mLocationClientOption = new LocationClientOption();
		mLocationClientOption.setCoorType("bd09ll");
		mLocationClientOption.setIsNeedAddress(true);
		mLocationClientOption.setOpenGps(true);
		mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(mLocationClientOption);
		mLocationClient.start();

	}

	public void toBack() {
		finish();
	}

	public void toHistory() {
		Intent intent = new Intent(this, InfoList.class);
		startActivity(intent);
	}

	public void toPhoto() {
		int size = this.photoUrls.size();
		// Caps photos at 8 and passes on how many remain; for example, with 3 photos already
		// added, 5 more are allowed.
		if (size >= 8) {
			this.dialoger.showToastLong(this, "你最多可上传8张照片");
		} else {
			// A timestamped temp file in the cache directory; a successful submit deletes the
			// whole cache directory, which removes these files as well.
			this.photofile = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".temp");
			ImageUtils.getPhoto(this, 1, 0, this.photofile, 8 - size);
		}
	}

	public void showChooser() {
		// Asks any app for an openable text file; the result returns under REQUEST_CODE, and if no
		// app can handle the request only a stack trace is printed.
		Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.setType("text/*");
		target.addCategory(Intent.CATEGORY_OPENABLE);
		Intent chooserIntent = Intent.createChooser(target, "选择文件");
		try {
			startActivityForResult(chooserIntent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showLocation() {
		// Both coordinates must be valid before the map screen opens; otherwise a short toast is
		// shown.
		if (BaiduUtil.isValid(latitude) && BaiduUtil.isValid(longitude)) {
			Intent intent = new Intent(this, ShowLocation.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
		} else {
			this.dialoger.showToastShort(this, "未获取有效经纬度信息");
		}
	}

	ProgressDialog progressDialog = null;
	/**
	 * Runs on the main thread, so the worker thread reports through here instead of touching the
	 * UI itself. A value of 1 closes the dialog, clears the cache directory of temp and re-saved
	 * photos, finishes and opens InfoList; a value of 0 only closes the dialog, so the form is
	 * kept and can be sent again.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				progressDialog.setProgress(100);
				progressDialog.cancel();
				dialoger.showToastLong(InfoCollect.this, "提交成功");
				FileUtil.deleteDir(FileUtil.getCacheDir());
				finish();
				Intent intent = new Intent(InfoCollect.this, InfoList.class);
				startActivity(intent);
				break;
			case 0:
				progressDialog.cancel();
				dialoger.showToastLong(InfoCollect.this, "提交失败");
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void toSubmit() {

		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this,
					getResources().getString(R.string.app_network_bad));
			return;
		}
		if (!checkValue()) {
			return;
		}

		// The dialog cannot be cancelled by the user and is passed to SocketHttpRequester.post
		// together with the upload; myHandler dismisses it in both outcomes.
		progressDialog = new ProgressDialog(InfoCollect.this);
		progressDialog.setTitle("正在上传！");
		progressDialog.setMessage("请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				// The sender is the newest SysUsers row by createtime.
				SysUsers user = db.queryFrist(SysUsers.class,
						" 1 = 1 order by createtime desc ");
				map.put("SENDNAME", collect_send.getText().toString());
				// The recipient id goes through Integer.parseInt and back to text, so "007" is
				// sent as "7".
				map.put("SENDID",
						Integer.parseInt(collect_id.getText().toString()) + "");
				map.put("TITLE", title.getText().toString());
				map.put("CONTENT", content.getText().toString());
				map.put("LOCATION", location.getText().toString());
				map.put("LATITUDE", String.valueOf(latitude));
				map.put("LONGITUDE", String.valueOf(longitude));
				map.put("CREATEUSERNAME", user.getUsername());
				map.put("CREATEUSER", user.getUserid().toString());
				// Photos are added to fileList before attachments, so imgSize gives the number of
				// leading entries that are images.
				map.put("imgSize", photoUrls.size()+"");
				List<FormFile> fileList = new ArrayList<FormFile>();
				FormFile formfile = null;
				
				// Each photo keeps its base name with a .jpg extension; for example, "abc.png" is
				// sent as "abc.jpg".
				for (int i = 0; i < photoUrls.size(); i++) {
					File photofile = new File(photoUrls.get(i));
					if (photofile != null) {
						String filename = photofile.getName();
						formfile = new FormFile(filename.substring(0,
								filename.lastIndexOf("."))
								+ ".jpg", photofile, "file", null);
						fileList.add(formfile);
					}
				}
				// Attachments are passed "fileName" in the place where photos pass their real
				// name. The real names travel instead in the fileNames field, comma-joined; for
				// example, a.txt and b.txt give "a.txt,b.txt".
				StringBuilder fileNames = new StringBuilder();
				File f = null;
				for(int i=0; i<filePaths.size(); i++){
					f = new File(filePaths.get(i));
					formfile = new FormFile("fileName", f, "file", null);
					fileList.add(formfile);
					if(i==0){
						fileNames.append(f.getName());
					}else{
						fileNames.append(","+f.getName());
					}
				}
				map.put("fileNames", fileNames.toString());
				try {
					FormFile[] files = new FormFile[fileList.size()];
					// A false return and a thrown exception both lead to message 0, so every
					// attempt ends by dismissing the dialog.
					boolean sent = SocketHttpRequester.post(
							AppUtils.getUrl("collect_add"), map,
							fileList.toArray(files), progressDialog);
					if (sent) {
						Message message = new Message();
						message.what = 1;
						myHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 0;
						myHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 0;
					myHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private boolean checkValue() {

		// Requires a title, and a recipient other than the text "请选择对象"; each failure shows its
		// own toast and returns false.
		if (TextUtils.isEmpty(title.getText())) {
			dialoger.showToastLong(this, "标题不能为空！");
		} else if (collect_send.getText().toString().equals("请选择对象")) {
			dialoger.showToastLong(this, "抄送人不能为空");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Fetches the users for the current company, department and role, and adds one Code per entry
	 * to list, marked selected when its NAME matches the recipient text shown. booleans is then
	 * sized to match list.
	 */
	private void loadSpinner() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this,
					getResources().getString(R.string.app_network_bad));
		} else {
			DhNet net = new DhNet(
					AppUtils.getUrl("loginuser_client_getAllUser"));
			SysUsers user = db.queryFrist(SysUsers.class,
					" 1 = 1 order by createtime desc ");
			net.addParam("COMPANYID", user.getCompanyId());
			net.addParam("DEPTID", user.getDeptId());
			net.addParam("ROLEID", user.getRoleid());
			net.addParam("id", user.getUserid());
			net.doGetInDialog(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {

					try {
						JSONArray array = new JSONArray(response.plain());
						String collect_name = collect_send.getText()
								.toString();
						for (int i = 0; i < array.length(); i++) {
							int id = ((JSONObject) array.get(i)).getInt("ID");
							String name = ((JSONObject) array.get(i))
									.getString("NAME");
							if (name.equals(collect_name)) {
								list.add(new Code(id, name, true));
							} else {
								list.add(new Code(id, name, false));
							}
						}
						booleans = new boolean[list.size()];
					} catch (JSONException e) {
						dialoger.showToastLong(InfoCollect.this, "获取人员失败");
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Opens the tapped photo full screen with its path, its position as text and edit enabled; a
	 * delete there returns result code 500 with that position.
	 */
	public void editImg(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, fullShowImage.class);
		intent.putExtra("imgUrl", this.photoUrls.get(position));
		intent.putExtra("index", position + "");
		intent.putExtra("edit", "true");
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Posts the current user's id and company to look up a recipient. Each returned row overwrites
	 * the recipient name and id, so the last row wins; an empty array or a JSON error leaves both
	 * fields unchanged.
	 */
	public void isSet() {
		DhNet net = new DhNet(AppUtils.getUrl("set_supervisor_Supervisor"));
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("CREATEUSER", user.getUserid());
		net.addParam("COMPANYID", user.getCompanyId());
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONArray dataJson = new JSONArray(response.plain());
					if(dataJson.length() != 0){
						for (int i = 0; i < dataJson.length(); i++) {
							JSONObject data = dataJson.getJSONObject(i);
							collect_send.setText(data.getString("SUPERVISORNAME"));
							collect_id.setText(data.getString("SUPERVISORID"));
						}
						return;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		net.doPostInDialog(netTask);
	}
}
