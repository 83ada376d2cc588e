package cn.brivevan.outside.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts a picture to an oval (a circle for a square picture), e.g. a
 * round avatar, leaving margin pixels transparent around it.
 */
public class ImageRoundedTransformation implements Transformation {
	private final float radius;
	private final int margin;

	private ImageRoundedTransformation(float radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	/**
	 * The oval fills the picture inside the margin, so radius does not change its shape; it only
	 * tells the cached results apart, as the margin does.
	 */
	public static Transformation getTransformationOval(float radius, int margin) {
		return new ImageRoundedTransformation(radius, margin);
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// The output has the same size as the source. The area outside the oval stays transparent,
		// because ARGB_8888 starts fully transparent.
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// CLAMP repeats the edge pixels. The oval lies inside the picture, though, so only source
		// pixels are drawn.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(output);
		// The margin applies on every side. A 100×100 picture with margin 5 gives a circle 90 px
		// across, centred.
		canvas.drawOval(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), paint);
		if (source != output) {
			// Picasso requires the input to be recycled when a different bitmap is returned.
			source.recycle();
		}
		return output;
	}

	@Override
	public String key() {
		// Picasso caches results by this key, so every parameter must appear in it.
		return "oval(radius=" + radius + ", margin=" + margin + ")";
	}
}
