/*
 * Stand-in for GestureImageView (com.polites.android.GestureImageView), written from the app's caller
 * (fullShowImage): an ImageView inflated from XML that shows the bitmap set on it, fitted to the view;
 * no pinch zoom.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
