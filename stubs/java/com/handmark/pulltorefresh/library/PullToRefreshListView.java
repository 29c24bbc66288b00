// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry here serves:
// a small working replacement with only the members the app calls. It is a ListView that is its own refreshable
// view; like the library's list (list extras on) it keeps the pull header as its first row, so item positions
// given to listeners count that row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	private Mode mode = Mode.PULL_FROM_START;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// the header frame that holds the pull indicator; empty (no height) while not refreshing
		addHeaderView(new FrameLayout(context), null, false);
	}

	/**
	 * Only stores the mode, which nothing reads; in the library it also decides which pull
	 * gestures start a refresh.
	 */
	@Override
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public ListView getRefreshableView() {
		return this;
	}
}
