/*
 * Sends one report of startup timings, together with network and device details, as a
 * gzip-compressed JSON POST to the configured init URL. The caller must set cpTime, porTime and
 * totalTime to positive values before running, or run does nothing. A failure while building the
 * JSON or while talking to the server ends the task silently. The response code is read but
 * changes nothing.
 */
package com.ixmelor.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class InitStatsUploadTask implements Runnable {
    private static final String tag = InitStatsUploadTask.class.getSimpleName();

    private boolean passthru;
    /**
     * cpTime is package-private while porTime and totalTime are public. All three must be above
     * zero for an upload to happen.
     */
    long cpTime;
    private String clientKey;
    private String appVersion;
    NetworkMonitor networkMonitor;

    public long porTime;
    public long totalTime;

    public InitStatsUploadTask(String clientKey, String appVersion, NetworkMonitor networkMonitor) {
        this.clientKey = clientKey;
        this.appVersion = appVersion;
        this.networkMonitor = networkMonitor;
    }

    public void run() {
	
	if (cpTime > 0 && porTime > 0 && totalTime > 0) {
	    NetworkType networkType = networkMonitor.networkType;
	    String networkSubType = networkMonitor.networkSubtype.subtypeName;
	    Boolean isFastNetwork = networkMonitor.fastNetwork;
	
	    JSONObject reqObj = new JSONObject();
	    try {
		reqObj.put("timestamp", Clock.timestamp());
		reqObj.put("por_time", porTime);
		reqObj.put("cp_time", cpTime);
		reqObj.put("t_time", totalTime);
		reqObj.put("net_type", networkType.apiName);
		// On WIFI the subtype is replaced by the literal "WIFI".
		reqObj.put("net_sub_type", (networkType == NetworkType.WIFI)?"WIFI":networkSubType);
		// The operator name is URL-encoded before it goes into the JSON, so a space becomes '+'.
		reqObj.put("net_op", URLEncoder.encode(networkMonitor.operatorName, "UTF-8"));
		reqObj.put("is_fast", isFastNetwork ? "1" : "0");
		reqObj.put("clientkey", clientKey);
		reqObj.put("os", SdkConfig.getInstance().getPlatform());
		reqObj.put("os_ver", Integer.toString(DeviceInfo.getSdkVersion()));
		reqObj.put("app_ver", appVersion);
		reqObj.put("sdk_ver", "2.4.1");
		reqObj.put("model", URLEncoder.encode(DeviceInfo.getDeviceModel(), "UTF-8"));
		reqObj.put("device_id", DeviceInfo.getDeviceIdentifier());
		reqObj.put("passthru", passthru);

	    } catch(JSONException je) {
	    	// If the JSON cannot be built, nothing is sent and no connection is opened.
	    	return;
	    } catch(UnsupportedEncodingException uee) {
	    	return;
	    }
	
	    HttpsURLConnection conn = null;


	    try{
			String statsURLString = SdkConfig.getInstance().getInitUrl();URL url = new URL(statsURLString);
			String authString = ApiAuth.authorizationHeader();
			conn = (HttpsURLConnection) url.openConnection(); 
			conn.setUseCaches (false);
			conn.setRequestProperty("Authorization", authString);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(os);        
			// getBytes uses the platform default charset. Closing the gzip stream writes its
			// trailer, and the body must be complete before getResponseCode sends the request.
			gos.write(reqObj.toString().getBytes());
			gos.close();
			os.close();

			// Both the success codes 200 and 204 and every other code lead to the same result:
			// nothing happens.
			int responseCode = conn.getResponseCode();


			if ( responseCode == 200 || responseCode == 204) {		    
			   // Stats captured succesfully	
			}		       
			else{		 
			}
	    } 
	    catch(IOException e){	
	    } finally {
		// Runs even after an IOException, so the connection is always released.
		if (conn != null) {
			conn.disconnect();
		    }
		}
	}
    }
}
