// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry here serves:
// a small working replacement with only the members the app calls. The refreshable view is the widget itself.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {
	enum Mode {
		/** No pulling; only a refresh started by the code. */
		DISABLED,
		PULL_FROM_START,
		PULL_FROM_END,
		BOTH,
		MANUAL_REFRESH_ONLY
	}

	void setMode(Mode mode);

	Mode getMode();

	T getRefreshableView();
}
