/*
 * Collects timing and byte counts for each call made through the older com.squareup.okhttp client.
 * It fills a RequestStats from the request and times the call through the chain. It then hands the
 * stats to finish, which stores only HTTPS calls.
 */
package com.ixmelor.sdk;

import java.io.IOException;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

public class LegacyStatsInterceptor implements Interceptor {

    public static final String tag = LegacyStatsInterceptor.class.getSimpleName();
	
    public LegacyStatsInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
    	Request request = chain.request();
        RequestStats stats = new RequestStats();
        RequestBody requestBody = request.body();
        stats.setUrl(request.url());
        stats.https = request.isHttps();
        if (requestBody != null) {
        	// contentLength returns -1 when the length is unknown, and that value is added
        	// unchanged.
        	stats.addRequestBytes(requestBody.contentLength());
        }       
        // Marked just before proceed, so the measured time covers the later interceptors and the
        // network.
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
