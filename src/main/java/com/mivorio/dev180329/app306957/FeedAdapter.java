/*
 * Base adapter for a feed's items, read from the Cursor of the parsed feed; setItemSize gives the
 * size each cell is laid out at.
 */
package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class FeedAdapter extends CursorAdapter
{
	protected int itemWidth = 0;
	protected int itemHeight = 0;

	public FeedAdapter(Context context, Cursor cursor)
	{
		super(context, cursor, 0);
	}

	public void setItemSize(int width, int height)
	{
		itemWidth = width;
		itemHeight = height;
	}
}
