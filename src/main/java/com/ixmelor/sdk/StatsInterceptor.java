/*
 * Collects timing and byte counts for each call made through an okhttp3 client. It follows the
 * same steps as LegacyStatsInterceptor, but first converts the okhttp3 URL type to java.net.URL.
 */
package com.ixmelor.sdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StatsInterceptor implements Interceptor {

    public static final String tag = StatsInterceptor.class.getSimpleName();
	
    public StatsInterceptor() {
    	
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
    	Request request = chain.request();
        RequestStats stats = new RequestStats();
        RequestBody requestBody = request.body();
        // HttpUrl.url() gives the java.net.URL that setUrl expects.
        stats.setUrl(request.url().url());
        stats.https = request.isHttps();
        if (requestBody != null) {
        	// contentLength returns -1 when the length is unknown, and that value is added
        	// unchanged.
        	stats.addRequestBytes(requestBody.contentLength());
        }       
        stats.markStart();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
        	stats.addResponseBytes(responseBody.contentLength());
        }       
        // Recorded once proceed returns with the response headers, before the body has been read.
        stats.markResponse(response.code());
        stats.finish();
        return response;
    }
	
};
