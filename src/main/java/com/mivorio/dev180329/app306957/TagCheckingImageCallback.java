package com.mivorio.dev180329.app306957;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets the image only if the view's tag still equals expectedTag, so a recycled view does not show
 * an earlier row's image.
 */
public final class TagCheckingImageCallback implements ImageLoader.ImageLoadCallback {
	private final SoftReference<ImageView> viewRef;
	private final int expectedTag;
	/** Used to delay setting image so recycled views will not display old image. */
	public TagCheckingImageCallback(final ImageView view, final int expectedTagValue) {
		// Since we can leak here, use a SoftReference.
		this.viewRef = new SoftReference<ImageView>(view);
		this.expectedTag = expectedTagValue;
	}

	@Override
	public final void onImageLoaded(final Drawable image) {
		final ImageView view = viewRef.get();
		if (null != view) {
			final Object fetched = view.getTag();
			// A missing tag or a tag that is not an Integer is ignored, and the image is dropped.
			if (fetched != null && fetched instanceof Integer) {
				final Integer fetchedIntObj = (Integer) fetched;
				if (fetchedIntObj.intValue() == this.expectedTag) {
					// "Reset" to default, and just in case someone calls us twice, invalidate our current tag.
					view.setTag(null);
					view.setImageDrawable(image);
				}
			} 
		} 
	}
}
