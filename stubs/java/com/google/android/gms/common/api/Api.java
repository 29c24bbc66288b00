// Stand-in for Google Play services App Indexing (com.google.android.gms:play-services-appindexing), which no
// registry here serves: only the members the app calls. Nothing is contacted; every result is a successful Status.
package com.google.android.gms.common.api;

public final class Api {
}
