package com.mivorio.dev180329.app306957;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * A gallery's photo viewer: its full photos as zoomable pages in a VolleyImageViewPager, opened at
 * the index_position extra. Each gallery's viewer names only its photo array and asset folder.
 */
public abstract class GalleryContentActivity extends SherlockActivity {
	private final int photoArray;
	private final String assetFolder;

	protected GalleryContentActivity(final int photoArray, final String assetFolder) {
		this.photoArray = photoArray;
		this.assetFolder = assetFolder;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_content);

		final String[] photos = getResources().getStringArray(photoArray);
		final VolleyImageViewPager pager = (VolleyImageViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.length;
			}

			@Override
			public boolean isViewFromObject(final View view, final Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(final ViewGroup container, final int position) {
				final VolleyImageViewTouch page = new VolleyImageViewTouch(GalleryContentActivity.this, null);
				final String path = assetFolder + photos[position];
				// The task sets the photo only while the page still shows this path.
				page.setTag(path);
				final BitmapDrawable image = BitmapCache.getInstance(GalleryContentActivity.this).loadBitmap(path, new ImageLoadTask(page, path));
				if (image != null) {
					page.setImageDrawable(image);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(final ViewGroup container, final int position, final Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("index_position", 0));
	}
}
