package com.mivorio.dev180329.app306957;

/**
 * Gallery30437's photo viewer, started by name from its grid.
 */
public class Gallery30437_Content extends GalleryContentActivity {
	public Gallery30437_Content() {
		super(R.array.Gallery30437_photo_files, "Gallery30437/gallery_306957_180329_30437/");
	}
}
