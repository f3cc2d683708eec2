package com.mivorio.dev180329.app306957;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset image off the main thread, puts it in the BitmapCache, and sets it on the view
 * only while the view's tag still equals the asset path (a recycled view keeps its newer image).
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final ImageView view;
	private final String path;

	public ImageLoadTask(final ImageView view, final String path) {
		this.view = view;
		this.path = path;
	}

	@Override
	protected Bitmap doInBackground(final Void... params) {
		Bitmap bitmap = null;
		try {
			final InputStream in = view.getContext().getAssets().open(path);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			// A missing asset leaves the view as it is.
		}
		if (bitmap != null) {
			BitmapCache.getInstance(view.getContext()).putBitmap(path, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(final Bitmap bitmap) {
		if (bitmap != null && path.equals(view.getTag())) {
			view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
