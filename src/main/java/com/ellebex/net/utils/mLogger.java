package com.ellebex.net.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This is the general Logging class for this project.<br>
 * Can be highly customised through its static boolean flags, located in the beginning of the class.<br> 
 * 
 */
public final class mLogger {

	// Appearance fields
	public static boolean isGlobalShow = false;

	/**
	 * Each category prints only when both its own flag and isGlobalShow are true; all default to
	 * off.
	 */
	private static boolean isShowInfoLog =  false;
	private static boolean isShowDebugLog =  false;
	private static boolean isShowErrorLog =  false;
	private static boolean isShowWarningLog = false;
	private static boolean isShowToastLog =  false;
	public static boolean isAPIstringsDebugLog = false;
	private static boolean isShowStreamerLog = false;


	/**
	 * Print information LogCat without caller function.
	 * 
	 * @param mess
	 */
	public static void printInfo(String mess) {
		if (isShowInfoLog && isGlobalShow) {
			if (mess!=null){
				Log.i("Info", mess);
			}
		}
	}


	/**
	 * Print debug messages on LogCat without caller function.
	 * 
	 * @param mess
	 */
	public static void printDebug(String mess) {
		if (isShowDebugLog && isGlobalShow) {
			if (mess!=null){
				// Debug output goes to the info level, and printError below logs under the "Debug"
				// tag.
				Log.i("Debug", mess);
			}
		}
	}


	/**
	 * Print error messages on LogCat without caller function.<br>
	 * 
	 * @param mess
	 */
	public static void printError(String mess) {
		if (isShowErrorLog && isGlobalShow) {
			if (mess!=null){
				Log.e("Debug", "ERROR : " + mess);
			}
		}
	}


	/**
	 * Print API call formed string with request parameters.<br>
	 * Note: 'url' it essentially a simple String so you may use any kind of string such as a GET URL, Android Intent data, etc.
	 * 
	 * @param apiCallExecutor 
	 * @param url It may be a GET URL that included all the request parameters on it OR any other String.
	 * @param rq List of requested parameters.
	 */
	public static void printAPIcall(String apiCallExecutor, String url, List<NameValuePair> rq) {
		if (isAPIstringsDebugLog && isGlobalShow) {
			StringBuilder builder = new StringBuilder();
			if (url!=null){
				builder.append(url+"\n");
			}
			// An "&" is always added before the first parameter, even with no url or no
			// parameters.
			builder.append("&");
			if (rq!=null){
				for (int i=0;i<rq.size();i++){
					if (i!=0){
						builder.append("&");
					}
					// Names and values are printed raw, without URL encoding.
					builder.append(rq.get(i).getName()+"="+rq.get(i).getValue());
					builder.append("\n");
				}
			}
			Log.i("API string", apiCallExecutor + "  " + builder.toString());
		}
	}


	/**
	 * Print Warning messages on LogCat without caller function.
	 * 
	 * @param mess
	 */
	public static void printWarning(String mess) {
		if (isShowWarningLog && isGlobalShow) {
			if (mess!=null){
				// Warnings are logged at error level.
				Log.e("Warning", mess);
			}
		}
	}


	/**
	 * Print streaming log on LogCat.
	 * @param mess
	 */
	public static void printStreamerLog(String mess) {
		if (isShowStreamerLog && isGlobalShow) {
			if (mess!=null){
				Log.i("Streamer", mess);
			}
		}
	}


	/**
	 * Show Toast which contains the provided message.
	 * 
	 * @param context
	 * @param mess
	 */
	public static void printToastDebugLog(Context context, String mess) {
		if (isShowToastLog && isGlobalShow) {
			if (mess!=null){
				// Toast must be shown from a thread with a looper, normally the main thread.
				Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
			}
		}
	}

}
