// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry here serves:
// a small working replacement with only the members the app calls. The refreshable view is the widget itself.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {
	enum Mode {
		PULL_FROM_START,
		/** No pulling; only a refresh started by the code. */
		MANUAL_REFRESH_ONLY
	}

	void setMode(Mode mode);

	T getRefreshableView();
}
