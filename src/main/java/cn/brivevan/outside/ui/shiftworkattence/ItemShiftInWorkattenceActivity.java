/*
 * Submits an attendance record with one photo. Location, address and upload way arrive as intent
 * extras; the user takes a photo, can open it full screen and delete it, adds a remark, then
 * submits. Photos live in two index-aligned lists, cached paths for upload and thumbnails for the
 * grid. Submission runs on a background thread that builds form fields from the newest stored user
 * and the extras, posts them with the photo files, and reports through myHandler, which on success
 * clears the cache and opens the list screen.
 */
package cn.brivevan.outside.ui.shiftworkattence;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.adapter.ImageEditAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.common.fullShowImage;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.FormFile;
import cn.brivevan.outside.util.ImageUtils;
import cn.brivevan.outside.util.SocketHttpRequester;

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
import net.duohuo.dhroid.util.FileUtil;

public class ItemShiftInWorkattenceActivity extends BaseActivity{
	@InjectView(id = R.id.inworkattence_back,click = "toBack")
	private View back;
	@InjectView(id = R.id.inworkattence_remark)
	private TextView remark;
	@InjectView(id = R.id.inworkattence_place)
	private TextView place;
	@InjectView(id = R.id.inworkattence_submit,click="toSubmit")
	private Button subut;
	@InjectView(id = R.id.photo_inworkattence)
	private Button photoplace;
	@InjectView(id = R.id.photo_button,click="toPhoto")
	private ImageView photoBut;
	@InjectView(id=R.id.photo_inworkattence,itemClick="editImg")
	GridView imgGrid;
	ImageEditAdapter imageAdapter;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	
	private double latitude,longitude;
	private String address,uploadway;
	
	File photofile = null;
	/**
	 * photoUrls holds cached file paths to upload and photoThumbnails the bitmaps shown in the
	 * grid; every add and remove touches both at the same index, and the grid adapter is built
	 * with these two lists and refreshed with notifyDataSetChanged.
	 */
	ArrayList<String> photoUrls = new ArrayList<String>();
	List<Bitmap> photoThumbnails = new ArrayList<Bitmap>();
	LinearLayout.LayoutParams fileParams = null;
	Map<String, String> map = new HashMap<String, String>();
	ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inworkattece_activity);
		// The camera's file is kept across a recreation of this screen while the camera is open.
		if (savedInstanceState != null) {
			photofile = (File) savedInstanceState.getSerializable("photofile");
		}
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The launching screen must supply "lat", "log", "address" and "uploadway"; they are sent
		// as LATITUDE, LONGITUDE, POSITION and UPLOADWAY, and address is also shown on screen.
		latitude = bundle.getDouble("lat");
		longitude = bundle.getDouble("log");
		address = bundle.getString("address");
		uploadway = bundle.getString("uploadway");
		place.setText(address);
		
		imageAdapter  = new ImageEditAdapter(this,photoUrls,photoThumbnails);
        imgGrid.setAdapter(imageAdapter);
        // 创建一个LinearLayout.LayoutParams布局参数对象 
        fileParams = new LinearLayout.LayoutParams( 
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT); 
        fileParams.setMargins(5, 5, 5, 5);
	}
	
	//返回按钮操作
	public void toBack(){
		this.finish();
	}
	
	//拍照控件操作
	public void toPhoto(){
		int nowpic = photoUrls.size();
		// One photo at most: with one already taken, the toast shows and the camera is not opened.
		if(nowpic >= 1){
			dialoger.showToastLong(ItemShiftInWorkattenceActivity.this, "只需拍一张照片哦");
		}else{
			// A fresh timestamp-named file in the cache directory; onActivityResult reads it back
			// when request code 1 returns RESULT_OK.
			photofile = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".temp");
	    	ImageUtils.getPhotos(ItemShiftInWorkattenceActivity.this, 1, 0, photofile, 1);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photofile", photofile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				/**
				 * 读取拍摄的照片保存到缓存，并生成缩略图
				 */
				Bitmap bitmapPhoto = ImageUtils.readBitMap(photofile.getPath(), 120, 380);
				String uploadPhotoPath = ImageUtils.saveBitMapToCache(bitmapPhoto);
				photoUrls.add(uploadPhotoPath);
				Bitmap bitmapShow = ThumbnailUtils.extractThumbnail(bitmapPhoto, 80, 100);
				photoThumbnails.add(bitmapShow);
				imageAdapter.notifyDataSetChanged();
				break;
			}
		}
		// Checked apart from RESULT_OK and for any request code: a 500 result carries an "index"
		// string like the one editImg sends, so it is parsed back and that entry is dropped from
		// both lists.
		if(resultCode == 500){
			Bundle bundle = data.getExtras();
			String indexStr = bundle.getString("index");
			int index = Integer.parseInt(indexStr);
			photoUrls.remove(index);
			photoThumbnails.remove(index);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 图片点击事件
	 */
	public void editImg(AdapterView<?> parent,View view,int position, long id){
		Intent intent = new Intent(this,fullShowImage.class);
		intent.putExtra("imgUrl", photoUrls.get(position));
		// The index goes as text, e.g. position 0 as "0", matching the parse in onActivityResult.
		intent.putExtra("index", "" + position);
		intent.putExtra("edit", "true");
		this.startActivityForResult(intent, 0);
	}
	
	public void toSubmit(){
		// The network check runs before the photo check, so offline the user sees only the network
		// toast.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
			return;
		}
		if(photoUrls.size()==0){
			dialoger.showToastLong(this, "至少上传一张照片");
		}else{
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("正在上传！");
			progressDialog.setMessage("请稍后...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The upload runs off the main thread; its outcome comes back only as a message to
			// myHandler, with what 1 for a true post result and 0 for false or any exception.
			new Thread(new Runnable(){
				@Override
				public void run() {
					// The newest SysUsers row by createtime supplies the user id, name and
					// company.
					SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
					map.put("LONGITUDE", String.valueOf(longitude));
					map.put("LATITUDE", String.valueOf(latitude));
					map.put("CREATEUSER", "" + user.getUserid());
					map.put("CREATEUSERNAME", user.getUsername());
					map.put("COMPANYID", user.getCompanyId());
					map.put("UPLOADWAY", uploadway);
					map.put("POSITION", address);
					map.put("REMARK", remark.getText().toString());
					
					List<FormFile> fileList = new ArrayList<FormFile>();
					for (int i = 0; i < photoUrls.size(); i++) {
						File photo = new File(photoUrls.get(i));
						if (photo != null) {
							String photoName = photo.getName();
							// The file's extension is swapped for .jpg, e.g. "abc.png" becomes
							// "abc.jpg", and each file goes under the form field "file".
							FormFile formFile = new FormFile(photoName.substring(0, photoName.lastIndexOf("."))+".jpg", photo, "file", null);
							fileList.add(formFile);
							// Overwritten on each pass, so fileNames holds the last photo's name;
							// toPhoto limits that to the only one.
							map.put("fileNames", photoName.substring(0, photoName.lastIndexOf("."))+".jpg");
						}
					}
					try {
						FormFile[] fileInfos = new FormFile[fileList.size()];
						boolean result = SocketHttpRequester.post(AppUtils.getUrl("mobileattendance_add"), 
								map, fileList.toArray(fileInfos), progressDialog);
						if (result) {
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
	}
	/**
	 * Created with no looper argument, so messages are handled on the thread that built the
	 * activity, its main thread.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				dialoger.showToastLong(ItemShiftInWorkattenceActivity.this, "提交成功");
				// On success the whole cache directory is deleted, which removes the camera file
				// from toPhoto, before this screen is replaced by the list screen; on failure the
				// screen and photo stay so the user can submit again.
				FileUtil.deleteDir(FileUtil.getCacheDir());
				finish();
				Intent intent = new Intent(ItemShiftInWorkattenceActivity.this, ShiftInWorkattenceListActivity.class);
				startActivity(intent);
				break;
			case 0:
				dialoger.showToastLong(ItemShiftInWorkattenceActivity.this, "提交失败");
				break;

			}
			super.handleMessage(msg);
		}

	};
}
