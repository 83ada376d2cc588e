package cn.brivevan.outside.ui.wdxx.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html.ImageGetter;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.util.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 加载通知内容中的<img>图片: getDrawable returns an empty drawable at once and the app's image
 * loader fetches the image; when it arrives the drawable takes its size and the text view's text is
 * set again, so the view lays the image out. A failed load leaves the empty drawable, so the text
 * shows without the image. A relative src is taken from the image host.
 */
public class URLImageGetter implements ImageGetter {

	private Context context;

	private TextView textView;

	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		// A null or empty src gets the empty drawable and starts no load, so the text shows
		// without an image.
		if (source == null || source.length() == 0) {
			return urlDrawable;
		}
		final String url;
		// An absolute http or https src is loaded as it stands.
		if (source.startsWith("http://") || source.startsWith("https://")) {
			url = source;
		} else {
			// "/upload/a.jpg" and "upload/a.jpg" both become HOST_IMAGE + "upload/a.jpg".
			url = AppUtils.getImage(source.startsWith("/") ? source.substring(1) : source);
		}
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap result) {
				int width = result.getWidth();
				int height = result.getHeight();
				// Wider images are scaled down to the text view's inner width.
				int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
				// Before layout the width is 0, and the image keeps its own size.
				if (maxWidth > 0 && width > maxWidth) {
					// The multiply comes before the divide so the height stays exact: 1200x900
					// into 600 gives 900 * 600 / 1200 = 450.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				Drawable drawable = new BitmapDrawable(context.getResources(), result);
				drawable.setBounds(0, 0, width, height);
				urlDrawable.drawable = drawable;
				// The placeholder's bounds are the ones the text layout reserves, so they must
				// match the image's.
				urlDrawable.setBounds(0, 0, width, height);
				textView.setText(textView.getText());
			}
		});
		return urlDrawable;
	}

	/**
	 * 占位图: draws the loaded image once there is one, nothing before.
	 */
	static class URLDrawable extends Drawable {

		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// Nothing is drawn before the image arrives, or when the load fails.
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// TRANSLUCENT because this drawable may draw nothing at all.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
