// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
// Routes activity results by request code to the handlers registered on this manager (LoginButton, dialogs),
// falling back to the process-wide ones (the login's own handler, which keeps the signed-in token).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {
	public interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	private static final Map<Integer, ResultHandler> staticHandlers = new HashMap<Integer, ResultHandler>();
	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public static synchronized void registerStaticHandler(int requestCode, ResultHandler handler) {
		staticHandlers.put(requestCode, handler);
	}

	public synchronized void registerHandler(int requestCode, ResultHandler handler) {
		handlers.put(requestCode, handler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler;
		synchronized (this) {
			handler = handlers.get(requestCode);
		}
		if (handler == null) {
			synchronized (CallbackManager.class) {
				handler = staticHandlers.get(requestCode);
			}
		}
		if (handler == null) {
			return false;
		}
		// Returns true once a handler is found; the SDK returns the handler's own answer.
		handler.onActivityResult(resultCode, data);
		return true;
	}
}
