package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageViewTouch under another name, kept as its own view type (VolleyImageViewPager checks for it).
 */
public class ImageViewTouchViewPager extends ImageViewTouch {
	public ImageViewTouchViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
