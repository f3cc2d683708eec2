package com.mivorio.dev180329.app306957;

/**
 * Gallery30443's photo viewer, started by name from its grid.
 */
public class Gallery30443_Content extends GalleryContentActivity {
	public Gallery30443_Content() {
		super(R.array.Gallery30443_photo_files, "Gallery30443/gallery_306957_180329_30443/");
	}
}
