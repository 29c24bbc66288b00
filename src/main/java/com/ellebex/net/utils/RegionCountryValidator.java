/*
 * Answers country and registration questions from one VisitorData that is loaded lazily from
 * internal storage and then held in a static field for the rest of the process. Each public query
 * calls getVisitorData first, so only the first call reads storage. isOpenAccountAllowed combines
 * the blocked-country and registration checks and shows a dialog when it refuses.
 */
package com.ellebex.net.utils;

import android.content.Context;

import com.ellebex.net.config.VisitorData;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.lang.LanguageManager;

/**
 * This class does region/country validation.
 * 
 */
public final class RegionCountryValidator {

private static VisitorData visitorData=null;
	
	/**
	 * Loads only while the field is null. A null result from storage is replaced by a new
	 * VisitorData, so the getters below never dereference null. That default is cached too, so
	 * storage is not read again.
	 */
	private static void getVisitorData(Context mContext){
		if (visitorData == null){
			visitorData = DeviceStorageManager.getVisitorDataFromInternalStorage(mContext);
			if (visitorData==null){
				visitorData = new VisitorData();
			}

		}
	}
	
	public static boolean isCountryBlocked(Context mContext) {
		getVisitorData(mContext);
		return visitorData.isCountryBlocked();
	}
	
	
	public static boolean isRegAllowed(Context mContext) {
		getVisitorData(mContext);
		return visitorData.isRegAllowed();
	}
	
	
	public static boolean isRegulatedCountry(Context mContext) {
		getVisitorData(mContext);
		return visitorData.isRegulatedCountry();
	}


	public static String getRegionLanguage(Context mContext) {
		getVisitorData(mContext);
		return visitorData.getRegionLanguage();
	}
	
	
	/**
	 * The blocked-country check runs first, so a blocked country shows only its own dialog even
	 * when registration is also disallowed; at most one dialog appears per call.
	 */
	public static boolean isOpenAccountAllowed(Context mContext){
		boolean accountCanBeOpened = true;
		if (isCountryBlocked(mContext)) {
			accountCanBeOpened = false;
			NotificationDialog.showNotificationMessageDialog(mContext, 
					LanguageManager.getLanguageStringValue("countryBlockedTitle"), 
					LanguageManager.getLanguageStringValue("countryBlockedMessage"));
		} else if (!isRegAllowed(mContext)){
			accountCanBeOpened = false;
			NotificationDialog.showNotificationMessageDialog(mContext, 
					LanguageManager.getLanguageStringValue("countryRegistrationBlockedTitle"), 
					LanguageManager.getLanguageStringValue("countryRegistrationBlockedMessage"));
		}
		return accountCanBeOpened;
	}
}
