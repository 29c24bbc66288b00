// Stand-in for Google Play services App Indexing (com.google.android.gms:play-services-appindexing), which no
// registry here serves: only the members the app calls. Nothing is contacted; every result is a successful Status.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {
	public PendingResult<Status> start(GoogleApiClient client, Action action) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	public PendingResult<Status> end(GoogleApiClient client, Action action) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
}
