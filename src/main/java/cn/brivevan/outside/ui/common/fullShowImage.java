/*
 * Full-screen viewer for one image whose address arrives in the "imgUrl" extra, with pinch and
 * drag handled by GestureImageView. When the "edit" extra is "true", the value is treated as a
 * local file path, turned into a file URI and a delete button is shown. Confirming the delete
 * returns result code 500 with the "index" extra to the caller and closes the viewer.
 */
package cn.brivevan.outside.ui.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.ImageLoaders;

import com.polites.android.GestureImageView;

import java.io.File;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class fullShowImage extends BaseActivity {
	@InjectExtra(name = "imgUrl")
	String imgUrl;
	@InjectExtra(name = "index")
	String index;
	@InjectExtra(name = "edit")
	String edit;

	@InjectView(id = R.id.dmImageView)
	GestureImageView imageView;
	@InjectView(click = "toBack", id = R.id.image_back)
	View backBtn;
	@InjectView(click = "toDelete", id = R.id.image_delete)
	View deleteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);

		// Only the exact string "true" enables edit mode; null or any other value leaves the
		// delete button in its layout state and passes imgUrl to the loader unchanged.
		if (edit != null && edit.equals("true")) {
			deleteBtn.setVisibility(View.VISIBLE);
			// In edit mode imgUrl holds a plain path, so it is wrapped as a file URI string before
			// being given to the image loader.
			imgUrl = Uri.fromFile(new File(imgUrl)).toString();
		}
		ImageLoaders.getInstance().displayImage(imageView, imgUrl);
	}

	/**
	 * Nothing is deleted here; the activity only hands the index back so the caller can remove the
	 * image.
	 */
	public void toDelete() {
		new AlertDialog.Builder(this).setMessage("确定删除该图片？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("index", index);
						// Result code 500 together with the unchanged "index" string is what the
						// caller receives to identify which image was removed.
						setResult(500, intent);
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	public void toBack(View v) {
		finish();
	}
}
