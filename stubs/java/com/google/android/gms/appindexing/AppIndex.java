// Stand-in for Google Play services App Indexing (com.google.android.gms:play-services-appindexing), which no
// registry here serves: only the members the app calls. Nothing is contacted; every result is a successful Status.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
	public static final Api API = new Api();

	public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
