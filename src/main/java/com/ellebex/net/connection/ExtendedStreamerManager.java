/*
 * Keeps one static socket.io connection to the extended streamer and forwards its events to a
 * single registered callback. prepareValidPortsList must run first: it takes the given URL, or the
 * configured one when null, and strips the port into URL. startStreaming then builds the socket
 * from URL, attaches the connect, update, disconnect and error listeners and connects. The socket,
 * callback and connection flag are shared static state, so every caller in the process sees the
 * same connection until stopStreaming clears the socket.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.mLogger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExtendedStreamerManager {

	private static String URL;
	
	private static GeneralAPIManager generalAPIManager;

	private static boolean isConnected = false;
	private static ExtendedResultCallback mResultCallback = null;
	private static boolean allowReconnect = false;
	
	private static Socket mSocket;
	private static IO.Options opts;
	
	public static void prepareValidPortsList(String streamerURL,
			Context context) {

		if (streamerURL == null) {
			streamerURL = AppConfigAndVars.configData.extendedStreamerUrl;
		}

		URL = getCleanStreamerURL(streamerURL);
	}

	// Strips the port (and anything after it) from the streamer URL
	private static String getCleanStreamerURL(String url) {
		String cleanUrl = url;
		String temp = "";
		if (cleanUrl == null) {
			mLogger.printError("url is NULL!!! ExtendedStreamerManager L->52");
		}
		if (url.contains("http://")) {
			temp = url.replace("http://", "");
		} else if (url.contains("https://")) {
			temp = url.replace("https://", "");
		}
		if (temp.contains(":")) {
			String removeStr = temp.substring(temp.indexOf(":"));
			cleanUrl = url.replace(removeStr, "");
		}
		return cleanUrl;
	}

	/**
	 * URL must already be set by prepareValidPortsList, since URI.create reads it here.
	 */
	public static void startStreaming(final ExtendedResultCallback resultCallback) {

		opts = new IO.Options();
		// forceNew makes socket.io build a fresh manager instead of reusing a cached one for the
		// same URI, so a restart does not pick up an old connection.
		opts.forceNew = true;
		opts.reconnection = true;
		// Reconnection waits start at 1.5 seconds and grow up to 60 seconds, for at most 40
		// attempts, and each connect attempt times out after 15 seconds.
		opts.reconnectionDelay = 1500;
		opts.reconnectionDelayMax = 60000;
		opts.timeout = 15000;
		opts.reconnectionAttempts = 40;
		opts.query = "wlName="+AppConfigAndVars.configData.labelName+"&clientType=mobile";
		URI uri = URI.create(URL);
		allowReconnect = true;
		// The callback is stored before connect() so the connect listener can already reach it.
		mResultCallback = resultCallback;
		mLogger.printStreamerLog("Connection With: Stream url: " + uri.toString());
		mSocket = IO.socket(uri, opts);
		
		mSocket.on(Socket.EVENT_CONNECT, connect)
        		.on("update", updateResponse)
        		.on(Socket.EVENT_DISCONNECT, disconnect)
        		.on("error", error);

	    mSocket.connect();

	}
	
	public static void stopStreaming() {
		allowReconnect = false;
		if (mSocket != null) {
            mSocket.disconnect();
		}
		isConnected = false;
        // With the socket cleared, later add or remove calls hit a null socket and end up only in
        // their catch block's log.
        mSocket = null;

	}

	
	private static Emitter.Listener connect = new Emitter.Listener() {
		@Override
        public void call(Object... args) {
			if (mResultCallback != null) {
				mResultCallback.onConnect();
			}
			mLogger.printStreamerLog("STREAMER :  Connected !!!");
            isConnected = true;
        }
    };

    private static Emitter.Listener updateResponse = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The update payload is expected to be a JSONObject; it reaches the callback as its
            // string form.
            JSONObject data = (JSONObject) args[0];
            
    		if (mResultCallback != null) {
    			mResultCallback.onStream(data.toString());
    		}
    		
    		mLogger.printStreamerLog(String.format(Locale.US,
				"update Code: %d Reason: %s",
				1,
				args[0].toString()));
        	
        }
    };
    private static Emitter.Listener disconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        	isConnected = false;
        	mLogger.printStreamerLog(String.format(Locale.US,
				"Disconnected! Code: %d Reason: %s",
				1,
				args[0].toString()));
        }
    };
    private static Emitter.Listener error = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        	isConnected = false;
        	mLogger.printStreamerLog(String.format("Error! ExtendedStreamer" +
    				args[0].toString()));
        }
    };
	public static void addCustomerForUpdate(JSONArray customer) {
		if (customer != null) {
			try {
				// Any exception here, including one from a socket that was never started or was
				// already stopped, is caught and only logged.
				mSocket.emit("add", customer);
				mLogger.printStreamerLog(
						"add customer : " + customer.toString());
			} catch (Exception e) {
				mLogger.printStreamerLog(
						"Exception add customer : " + e.getMessage());
				
			}
		}
		
	}
	
	public static void removeCustomerFromUpdate(JSONArray customer) {
		if (customer != null) {
			try {
				mSocket.emit("remove", customer);
				mLogger.printStreamerLog(
						"remove customer : " + customer.toString());
			} catch (Exception e) {
				mLogger.printStreamerLog(
						"Exception remove customer : " + e.getMessage());
				
			}
		}
		
	}
	
	/**
	 * Swaps the receiver of connect and update events without touching the open socket.
	 */
	public static void setCurrentResultCallback(ExtendedResultCallback resultCallback) {
		mResultCallback = resultCallback;
	}

	/**
	 * Only onConnect and onStream are called by the listeners in this class.
	 */
	public interface ExtendedResultCallback
	{
			
		public void onConnect();
				
		public void onStream(String data);
	
		public void onDisconnect(int code, String reason);
				
		public void onError(Exception error);

	}

	

}
