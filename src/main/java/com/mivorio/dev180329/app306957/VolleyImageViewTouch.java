/*
 * ImageViewTouch subclass that only passes the layout constructor through and adds no behaviour.
 */
package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.util.AttributeSet;

public class VolleyImageViewTouch extends ImageViewTouch {
	public VolleyImageViewTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
