/*
 * Holds app-wide constants and static state: product type codes, colours, refresh intervals in
 * milliseconds and a server clock offset. The offset is set from a server time and then added to
 * the device clock on every read. isMustUpdateApplication compares the installed version name with
 * the forced-update version held in configData.
 */
package com.ellebex.net.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.ellebex.net.utils.mLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class AppConfigAndVars {
	public static final int NO_PRODUCT_TYPE = -1;
	public static final int PRODUCT_TYPE_SHORT_TERM = 0;
	public static final int PRODUCT_TYPE_SIXTY_SECONDS = 1;
	public static final int PRODUCT_TYPE_ONE_TOUCH = 2;
	public static final int PRODUCT_TYPE_PAIRS = 3;
	public static final int PRODUCT_TYPE_LONG_TERM = 4;
	public static final int PRODUCT_TYPE_FOREX = 5;
	public static int RED_COLOR = Color.parseColor("#9b1004");
	public static int GREEN_COLOR = Color.parseColor("#0f7427");
	public static int GREY_COLOR = Color.parseColor("#929292");
	
	public static int GREEN_BLINK_COLOR = Color.parseColor("#CC66CC66"); // text fading green color
	public static int RED_BLINK_COLOR = Color.parseColor("#CCCC6666"); // text fading red color
	
	/**
	 * 60000 is one minute, 1800000 is thirty minutes and 86400000 is one day.
	 */
	public static final long POSITIONS_UPDATE_INTERVAL = 60000;
	public static final long VISITOR_DATA_UPDATE_INTERVAL = 1800000;
	public static final long COUNTRIES_UPDATE_INTERVAL = 86400000;
	public static final long LANGUAGE_UPDATE_INTERVAL = 86400000;
	
	/**
	 * Server time minus device time in milliseconds; it stays zero until setServerRealGMTtime
	 * runs.
	 */
	public static long serverTimeSyncGap = 0l;
	public static final TimeZone DEVICE_CALENDAR_TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");
	
	public static final long MINUTE_TO_MILLIS_MULTIPLY_FACTOR = 60000;
	public static final long RATE_APPLICATION_POPUP_TIMOUT = 3500;
	public static final int NUM_OF_RECONNECTION_TRIES = 3;
	/**
	 * 1200000 ms is twenty minutes.
	 */
	public static final long CONFIGURATION_DATA_EXPITY_INTERVAL = 1200000;
	
	// initialization to avoid crash when using configData before it get data from server.
	public static AppConfigDataObject configData = new AppConfigDataObject();
	
	public static void setServerRealGMTtime(long servertime){
		Calendar GMTtime = Calendar.getInstance(DEVICE_CALENDAR_TIME_ZONE_UTC);
		
		// Epoch millis do not depend on the calendar's zone. If the server reports a time 5000 ms
		// later than the device clock, the gap is 5000, and getServerRealGMTtime adds it back.
		serverTimeSyncGap = servertime - GMTtime.getTimeInMillis();
	}
	
	public static long getServerRealGMTtime(){
		Calendar GMTtime = Calendar.getInstance(DEVICE_CALENDAR_TIME_ZONE_UTC);
		
		return GMTtime.getTimeInMillis()+serverTimeSyncGap;
	}
	
	/**
	 * Formats the device clock itself; the server offset is not applied.
	 */
	public static String getRealGMTtime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date datetime = new Date();
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

	    return sdf.format(datetime);
	}
	
	/**
	 * Returns true only when both strings have three dot-separated numeric parts and, at the first
	 * part that differs, the required part is larger. Required 2.3.0 against installed 2.2.9 gives
	 * true at the second part, against 2.4.0 gives false, and equal versions give false. A
	 * non-numeric part makes Integer.valueOf throw.
	 */
	public static boolean isMustUpdateApplication(Context context){
		boolean result =false;
		
		if(configData.appForceUpdateVersionStr!=null && ! configData.appForceUpdateVersionStr.equals("") ){
			String[] updateVersionValues = configData.appForceUpdateVersionStr.split("\\.");
			if(updateVersionValues.length==3){
				String phoneVersion = null;
				
				try {
					 PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					 phoneVersion = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
						mLogger.printError(e.getMessage());
				}
				
				if(phoneVersion!=null){
					String[] phoneVersionValues =phoneVersion.split("\\.");
					
					if(phoneVersionValues.length==updateVersionValues.length){
						for(int i = 0 ; i < updateVersionValues.length ; i++){
							if(!(Integer.valueOf(updateVersionValues[i].trim()) == Integer.valueOf(phoneVersionValues[i].trim()))){
								if(Integer.valueOf(updateVersionValues[i].trim()) > Integer.valueOf(phoneVersionValues[i].trim())){
									result = true;
									break;
								}else if(Integer.valueOf(updateVersionValues[i].trim())  < Integer.valueOf(phoneVersionValues[i].trim())){
									break;
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	

}
