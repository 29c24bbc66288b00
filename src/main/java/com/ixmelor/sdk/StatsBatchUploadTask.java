/*
 * Uploads a batch of per-request records, already in a JSON array, as one gzip-compressed JSON
 * POST to the configured requests URL. Client and device fields are sent alongside the batch. A
 * null or empty batch is skipped. A JSON, encoding or IO failure ends the task silently with no
 * retry, so that batch is not sent.
 */
package com.ixmelor.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsBatchUploadTask implements Runnable {
    private static final String tag = StatsBatchUploadTask.class.getSimpleName();

    private JSONArray requests;
    private String clientKey;
    private String appVersion;
    private String deviceId;
    private String model;
    private int osVersion;
    private boolean passthru;
    private String clientIp;

    public StatsBatchUploadTask(JSONArray pRequests,String clientKey, String appVersion, String deviceId,String model, int osVersion, String clientIp,boolean passthru) {
    	this.requests = pRequests;
    	this.clientKey = clientKey;
    	this.appVersion = appVersion;
    	this.clientIp = clientIp;
    	this.deviceId = deviceId;
    	this.model = model;
    	this.osVersion = osVersion;
    	this.passthru = passthru;
    }

    public void run() {      
		
		// Returns before any connection is opened.
		if (requests == null || requests.length() == 0) {
		    return;
		}
		
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("requests", requests);
			reqObj.put("clientkey", clientKey);
			reqObj.put("os", SdkConfig.getInstance().getPlatform());
			reqObj.put("os_ver", Integer.toString(osVersion));
			// URL-encoded, so a space in the model becomes '+'.
			reqObj.put("model", URLEncoder.encode(model, "UTF-8"));
			reqObj.put("app_ver", appVersion);
			reqObj.put("sdk_ver", "2.4.1");
			reqObj.put("device_id", deviceId);			
			reqObj.put("clientip", clientIp);
			reqObj.put("passthru", passthru);		   

		} catch(JSONException je) {
			return;
		} catch(UnsupportedEncodingException uee) {
			return;
		}

		HttpsURLConnection conn = null;


		try{
			String statsURLString = SdkConfig.getInstance().getRequestsUrl();URL url = new URL(statsURLString);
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
			// trailer before the response code is read.
			gos.write(reqObj.toString().getBytes());
			gos.close();
			os.close();

			// This call sends the request and waits for the server. Whatever the code, the task
			// ends the same way.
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
