package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageViewTouch under another name, kept as its own view type (VolleyImageViewPager checks for it).
 */
public class TouchImageView extends ImageViewTouch {
	public TouchImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
