package cn.brivevan.outside.ui.wdxx.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html.ImageGetter;
import android.widget.TextView;

import cn.brivevan.outside.util.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加载通知内容中的<img>图片: getDrawable returns an empty drawable at once and fetches the image
 * on a thread; when it arrives the drawable takes its size and the text view's text is set again,
 * so the view lays the image out. A relative src is taken from the image host.
 */
public class URLImageGetter implements ImageGetter {

	private Context context;

	private TextView textView;

	private Handler handler = new Handler(Looper.getMainLooper());

	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		if (source == null || source.length() == 0) {
			return urlDrawable;
		}
		final String url;
		if (source.startsWith("http://") || source.startsWith("https://")) {
			url = source;
		} else {
			// "/upload/a.jpg" and "upload/a.jpg" both become HOST_IMAGE + "upload/a.jpg".
			url = AppUtils.getImage(source.startsWith("/") ? source.substring(1) : source);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed load leaves the empty drawable, so the text shows without the
						// image.
						if (result == null) {
							return;
						}
						int width = result.getWidth();
						int height = result.getHeight();
						// Wider images are scaled down to the text view's inner width.
						int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
						if (maxWidth > 0 && width > maxWidth) {
							height = height * maxWidth / width;
							width = maxWidth;
						}
						Drawable drawable = new BitmapDrawable(context.getResources(), result);
						drawable.setBounds(0, 0, width, height);
						urlDrawable.drawable = drawable;
						urlDrawable.setBounds(0, 0, width, height);
						textView.setText(textView.getText());
					}
				});
			}
		}).start();
		return urlDrawable;
	}

	/**
	 * 占位图: draws the loaded image once there is one, nothing before.
	 */
	static class URLDrawable extends Drawable {

		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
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
			return PixelFormat.TRANSLUCENT;
		}
	}
}
