/*
 * Shows the most recently created stored SysUsers row as a profile screen and lets the user change
 * the avatar. initView reads that row from the local DhDB, fills the text views and wires the
 * click listeners; onResume repeats this so edits made in PasswordUpdate or UpdateOther appear on
 * return. Tapping the avatar row opens two nested action sheets that start the camera or the
 * gallery. onActivityResult turns the result into a 135-pixel square, writes it to a file and
 * passes the path to toSubmit. toSubmit posts the file on a worker thread and reports back through
 * myHandler, which saves the returned image URL on the row.
 */
package cn.brivevan.outside.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.FormFile;
import cn.brivevan.outside.util.SocketHttpRequester;
import cn.brivevan.outside.view.ActionSheetDialog;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息修改
 */
public class SettingPersonalInfo extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.setting_personal_back)
	ImageView back;
	@InjectView(id = R.id.my_info_iv)
	ImageView infoIv;
	@InjectView(id = R.id.my_txt_name)
	TextView myName;
	@InjectView(id = R.id.my_info_account)
	TextView account;
	@InjectView(id = R.id.my_info_brithday)
	TextView brithday;
	@InjectView(id = R.id.my_info_dept)
	TextView dept;
	@InjectView(id = R.id.my_info_email)
	TextView email;
	@InjectView(id = R.id.my_info_job)
	TextView job;
	@InjectView(id = R.id.my_info_phone)
	TextView phone;
	@InjectView(id = R.id.my_info_telphone)
	TextView telPhone;
	@InjectView(id = R.id.my_info_ps)
	TextView ps;

	@InjectView(id = R.id.ps_layout)
	RelativeLayout psLayout;
	@InjectView(id = R.id.phone_layout)
	RelativeLayout phoneLayout;
	@InjectView(id = R.id.telphone_layout)
	RelativeLayout telLayout;
	@InjectView(id = R.id.email_layout)
	RelativeLayout emailLayout;
	@InjectView(id = R.id.brithday_layout)
	RelativeLayout briLayout;
	@InjectView(id = R.id.iv_layout)
	RelativeLayout ivLayout;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	/**
	 * Assigned only by the worker thread in toSubmit and read by myHandler case 1; initView uses a
	 * local of the same name, so this field stays null until an upload starts.
	 */
	SysUsers user;
	/**
	 * Parsed server reply, written on the worker thread before the message is sent and read on the
	 * main thread in myHandler.
	 */
	JSONObject jsonObject;
	File photofile = null;
	private Bitmap myBitmap;
	private byte[] mContent;
	/**
	 * "1" means onResume reloads the profile with initView. "2" is set just before the camera or
	 * gallery opens, so returning from the picker does not reload over the image being uploaded;
	 * that onResume sets it back to "1".
	 */
	private String biaoshi = "";

	/**
	 * Extra form fields sent with each upload; toSubmit only puts CREATEUSER, overwriting it on
	 * every call.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Null until the first toSubmit, which creates a new dialog each time and also hands it to
	 * SocketHttpRequester.posts; myHandler cancels it in both outcomes.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Runs on the main thread. The worker thread in toSubmit sends 1 after a reply with flag 1 and
	 * 2 for any other flag or a failed upload. It sets jsonObject before sending, so case 1 can
	 * read IMGURL from it.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					progressDialog.setProgress(100);
					progressDialog.cancel();
					// Stores the image path from the reply on the row the worker thread just read
					// and writes it back, so the next initView loads the new avatar through
					// Picasso.
					user.setImgurl(jsonObject.getString("IMGURL"));
					db.update(user);
					Toast.makeText(SettingPersonalInfo.this, "头像修改成功", Toast.LENGTH_LONG)
							.show();
					biaoshi = "1";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				progressDialog.cancel();
				Toast.makeText(SettingPersonalInfo.this, "头像修改失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_personal_info);
		initView();
	}

	public void initView() {
		biaoshi = "1";
		// The where clause 1 = 1 filters nothing, so the ordering alone picks the newest row by
		// createtime.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		// Unset fields are stored as the literal text "null", so every check here compares against
		// that string rather than Java null. With an image URL the avatar is drawn by Picasso with
		// ImageRoundedTransformation; otherwise part of the username is shown as text instead.
		if (!user.getImgurl().equals("null")) {
			String url = AppUtils.getImage(user.getImgurl());
			Picasso.with(this)
					.load(url)
					.transform(ImageRoundedTransformation.getTransformationOval(0.0F, 0))
					.into(infoIv);
		} else {
			String name = user.getUsername();
			// Names of length 2 show whole, lengths 3 and 4 show the last two characters, length 5
			// shows the last three, and any other length leaves the text unchanged. Example: a
			// 3-character name gives substring(1, 3), its last two characters.
			if (name.length() == 2) {
				myName.setText(name);
			} else if (name.length() == 3) {
				myName.setText(name
						.substring(name.length() - 2, name.length()));
			} else if (name.length() == 4) {
				myName.setText(name
						.substring(name.length() - 2, name.length()));
			} else if (name.length() == 5) {
				myName.setText(name
						.substring(name.length() - 3, name.length()));
			}
		}
		// Each remaining field shows its value, or 未录入 when stored as "null"; onClick later
		// compares the shown text with 未录入 to decide what to pass to UpdateOther.
		if (!"null".equals(user.getAccount())) {
			account.setText(user.getAccount());
		} else {
			account.setText("未录入");
		}
		if (!"null".equals(user.getDeptName())) {
			dept.setText(user.getDeptName());
		} else {
			dept.setText("未录入");
		}
		if (!"null".equals(user.getPosition())) {
			job.setText(user.getPosition());
		} else {
			job.setText("未录入");
		}
		if (!"null".equals(user.getPhone())) {
			phone.setText(user.getPhone());
		} else {
			phone.setText("未录入");
		}
		if (!"null".equals(user.getTelephone())) {
			telPhone.setText(user.getTelephone());
		} else {
			telPhone.setText("未录入");
		}
		System.out.println(user.getEmail()+"-------------邮箱----------");
		if (!"null".equals(user.getEmail())) {
			email.setText(user.getEmail());
		} else {
			email.setText("未录入");
		}

		// Builds a new cache file name from the current millisecond on every initView call,
		// including each reload from onResume.
		photofile = new File(FileUtil.getCacheDir(),
				System.currentTimeMillis() + ".temp");
		if (!"null".equals(user.getBirthday())) {
			brithday.setText(user.getBirthday());
		} else {
			brithday.setText("未录入");
		}
		// setOnClickListener replaces any earlier listener, so calling initView again on each
		// resume does not stack handlers.
		back.setOnClickListener(this);
		psLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		briLayout.setOnClickListener(this);
		ivLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_personal_back:
			finish();
			break;
		case R.id.ps_layout:
			Intent intent = new Intent(this, PasswordUpdate.class);
			startActivity(intent);
			break;
		case R.id.phone_layout:
			// The falge extra tells UpdateOther which field is edited: "1" phone, "2" telephone,
			// "3" email, "4" birthday. The values extra carries the text currently shown, or an
			// empty string when it reads 未录入.
			Intent phoneIntent = new Intent(this, UpdateOther.class);
			phoneIntent.putExtra("falge", "1");
			if(phone.getText().equals("未录入")){
				phoneIntent.putExtra("values", "");
			} else {
				phoneIntent.putExtra("values", phone.getText().toString());
			}
			startActivity(phoneIntent);
			break;
		case R.id.telphone_layout:
			Intent telIntent = new Intent(this, UpdateOther.class);
			telIntent.putExtra("falge", "2");
			if(telPhone.getText().equals("未录入")){
				telIntent.putExtra("values", "");
			} else {
				telIntent.putExtra("values", telPhone.getText().toString());
			}
			startActivity(telIntent);
			break;
		case R.id.email_layout:
			Intent emailIntent = new Intent(this, UpdateOther.class);
			emailIntent.putExtra("falge", "3");
			if(email.getText().equals("未录入")){
				emailIntent.putExtra("values", "");
			} else {
				emailIntent.putExtra("values", email.getText().toString());
			}
			startActivity(emailIntent);
			break;
		case R.id.brithday_layout:
			Intent birthdayIntent = new Intent(this, UpdateOther.class);
			birthdayIntent.putExtra("falge", "4");
			if(brithday.getText().equals("未录入")){
				birthdayIntent.putExtra("values", "");
			} else {
				birthdayIntent.putExtra("values", brithday.getText().toString());
			}
			startActivity(birthdayIntent);
			break;
		case R.id.iv_layout:
			// Empty strings are not null, so the sheet labels get an empty string appended and
			// read as their base text.
			showPops("", "");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any value other than "1", as set while an image is being picked, skips this one reload
		// and only clears the name text; the next resume reloads again.
		if(biaoshi.equals("1")){
			initView();
		}else {
			myName.setText("");
			biaoshi = "1";
		}
		
	}

	/**
	 * Builds a one-item action sheet whose item opens a second sheet with a camera item (request
	 * code 1) and a gallery item (request code 0). The null test checks only prefix: when prefix
	 * is non-null the first two labels get prefix appended and the gallery label gets suffix.
	 */
	public void showPops(final String prefix, final String suffix) {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(prefix == null ? "更换头像" : "更换头像" + prefix,
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								new ActionSheetDialog(SettingPersonalInfo.this)
										.builder()
										.setCancelable(true)
										.setCanceledOnTouchOutside(true)
										.addSheetItem(
												prefix == null ? "拍照"
														: "拍照" + prefix,
												ActionSheetDialog.SheetItemColor.Blue,
												new ActionSheetDialog.OnSheetItemClickListener() {
													@Override
													public void onClick(
															int which) {
														Intent getImageByCamera = new Intent(
																"android.media.action.IMAGE_CAPTURE");
														// Set before leaving the activity so the onResume
														// that follows the camera skips the reload that
														// would overwrite the new avatar.
														biaoshi = "2";
														startActivityForResult(
																getImageByCamera,
																1);

													}
												})
										.addSheetItem(
												prefix == null ? "从相册选取"
														: "从相册选取" + suffix,
												ActionSheetDialog.SheetItemColor.Blue,
												new ActionSheetDialog.OnSheetItemClickListener() {
													@Override
													public void onClick(
															int which) {

														Intent getImage = new Intent(
																Intent.ACTION_GET_CONTENT);
														getImage.addCategory(Intent.CATEGORY_OPENABLE);
														// Restricts the gallery picker to JPEG content.
														getImage.setType("image/jpeg");
														startActivityForResult(
																getImage, 0);
														// Setting it after startActivityForResult still
														// precedes the return, because onResume only runs
														// once the picker closes.
														biaoshi = "2";
													}
												}).show();
							}
						}).show();
	}

	/**
	 * Returns null for a null bitmap, a non-positive edgeLength or any exception while scaling or
	 * cropping. If either side is not larger than edgeLength the input comes back unchanged and
	 * may not be square. The caller keeps ownership of the input bitmap; only the intermediate one
	 * is recycled.
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (null == bitmap || edgeLength <= 0) {
			return null;
		}

		// 不超过edgeLength的图片原样返回
		Bitmap result = bitmap;
		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();
		
		// Example with edgeLength 135 and a 400x300 bitmap: longerEdge = 135*400/300 = 180 in
		// integer math, so it scales to 180x135, then the crop starts at x = (180-135)/2 = 22, y =
		// 0 and takes 135x135.
		if (widthOrg > edgeLength && heightOrg > edgeLength) {
			// 压缩到一个最小长度是edgeLength的bitmap
			int longerEdge = (int) (edgeLength * Math.max(widthOrg, heightOrg) / Math
					.min(widthOrg, heightOrg));
			int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
			int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
			Bitmap scaledBitmap;
			try {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
						scaledHeight, true);
			} catch (Exception e) {
				return null;
			}

			// 从图中截取正中间的正方形部分。

			int xTopLeft = (scaledWidth - edgeLength) / 2;
			int yTopLeft = (scaledHeight - edgeLength) / 2;

			try {
				result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft,
						edgeLength, edgeLength);
				// Freed only after createBitmap has copied the centre square out of it.
				scaledBitmap.recycle();
			} catch (Exception e) {
				return null;
			}
		}

		return result;
	}

	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no Intent, so nothing is done and the profile reloads as usual.
		if (data == null) {
			biaoshi = "1";
		} else {
			// Request codes come from showPops: 0 is the gallery, 1 is the camera.
			switch (requestCode) {
			// 调用系统相册。
			case 0:
				try {
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					// getimage downsamples and JPEG-compresses the file before it is squared to
					// 135 pixels.
					Bitmap bitmap = centerSquareScaleBitmap(
							getimage(picturePath), 135);
					// Saves the square image into MediaStore and looks up its DATA path, so
					// toSubmit can upload a file; each gallery pick therefore adds one more image
					// to the media store.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), bitmap, null, null));
					String[] savedPathColumn = { MediaStore.Images.Media.DATA };
					Cursor savedCursor = getContentResolver().query(uri,
							savedPathColumn, null, null, null);
					savedCursor.moveToFirst();
					int savedColumnIndex = savedCursor
							.getColumnIndex(savedPathColumn[0]);
					String savedPicturePath = savedCursor.getString(savedColumnIndex);
					savedCursor.close();
					infoIv.setImageBitmap(bitmap);
					toSubmit(savedPicturePath);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "头像修改失败", Toast.LENGTH_LONG).show();
				}
				break;
			// 调用相机拍照。
			case 1:
				String sdStatus = Environment.getExternalStorageState();
				// When external storage is not mounted the camera result is dropped silently, with
				// no toast.
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					// Without an output location the camera returns only a small thumbnail in the
					// "data" extra.
					Bitmap photo = data.getExtras().get("data") == null ? null
							: (Bitmap) data.getExtras().get("data");

					Bitmap squarePhoto = centerSquareScaleBitmap(photo, 135);
					FileOutputStream out = null;
					// Photos are written to the myImage folder named by a yyyyMMddHHmmss
					// timestamp, so two captures within one second share a file name and the later
					// one overwrites it.
					File file = new File(Environment.getExternalStorageDirectory(), "myImage");
					file.mkdirs();// 创建文件夹
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date();
					String timestamp = dateFormat.format(date);
					String fileName = file + "/" + timestamp + ".jpg";
					try {
						out = new FileOutputStream(fileName);
						squarePhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.flush();
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						// A non-null stream means the file was opened, so the preview and upload
						// go ahead only in that case.
						if (out != null) {
							infoIv.setImageBitmap(squarePhoto);
							toSubmit(fileName);
						}
					}
				}

				break;
			}
		}
	}

	/**
	 * Decodes the whole array, using opts only when given; null bytes give null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}

	/**
	 * Copies the stream to its end in 1024-byte chunks and closes both streams after a complete
	 * read.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * The dialog cannot be dismissed by the user; only myHandler cancels it, after the worker
	 * thread reports either outcome.
	 */
	public void toSubmit(final String url) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在上传！");
		progressDialog.setMessage("请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<FormFile> fileList = new ArrayList<FormFile>();
				// Wraps the file at url in a FormFile, the only file part of the upload.
				FormFile formFile = new FormFile("a.jpg", new File(url),
						"file", null);
				fileList.add(formFile);
				// Re-reads the newest user on this thread; the Handler message is sent after this,
				// so case 1 sees the assignment.
				user = db.queryFrist(SysUsers.class,
						" 1 = 1 order by createtime desc ");
				map.put("CREATEUSER", user.getUserid().toString());
				try {
					FormFile[] fileInfos = new FormFile[fileList.size()];
					String response = SocketHttpRequester.posts(
							AppUtils.getUrl("updateusermess_updateImg"), map,
							fileList.toArray(fileInfos), progressDialog);
					if (response != null) {
						jsonObject = new JSONObject(response);
						// Only flag 1 counts as success; any other flag, a null response,
						// unparsable JSON or an upload exception all send message 2.
						if (jsonObject.getInt("flag") == 1) {
							myHandler.sendEmptyMessage(1);
						} else {
							myHandler.sendEmptyMessage(2);
						}

					} else {
						myHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Loads the full-size image behind the URI, logging and returning null on any exception.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		try {
			// 读取uri所在的图片

			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes bounds first to pick inSampleSize, then decodes for real. Example: a 3000x2000 image
	 * on a screen with widthPixels 1080 and heightPixels 1920 takes the wide branch: 3000/1080 =
	 * 2.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int sampleSize = 1;// sampleSize=1表示不缩放
		// Example of the clamp below: with the screen in landscape (widthPixels 1920, heightPixels
		// 1080), a 1500x1000 image passes 1500 > 1080, but 1500/1920 = 0, so sampleSize is forced
		// back to 1. A 1000x2500 image on a 1080x1920 screen takes the tall branch: 2500/1920 = 1.
		if (w > h && w > screenHeight) {// 如果宽度大的话根据宽度固定大小缩放
			System.out.println("if");
			sampleSize = newOpts.outWidth / screenWidth;
		} else if (w < h && h > screenWidth) {// 如果高度高的话根据高度固定大小缩放
			sampleSize = newOpts.outHeight / screenHeight;
		}
		if (sampleSize <= 0)
			sampleSize = 1;
		newOpts.inSampleSize = sampleSize;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Re-encodes as JPEG, lowering quality by 10 from 100 until the byte count divided by 1024 is
	 * at most 100, then decodes the result. Because of integer division, up to 103423 bytes still
	 * passes. The decoded bitmap keeps the same pixel dimensions; only quality is lost.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int quality = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			quality -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
																		// (100)压缩率是0,(90)是10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap newBm = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return newBm;
	}
}
