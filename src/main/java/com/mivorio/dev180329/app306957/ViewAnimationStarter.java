/*
 * Runnable that starts an animation on a weakly held view, so a pending post does not keep the
 * view alive. It does nothing if the view was collected, the animation is null or the view is
 * GONE.
 */
package com.mivorio.dev180329.app306957;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class ViewAnimationStarter implements Runnable {
	private final WeakReference<View> viewRef;
	private final Animation animation;
	public ViewAnimationStarter(final View view, final Animation animation) {
		this.viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}
	
	@Override
	public final void run() {
		final View view = viewRef.get();
		if (view != null && animation != null) {
			if (view.getVisibility() != View.GONE) {
				view.startAnimation(animation);
			}
		}
	}
}
