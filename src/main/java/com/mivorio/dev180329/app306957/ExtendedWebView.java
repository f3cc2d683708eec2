/*
 * Extends WebView with a test of whether its content can still scroll left or right.
 */
package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean canScrollInDirection(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if ( range == 0 ) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // Content 1000 wide in a 400 view gives range 600, so right scroll holds while offset
            // is below 599.
            return offset < range - 1;
        }
    }
}
