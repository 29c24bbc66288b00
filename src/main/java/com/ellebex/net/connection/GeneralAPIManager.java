/*
 * Builds REST URLs from the app configuration and fetches platform data, language terms, visitor
 * data, application settings and asset price graphs. The plain requests go through the inherited
 * makeAsyncGETRequest with a DoneCallback. Graph requests pick a time-unit word, form a
 * graphData.spotgraph path and run a GraphDataTask or CandleGraphDataTask, which fetch in the
 * background, parse with GeneralDataParser and return the parsed data on the UI thread through
 * GraphDataCallback.
 */
package com.ellebex.net.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.graph.AssetCandleGraphData;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.parser.GeneralDataParser;

public class GeneralAPIManager extends BaseConnectionManager {
	
	/**
	 * Unit codes accepted by the two graph-history methods; each maps to its own word in the URL,
	 * and any unknown code falls back to "second".
	 */
	public static final int GRAPH_UNITS_SECONDS	 = 0;
	public static final int GRAPH_UNITS_HOUR	 = 1;
	public static final int GRAPH_UNITS_DAY		 = 2;
	public static final int GRAPH_UNITS_WEEK	 = 3;
	public static final int GRAPH_UNITS_MONTH	 = 4;
	public static final int GRAPH_UNITS_YEAR	 = 5;
	public static final int GRAPH_UNITS_FIVE_YEARS	 = 6;
	public static final int GRAPH_UNITS_MINUTES	 = 7;
	
	public GeneralAPIManager(Context ctx) {
		super(ctx);
	}

	/**
	 * countryCode must not be null; the string "NONE" skips the country segment. For "DE" the path
	 * becomes site_host/platformAjax/PlatformData/DE/ followed by platformData.
	 */
	public void getPlatformData(
			GeneralRestClient.DoneCallback doneCallback,
			String countryCode) {
		
		String url = AppConfigAndVars.configData.site_host
				+ "/" + AppConfigAndVars.configData.platformAjax + "/";
		// Calls equals on countryCode, so a null code throws here.
		if (!countryCode.equals("NONE")) {
			url += "PlatformData" + "/"
					+ countryCode + "/" + AppConfigAndVars.configData.platformData;
		} else {
			url += AppConfigAndVars.configData.platformData;
		}

		url = BaseConnectionManager.prepareUrlForSITErequest(url);
		
		makeAsyncGETRequest(
				url,
				3, doneCallback);
		
	}
	
	public void getLanguage(
			String languageLocale,
			GeneralRestClient.DoneCallback doneCallback) {
		
		String url = AppConfigAndVars.configData.site_host
				+ "/" + AppConfigAndVars.configData.rpcwp + "/terms/"
				+ languageLocale + "/terms.json";

		url = BaseConnectionManager.prepareUrlForSITErequest(url);
		
		makeAsyncGETRequest(
				url,
				3, doneCallback);
	}
	
	public void getVisitorData(
			final GeneralRestClient.DoneCallback doneCallback) {
		
		String url = AppConfigAndVars.configData.site_host + "/RPCWP/visitorData";

		url = BaseConnectionManager.prepareUrlForSITErequest(url);
		
		makeAsyncGETRequest(
				url,
				3, doneCallback);
	}

	/**
	 * The path segment is the negative span plus the unit word, so 24 with GRAPH_UNITS_HOUR and
	 * asset 7 gives "/binary/-24hour/now/asset/7/graphData.spotgraph".
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getAssetGraphHistoryData(
			int lastHoursVal,
			int assetId,
			int timeUnits,
			final GraphDataCallback dataCallback) {
		
		String units = "second";
		switch (timeUnits) {
			case GRAPH_UNITS_SECONDS:
				units = "second";
				break;
			case GRAPH_UNITS_HOUR:
				units = "hour";
				break;
			case GRAPH_UNITS_DAY:
				units = "day";
				break;
			case GRAPH_UNITS_WEEK:
				units = "week";
				break;
			case GRAPH_UNITS_MONTH:
				units = "month";
				break;
			case GRAPH_UNITS_YEAR:
				units = "year";
				break;
			// Here both GRAPH_UNITS_FIVE_YEARS and GRAPH_UNITS_MINUTES send "second", unlike the
			// candle request which sends "minutes" for them.
			case GRAPH_UNITS_FIVE_YEARS:
				units = "second";
				break;
			case GRAPH_UNITS_MINUTES:
				units = "second";
				break;
			default:
				units = "second";
				break;
		}
		
		String url = AppConfigAndVars.configData.site_host
				+ "/" + AppConfigAndVars.configData.platformAjax + "/graph/regular"
				+ "/binary/-" + lastHoursVal + units + "/now/asset/" + assetId
				 + "/graphData.spotgraph" + "?sourcePlatform=mobile-Android";

		// From API 11 the task runs on the shared thread pool so several graph loads can run side
		// by side; older versions use plain execute().
		if (Build.VERSION.SDK_INT >= 11) {
			new GraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url),
					dataCallback)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url),
					dataCallback).execute();
		}

	}

	/**
	 * Same shape as the line graph but on the Candle path with "/now/m/"; 60 with
	 * GRAPH_UNITS_MINUTES and asset 7 gives "/Candle/-60minutes/now/m/7". isFirstTime is handed on
	 * to the candle parser.
	 */
	public void getAssetCandleGraphHistoryData(
			int lastHoursVal,
			int assetId,
			int timeUnits,
			Boolean isFirstTime,
			final GraphDataCallback dataCallback) {
		
		String units = "second";
		switch (timeUnits) {
			case GRAPH_UNITS_SECONDS:
				units = "second";
				break;
			case GRAPH_UNITS_HOUR:
				units = "hour";
				break;
			case GRAPH_UNITS_DAY:
				units = "day";
				break;
			case GRAPH_UNITS_WEEK:
				units = "week";
				break;
			case GRAPH_UNITS_MONTH:
				units = "month";
				break;
			case GRAPH_UNITS_YEAR:
				units = "year";
				break;
			case GRAPH_UNITS_FIVE_YEARS:
				units = "minutes";
				break;
			case GRAPH_UNITS_MINUTES:
				units = "minutes";
				break;
			default:
				units = "second";
				break;
		}
		
		String url = AppConfigAndVars.configData.site_host
				+ "/" + AppConfigAndVars.configData.platformAjax + "/graph/regular"
				+ "/Candle/-" + lastHoursVal + units + "/now" + "/m/" + assetId
				 + "/graphData.spotgraph" + "?sourcePlatform=mobile-Android";

		if (Build.VERSION.SDK_INT >= 11) {
			new CandleGraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url), isFirstTime,
					dataCallback)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new CandleGraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url), isFirstTime,
					dataCallback).execute();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getAssetOneTouchGraphHistoryData(
			int optionId,
			String from,
			String to,
			final GraphDataCallback dataCallback) {
		
		// from and to are put into the path exactly as passed, so they must already be valid path
		// segments.
		String url = AppConfigAndVars.configData.site_host
				+ "/" + AppConfigAndVars.configData.platformAjax + "/graph/regular/oneTouch"
				+ "/" +from + "/" +to
				+"/optionOneTouch/"+  String.valueOf(optionId) + "/graphData.spotgraph"
				+ "?sourcePlatform=mobile-Android";

		if (Build.VERSION.SDK_INT >= 11) {
			new GraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url),
					dataCallback)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url),
					dataCallback).execute();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getAssetOneTouchCandleGraphHistoryData(
			int assetId,
			String from,
			String to,
			Boolean isFirstTime,
			final GraphDataCallback dataCallback) {
		
		// The span is fixed at -86400minutes on the "d" series for the asset; the from and to
		// arguments do not enter this URL.
		String url = AppConfigAndVars.configData.site_host
				+ "/" + AppConfigAndVars.configData.platformAjax + "/graph/regular/Candle"
				+ "/-86400minutes/now/d" + "/" + String.valueOf(assetId)
				+ "/graphData.spotgraph" + "?sourcePlatform=mobile-Android";

		if (Build.VERSION.SDK_INT >= 11) {
			new CandleGraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url), isFirstTime,
					dataCallback)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new CandleGraphDataTask(
					BaseConnectionManager.prepareUrlForSITErequest(url), isFirstTime,
					dataCallback).execute();
		}
	}
	
	public void getApplicationConfigrutaionData(
			final GeneralRestClient.DoneCallback doneCallback) {
		
		String url = AppConfigAndVars.configData.site_host + "/" +
				AppConfigAndVars.configData.rpcwp
				+ "/" + AppConfigAndVars.configData.applicationSettings;

		// Unlike the other plain requests, this URL is prepared by prepareUrlForANYrequest instead
		// of prepareUrlForSITErequest.
		url = BaseConnectionManager.prepareUrlForANYrequest(url);
		
		makeAsyncGETRequest(
				url,
				3, doneCallback);
	}
	
	/**
	 * Inner (non-static) task, so each instance keeps a reference to its GeneralAPIManager.
	 */
	class GraphDataTask extends AsyncTask<Void, Void, AssetGraphData> {
		String url;
		GraphDataCallback dataCallback;
		
		public GraphDataTask(
				String url,
				final GraphDataCallback dataCallback) {
			
			this.url = url;
			this.dataCallback = dataCallback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AssetGraphData doInBackground(Void... arg0) {
			
			AssetGraphData mgraphData = null;
			RestResponse result = null;
			
			// Up to three attempts until a response body arrives
			for (int connTry = 1; connTry <= 3; connTry++) {
				result = GeneralRestClient.makeGetConnection(url);
				
				
				if (result.getResponseString() != null) {
					break;
				}
			}
			
			if (result != null) {
				mgraphData = GeneralDataParser.parseAssetRateHistory(
						result.getResponseString());
			}
			
			return mgraphData;
		}

		@Override
		protected void onPostExecute(AssetGraphData result) {
		
			// Runs on the UI thread and passes whatever the parser returned, or null if no
			// response object was kept.
			dataCallback.onGraphDataRecived(result);
			
		}

	}
	

	class CandleGraphDataTask extends AsyncTask<Void, Void, AssetCandleGraphData> {
		String url;
		Boolean isFirstTime;
		GraphDataCallback dataCallback;

		public CandleGraphDataTask(
				String url,
				Boolean isFirstTime,
				final GraphDataCallback dataCallback) {

			this.url = url;
			this.dataCallback = dataCallback;
			this.isFirstTime = isFirstTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected AssetCandleGraphData doInBackground(Void... arg0) {
			
			AssetCandleGraphData mgraphData = null;
			RestResponse result = null;
			// Up to three attempts until a response body arrives
			for (int connTry = 1; connTry <= 3; connTry++) {
				result = GeneralRestClient.makeGetConnection(url);
				
				
				if (result.getResponseString() != null) {
					break;
				}
			}
			
			if (result != null) {
				mgraphData = GeneralDataParser.parseAssetRateHistoryForCandle(
						result.getResponseString(), isFirstTime);
			}
			
			return mgraphData;
		}

		@Override
		protected void onPostExecute(AssetCandleGraphData result) {
		
			dataCallback.onCandleGraphDataRecived(result);
			
		}

	}

	
	/**
	 * Only one of the two methods is called per request: line graph tasks call onGraphDataRecived,
	 * candle tasks call onCandleGraphDataRecived.
	 */
	public interface GraphDataCallback {
		
		public void onGraphDataRecived(AssetGraphData result);
		
		public void onCandleGraphDataRecived(AssetCandleGraphData result);
		
	}

}
