// Stand-in for Google Play services App Indexing (com.google.android.gms:play-services-appindexing), which no
// registry here serves: only the members the app calls. Nothing is contacted; every result is a successful Status.
// The result is ready at once, so the callback is called as soon as it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * Calls back at once on this thread; Play services posts the callback through a Handler
	 * instead.
	 */
	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
