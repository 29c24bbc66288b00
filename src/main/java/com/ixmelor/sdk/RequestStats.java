/*
 * Holds the timings, byte counts and URL parts of one HTTP request. Each mark method keeps only
 * the first timestamp it sees. finish stamps the end time, sets method through CProxyJNI and, for
 * HTTPS requests only, passes the record to MetricsHolder.
 */
package com.ixmelor.sdk;

import com.ixmelor.cproxy.CProxyJNI;

import java.net.URL;

public class RequestStats {
    public static final String tag = RequestStats.class.getSimpleName();
    String url = null;
    String host = null;
    /**
     * setUrl replaces the default 80 with URL.getPort, which returns -1 when the URL gives no
     * explicit port.
     */
    int port = 80;
    String path = null;
    public boolean https = false;
    /**
     * Set in finish from CProxyJNI.getValueByString(1, host).
     */
    int method = 0; 
    int responseCode = 0;

    /**
     * Times are epoch milliseconds, and 0 means not yet marked.
     */
    long startTime = 0;
    long writeStartTime =0;
    long responseTime =0;
    long endTime = 0;
    long requestBytes=0;
    long responseBytes =0;

    public final void markStart() {
	if (this.startTime==0)
	    this.startTime = System.currentTimeMillis();
    }
	
    public final void markWriteStart() {
	if (this.writeStartTime==0)
	    this.writeStartTime = System.currentTimeMillis();
    }

    public final void markResponse(int code) {
	if (this.responseTime==0) {
	    this.responseTime = System.currentTimeMillis();
	    this.responseCode = code;		    
	}
    }
	
    public final void finish() {
	// A second call to finish does nothing, so a record is added at most once.
	if (this.endTime==0) {
	    this.endTime = System.currentTimeMillis();
	    this.method = CProxyJNI.getValueByString(1, this.host);

	    if (https) {
		MetricsHolder.getInstance().addRecord(this);
	    }
	}
    }

    public final void addRequestBytes(long requestBytes) {
	// Values add up across calls, and a negative argument lowers the total.
	this.requestBytes = this.requestBytes + requestBytes;
    }

    public final void addResponseBytes(long responseBytes) {
	this.responseBytes = this.responseBytes + responseBytes;  
    }

    public final void setUrl(URL newUrl) {
	this.url = newUrl.toString();
	this.host = newUrl.getHost();
	this.path = newUrl.getPath();
	this.port = newUrl.getPort();
    }

};
