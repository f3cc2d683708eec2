/*
 * Lets zoomable image views keep a horizontal drag while they can still pan that way, so the pager
 * turns the page only at their edge.
 */
package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class VolleyImageViewPager extends ViewPager {
	public VolleyImageViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y) {
		boolean value;
		if (v instanceof TouchImageView) {
			value = ((TouchImageView) v).canScrollHorizontally(dx);
		}
		else if (v instanceof ImageViewTouchViewPager) {
			value = ((ImageViewTouchViewPager) v).canScrollHorizontally(dx);
		}
		else {
			// Any other view gets the pager's default check.
			value = super.canScroll(v, checkV, dx, x, y);
		}
		return value;
	}
}
