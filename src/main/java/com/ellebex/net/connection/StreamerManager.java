/*
 * Holds one static socket.io connection to the streamer server and passes its events to a single
 * registered callback. prepareValidPortsList must run first. It takes the given url, or the
 * configured streamer url, strips any port, and stores the result that startStreaming turns into a
 * URI. startStreaming builds reconnecting options and registers connect, update, disconnect and
 * error listeners, which update isConnected and forward to mResultCallback, then connects.
 * addAssestsForUpdate and removeAssetsFromUpdate emit on the live socket, and stopStreaming
 * disconnects and drops it.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.BaseLoadingDialogActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.utils.mLogger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StreamerManager {

	private static GeneralAPIManager generalAPIManager;
	/**
	 * Created anew by each startStreaming call and set to null by stopStreaming; the emit methods
	 * use whatever it holds at call time.
	 */
	private static Socket mSocket;
	private static IO.Options opts;
	/**
	 * Written by the socket listeners and by stopStreaming; true only between a connect event and
	 * the next disconnect, error or stop.
	 */
	private static boolean isConnected = false;

	public static interface ResultCallback {
		void onStream(String response);
		void onError(Exception error);
		void onDisconnect(int code, String reason);
		void onConnect();
	}
	/**
	 * Holds one receiver at a time; startStreaming and setCurrentResultCallback replace it, and
	 * each listener checks it for null before use.
	 */
	private static ResultCallback mResultCallback = null;
	private static String URL;


	public static void prepareValidPortsList(String url, Context context) {
		if(url == null){
			// A null url falls back to the streamer url in the loaded configuration.
			url = AppConfigAndVars.configData.streamerUrl;
		}

		URL = getCleanStreamerURL(url);
	}

	private static String getCleanStreamerURL(String url){
		String cleanURL = url;
		if(url==null){
			mLogger.printError("url is NULL!!! StreamerManager L->52");
		}
		String temp = "";
		if(url.contains("http://")){
			temp = url.replace("http://", "");
		} else if(url.contains("https://")){
			temp = url.replace("https://", "");
		}

		if(temp.contains(":")){
			String removeStr = temp.substring(temp.indexOf(":"));
			cleanURL = url.replace(removeStr, "");
		}

		return cleanURL;
	}

	public static void startStreaming(ResultCallback resultCallback) {
		opts = new IO.Options();
		// forceNew gives this socket its own manager instead of sharing one with an earlier socket
		// to the same url.
		opts.forceNew = true;
		opts.reconnection = true;
		// Reconnect waits start at 1500 ms and grow up to 60000 ms, over at most 40 attempts; each
		// connection attempt times out after 15000 ms.
		opts.reconnectionDelay = 1500;
		opts.reconnectionDelayMax = 60000;
		opts.timeout = 15000;
		opts.reconnectionAttempts = 40;			

		// URL must already have been set by prepareValidPortsList, since URI.create throws on
		// null.
		URI uri = URI.create(URL);

		// Set before connecting so that drops during this session are reported to onDisconnect
		// until stopStreaming clears it.
		allowReconnect = true;
		mResultCallback = resultCallback;
		mLogger.printStreamerLog("Connection With: Stream url: "+uri.toString());

		mSocket = IO.socket(uri, opts);

		mSocket
		.on(Socket.EVENT_CONNECT,new Emitter.Listener() {

			@Override
			public void call(Object... args) {
				if(mResultCallback != null){
					mResultCallback.onConnect();
				}
				mLogger.printStreamerLog("STREAMER :  Connected !!!");
				isConnected = true;
			}
		})
		.on("update", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// The first argument is cast to JSONObject, and the callback receives its string
				// form.
				JSONObject data = (JSONObject)args[0];

				if(mResultCallback != null){
					mResultCallback.onStream(data.toString());
				}

				mLogger.printStreamerLog( String.format(
						Locale.US, "update Code: %d Reason: %s"
						, 1, args[0].toString()) );
			}
		})
		.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				isConnected = false;
				// a drop is reported; a disconnect asked for by stopStreaming is not
				if(mResultCallback != null && allowReconnect){
					// Passes the first event argument, or "null" when there is none, as the
					// reason, with a fixed code of 1.
					mResultCallback.onDisconnect(1, String.valueOf(args.length > 0 ? args[0] : null));
				}
				mLogger.printStreamerLog( String.format(
						Locale.US, "Disconnected! Code: %d Reason: %s"
						, 1, args[0].toString()) );
			}
		})
		.on("error", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				isConnected = false;
				if(mResultCallback != null){
					// Only an Exception argument is passed on; any other argument reaches onError
					// as null.
					mResultCallback.onError(args.length > 0 && args[0] instanceof Exception ? (Exception) args[0] : null);
				}
				mLogger.printStreamerLog( String.format("Error! Streamer"	+ args[0].toString()) );
			}
		});

		// Listeners are attached before connect so the first connect event is caught.
		mSocket.connect();
	}
	
	private static boolean allowReconnect = false;

	public static void stopStreaming() {
		// Cleared before disconnecting so that the disconnect event this triggers is not reported
		// to the callback.
		allowReconnect = false;
		if(mSocket != null){
			mSocket.disconnect();
		}

		isConnected = false;
		// After this, add and remove calls reach a null socket; the resulting exception is caught
		// inside them and only logged.
		mSocket = null;
	}

	public static void addAssestsForUpdate(JSONArray assests) {

		if(assests != null) {
			try {
				// Sends the whole array as one "add" event; any exception is logged, not thrown.
				mSocket.emit("add", assests);
				mLogger.printStreamerLog("add asset : "+ assests.toString());
			} catch (Exception e) {
				mLogger.printStreamerLog("Exception add asset : "+ e.getMessage());
			}
		}
	}

	public static void removeAssetsFromUpdate(JSONArray assests) {

		if(assests != null) {
			try {
				mSocket.emit("remove", assests);
				mLogger.printStreamerLog("remove asset : "+assests.toString());
			} catch (Exception e) {
				mLogger.printStreamerLog("Exception remove asset : "+ e.getMessage());
			}
		}
	}

	/**
	 * Changes who receives later events without touching the connection.
	 */
	public static void setCurrentResultCallback(ResultCallback resultCallback){
		mResultCallback = resultCallback;
	}

	public static boolean isConnected() {
		return isConnected;
	}
	
	/**
	 * Shows a loading dialog, then requests the application configuration. On a valid response
	 * with a parsed code, it applies the parsed configuration and saves it to internal storage. On
	 * an invalid response, it dismisses the dialog and shows a server error.
	 */
	private static void updateConfigurationAfterLogout(final Context context){
		generalAPIManager = new GeneralAPIManager(context);
		final LoadingCustomDialog dialog = BaseLoadingDialogActivity.createLocalLoadingDialogInstance(context, "test cc", true);
		dialog.show();
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if (AppConfigAndVars.configData != null) {
					generalAPIManager.getApplicationConfigrutaionData(new GeneralRestClient.DoneCallback() {
						
						@Override
						public void onDone(final RestResponse result) {
							/* check if the server responded */
							if (result.isValidResponse()) {
								/* make sure the response code was parsed properly */
								if (result.getResponseCode() != null) {
									
									Thread t = new Thread(new Runnable() {
										
										@Override
										public void run() {
											/* parse the configuration data Object from the server */
											AppConfigDataObject appConfigData = ConfigParser.parseAppConfigData(result.getResponseString());
											
											if (appConfigData != null) {
												AppConfigAndVars.configData.applyConfiguration(appConfigData);
												
												/* save the data to the phone internal storage */
												DeviceStorageManager.saveSerializedConfigObjectToInternalStorage(context, appConfigData);
											}
										
										}
									});
									t.run();
								}

							}else{
								dialog.dismiss();
								NotificationDialog.showServerErrorNotification(context);
							}
						}
					});
				}
				
				
			}
		});
		t.run();
	}

}
