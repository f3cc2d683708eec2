/*
 * What a tap on a feed item does: SHOW_RSS_CONTENT opens the item in the feed's content activity.
 */
package com.mivorio.dev180329.app306957;

public enum ClickAction
{
	SHOW_RSS_CONTENT
}
