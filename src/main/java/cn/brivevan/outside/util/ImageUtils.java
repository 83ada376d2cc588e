package cn.brivevan.outside.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.brivevan.outside.view.ActionSheetDialog;

import com.likebamboo.imagechooser.ui.ImageMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.PhotoUtil;

/**
 * 拍照、相册选图和图片压缩
 *
 */
public class ImageUtils {

	/**
	 * 选择"拍照"或"从相册选取"。拍照结果写入photoFile，以cameraCode返回；
	 * 相册最多选maxSize张，以albumCode返回，路径在"selectedImages"中。context须为Activity。
	 */
	public static void getPhoto(final Context context, final int cameraCode, final int albumCode,
			final File photoFile, final int maxSize) {
		new ActionSheetDialog(context)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// context must be an Activity, or this cast throws
								// ClassCastException when the item is tapped.
								PhotoUtil.takePhoto((Activity) context, cameraCode, photoFile);
							}
						})
				.addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(context, ImageMainActivity.class);
								intent.putExtra("needSize", maxSize);
								((Activity) context).startActivityForResult(intent, albumCode);
							}
						}).show();
	}

	/**
	 * 只能现场拍照（不能从相册选），拍照结果写入photoFile，以cameraCode返回
	 */
	public static void getPhotos(Context context, int cameraCode, int albumCode,
			File photoFile, int maxSize) {
		PhotoUtil.takePhoto((Activity) context, cameraCode, photoFile);
	}

	/**
	 * 按宽高缩小读取图片：宽高都不小于width、height的前提下尽量缩小（按2的倍数采样）
	 */
	public static Bitmap readBitMap(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 image with width 800 and height 600 stops at sampleSize 4, since 8
		// would give 500 < 800. The result is 1000x750.
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片以JPEG保存到缓存目录（上传成功后调用方清空该目录），返回文件路径
	 */
	public static String saveBitMapToCache(Bitmap bitmap) {
		// The name is the current millisecond, so two saves in the same millisecond write the same
		// file.
		File file = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG quality is 80 out of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			} finally {
				// The stream is closed even if compress or flush throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed, so the file may be missing or incomplete.
		return file.getPath();
	}
}
