package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 图片适配器(查看): loads each image url (already absolute) into an item of the given layout,
 * whose root is the ImageView. The screen fills the list later and calls notifyDataSetChanged.
 */
public class ImageShowAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> imageUrls;
	private int layoutId;

	public ImageShowAdapter(Context mContext, ArrayList<String> imageUrls, int layoutId) {
		this.mContext = mContext;
		this.imageUrls = imageUrls;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// Read on every call, so urls added to the list later show after notifyDataSetChanged.
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of layoutId must be an ImageView, or this cast fails.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = (ImageView) LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		}
		// A new load into a reused ImageView replaces the earlier request for it, so a recycled
		// row does not get an old image.
		Picasso.with(mContext).load(imageUrls.get(position)).into(imageView);
		return imageView;
	}
}
