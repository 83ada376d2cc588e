package cn.brivevan.outside.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.brivevan.outside.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器(编辑): the photos taken or chosen for an upload, as thumbnails. The screen adds and
 * removes a path and its thumbnail at the same index, then calls notifyDataSetChanged.
 */
public class ImageEditAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> photoUrls;
	private List<Bitmap> photoThumbnails;

	public ImageEditAdapter(Context mContext, ArrayList<String> photoUrls, List<Bitmap> photoThumbnails) {
		this.mContext = mContext;
		this.photoUrls = photoUrls;
		this.photoThumbnails = photoThumbnails;
	}

	@Override
	public int getCount() {
		// The count follows the thumbnails while getItem reads photoUrls, so both lists must keep
		// the same length and order.
		return photoThumbnails.size();
	}

	@Override
	public Object getItem(int position) {
		return photoUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout's root must be an ImageView, for the cast and for reused rows.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Inflated against the parent without attaching, so the list's layout params apply.
			imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.image_show_item, parent, false);
		}
		imageView.setImageBitmap(photoThumbnails.get(position));
		return imageView;
	}
}
