package com.ellebex.net.utils;

import com.ellebex.net.config.AppConfigAndVars;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared date and number formatters.<br>
 * Dates are read and shown in the label time zone of the configuration (server times), so
 * initFormater is called again once the configuration is loaded (SplashActivity); the fields are
 * also made when the class loads, so they exist on every path. Numbers always use '.' as the
 * decimal point and no grouping, because their text is parsed back (Float.valueOf).
 */
public final class FormaterManager {

	/**
	 * Locale.ENGLISH symbols give a '.' decimal point whatever the device locale.
	 */
	public static DecimalFormatSymbols decimalSymbols;

	// dates sent by the server
	public static SimpleDateFormat posDateTimeWithSecFormater;
	public static SimpleDateFormat posTimeDateFormater;
	public static SimpleDateFormat posTimeDateWithSecFormater;
	public static SimpleDateFormat straitDateFormater;

	// dates shown to the user
	public static SimpleDateFormat dateFormater;
	public static SimpleDateFormat dateTimeFormater;
	public static SimpleDateFormat hmFormater;
	public static SimpleDateFormat hmsFormater;
	public static SimpleDateFormat mainClocktTimeFormater;
	public static SimpleDateFormat timeDateFormater;
	public static SimpleDateFormat timeDateFormaterWithSec;
	public static SimpleDateFormat timeZone;
	/** Formats a duration in milliseconds as minutes and seconds (a count-down). */
	public static SimpleDateFormat msFormater;

	// numbers
	public static DecimalFormat moneyFormater;
	public static DecimalFormat decimalPointFiveFormater;
	public static DecimalFormat decimalPointOneFormater;
	public static DecimalFormat noDotFormater;
	/** Re-configured per asset (fraction digits) by its users. */
	public static NumberFormat rateFormater;

	static {
		// This runs with whatever configuration exists when the class loads, possibly none yet.
		initFormater();
	}

	public static void initFormater() {
		TimeZone labelTimeZone = AppConfigAndVars.configData.lable_timeZone;
		if (labelTimeZone == null) {
			// A missing label time zone falls back to DEVICE_CALENDAR_TIME_ZONE_UTC.
			labelTimeZone = AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC;
		}
		// The symbols must be made before the number formats, which take them.
		decimalSymbols = new DecimalFormatSymbols(Locale.ENGLISH);

		posDateTimeWithSecFormater = dateFormat("yyyy-MM-dd HH:mm:ss", labelTimeZone);
		posTimeDateFormater = dateFormat("HH:mm dd/MM/yyyy", labelTimeZone);
		posTimeDateWithSecFormater = dateFormat("HH:mm:ss dd/MM/yyyy", labelTimeZone);
		straitDateFormater = dateFormat("yyyyMMddHHmmss", labelTimeZone);

		dateFormater = dateFormat("dd/MM/yyyy", labelTimeZone);
		dateTimeFormater = dateFormat("dd/MM/yyyy HH:mm", labelTimeZone);
		hmFormater = dateFormat("HH:mm", labelTimeZone);
		hmsFormater = dateFormat("HH:mm:ss", labelTimeZone);
		mainClocktTimeFormater = dateFormat("HH:mm:ss", labelTimeZone);
		timeDateFormater = dateFormat("HH:mm dd/MM/yyyy", labelTimeZone);
		timeDateFormaterWithSec = dateFormat("HH:mm:ss dd/MM/yyyy", labelTimeZone);
		timeZone = dateFormat("zzzz", labelTimeZone);
		// A duration is formatted as a time counted from the epoch, so the zone must have no
		// offset. For example, 185,000 ms gives "03:05". An hour or more wraps: 3,605,000 ms gives
		// "00:05".
		msFormater = dateFormat("mm:ss", AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);

		// For example, 1234.5 gives "1234.50" here and "1234.50000" with decimalPointFiveFormater.
		// rateFormater turns 1.23456789 into "1.23457" and 1.5 into "1.5". DecimalFormat rounds
		// HALF_EVEN by default.
		moneyFormater = numberFormat("0.00");
		decimalPointFiveFormater = numberFormat("0.00000");
		decimalPointOneFormater = numberFormat("0.0");
		noDotFormater = numberFormat("0");
		rateFormater = numberFormat("0.#####");
	}

	/**
	 * Remaining time as "H:mm:ss", or "m:ss" under an hour (e.g. 180000 gives "3:00").
	 */
	public static String getProperHMSfromMillis(long millis) {
		// Negative times show as "0:00".
		if (millis < 0) {
			millis = 0;
		}
		long totalSeconds = millis / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			// For example, 3,725,000 ms gives "1:02:05".
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
	}

	private static SimpleDateFormat dateFormat(String pattern, TimeZone zone) {
		// SimpleDateFormat and DecimalFormat are not thread-safe, so each shared field is for one
		// thread at a time.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(zone);
		return format;
	}

	private static DecimalFormat numberFormat(String pattern) {
		DecimalFormat format = new DecimalFormat(pattern, decimalSymbols);
		format.setGroupingUsed(false);
		return format;
	}
}
