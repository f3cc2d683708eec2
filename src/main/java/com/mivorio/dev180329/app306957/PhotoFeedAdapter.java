/*
 * Binds each feed item to a cell of the given layout: its photo through the Volley ImageLoader set
 * on the class, and its title where the layout has a title view.
 */
package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class PhotoFeedAdapter extends FeedAdapter
{
	private static ImageLoader imageLoader = null;
	private final int layout;

	public PhotoFeedAdapter(Context context, Cursor cursor, int layout)
	{
		super(context, cursor);
		this.layout = layout;
	}

	public static void setImageLoader(ImageLoader loader)
	{
		imageLoader = loader;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = LayoutInflater.from(context).inflate(layout, parent, false);
		view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		NetworkImageView photo = (NetworkImageView)view.findViewById(R.id.photo);
		photo.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo")), imageLoader);
		TextView title = (TextView)view.findViewById(R.id.title);
		if (title != null)
		{
			title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		}
	}
}
