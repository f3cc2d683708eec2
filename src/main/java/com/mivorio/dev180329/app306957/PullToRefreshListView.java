package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull to refresh around a ListView. The list has the id android.R.id.list, so a ListActivity
 * finds it, and its first row is a header showing the pull hint or the refreshing state, so list
 * positions are one higher than adapter indexes. The list's context menu info is reported as this
 * view's own, so a context menu registered on this view sees the pressed row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final View header;

    public PullToRefreshListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_header, getRefreshableView(), false);
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected ListView createRefreshableView(final Context context, final AttributeSet attrs) {
        final ListView list = new InternalListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected void onRefreshingChanged(final boolean isRefreshing) {
        header.findViewById(R.id.pull_progress).setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
        ((TextView) header.findViewById(R.id.pull_text)).setText(isRefreshing ? R.string.pull_refreshing : R.string.pull_to_refresh);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    /** A ListView that lets the wrapper read its context menu info. */
    private static final class InternalListView extends ListView {
        InternalListView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }
    }
}
