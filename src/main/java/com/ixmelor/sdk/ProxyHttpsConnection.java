/*
 * Mirrors the plain HTTP wrapper for TLS: it opens a real HttpsURLConnection through a given
 * handler, forwards settings and reads to it, and reports request points to a RequestStats marked
 * as https. TLS-specific calls such as the cipher suite, certificates, socket factory and hostname
 * verifier go straight to the delegate, so they act on the connection that performs the handshake.
 * Input and output streams are wrapped once and cached, and header reads, getResponseCode,
 * getContent and disconnect each call into the tracker.
 */
package com.ixmelor.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL connection that delegates to a wrapped connection and records request statistics.
 */
public final class ProxyHttpsConnection extends HttpsURLConnection {
  /**
   * The HTTPS connection that actually talks to the server; the fields inherited from
   * HttpsURLConnection are not used by the forwarded methods.
   */
  private HttpsURLConnection delegate;
  /**
   * Shared with the stream wrappers created below, so body bytes and header calls go into one
   * record.
   */
  private RequestStats tracker = new RequestStats();
  private MeasuredOutputStream trackedOutput = null;
  /**
   * Stays null until getInputStream succeeds once; a failed attempt leaves it null so the next
   * call retries.
   */
  private TrackingInputStream trackedInput = null;

  /**
   * The handler must open an HttpsURLConnection; any other connection type makes the cast below
   * throw ClassCastException out of this constructor.
   */
  protected ProxyHttpsConnection(URL url, URLStreamHandler handler) throws IOException {
    super(url);
    tracker.setUrl(url);
    // Set before the delegate is opened, so the tracker carries this flag even if opening the
    // delegate throws.
    tracker.https = true;
    // Using the explicit handler bypasses the installed stream handler factory; opening through
    // the factory again would return to ProxyUrlStreamHandlerFactory.openConnection.
    delegate = (HttpsURLConnection) new URL(null, url.toString(), handler).openConnection();
  }

  public final void addRequestProperty(String key, String value) {
    delegate.addRequestProperty(key, value);
  }

  /**
   * The start is reported before the TLS connect, so a handshake failure still follows a markStart
   * call.
   */
  public final void connect() throws IOException {
    tracker.markStart();
    delegate.connect();
  }

  /**
   * finish is called first, then the delegate is disconnected, whether or not the body was read.
   */
  public final void disconnect() {
    tracker.finish();
    delegate.disconnect();
  }

  public final boolean getAllowUserInteraction() {
    return delegate.getAllowUserInteraction();
  }

  public final String getCipherSuite() {
    return delegate.getCipherSuite();
  }

  public final int getConnectTimeout() {
    return delegate.getConnectTimeout();
  }

  /**
   * finish runs only after the delegate returns the content; an IOException from the delegate
   * skips it.
   */
  public final Object getContent() throws IOException {
    Object o = delegate.getContent();
    tracker.finish();
    return o;
  }

  @SuppressWarnings("unchecked")
  public final Object getContent(Class[] classes) throws IOException {
    Object o = delegate.getContent(classes);
    tracker.finish();
    return o;
  }

  public final String getContentEncoding() {
    return delegate.getContentEncoding();
  }

  public final int getContentLength() {
    return delegate.getContentLength();
  }

  public final String getContentType() {
    return delegate.getContentType();
  }

  public final long getDate() {
    return delegate.getDate();
  }

  public final boolean getDefaultUseCaches() {
    return delegate.getDefaultUseCaches();
  }

  public final boolean getDoInput() {
    return delegate.getDoInput();
  }

  public final boolean getDoOutput() {
    return delegate.getDoOutput();
  }

  public final InputStream getErrorStream() {
    return delegate.getErrorStream();
  }

  public final long getExpiration() {
    return delegate.getExpiration();
  }

  /**
   * The header is read first; the response code is then fetched and passed to markResponse, and
   * any IOException from that is dropped so the header value is still returned.
   */
  public final String getHeaderField(int n) {
    String s = delegate.getHeaderField(n);
    try {
      tracker.markResponse(delegate.getResponseCode());
    } catch (IOException e) {
    }
    return s;
  }

  public final String getHeaderField(String name) {
    String r = delegate.getHeaderField(name);
    try {
      tracker.markResponse(delegate.getResponseCode());
    } catch (IOException e) {
    }
    return r;
  }

  public final long getHeaderFieldDate(String name, long defaultValue) {
    long res = delegate.getHeaderFieldDate(name, defaultValue);
    try {
      tracker.markResponse(delegate.getResponseCode());
    } catch (IOException e) {
    }
    return res;
  }

  public final int getHeaderFieldInt(String name, int defaultValue) {
    int res = delegate.getHeaderFieldInt(name, defaultValue);
    try {
      tracker.markResponse(delegate.getResponseCode());
    } catch (IOException e) {
    }
    return res;
  }

  public final String getHeaderFieldKey(int n) {
    String res = delegate.getHeaderFieldKey(n);
    try {
      tracker.markResponse(delegate.getResponseCode());
    } catch (IOException e) {
    }
    return res;
  }

  /**
   * Same pattern as the single header getters: the map from the delegate is returned unchanged,
   * with markResponse called as a side step.
   */
  public final Map getHeaderFields() {
    Map res = delegate.getHeaderFields();
    try {
      tracker.markResponse(delegate.getResponseCode());
    } catch (IOException e) {
    }
    return res;
  }

  public final HostnameVerifier getHostnameVerifier() {
    return delegate.getHostnameVerifier();
  }

  public final long getIfModifiedSince() {
    return delegate.getIfModifiedSince();
  }

  /**
   * Only the first successful call calls markStart, wraps the delegate stream and calls
   * markResponse; later calls return the cached wrapper, so the tracker is not touched again.
   */
  public final InputStream getInputStream() throws IOException {
    if (trackedInput == null) {
      tracker.markStart();
      trackedInput = new TrackingInputStream(delegate.getInputStream(), tracker);
      // The response is already available once getInputStream has returned, so this call does not
      // send the request a second time.
      tracker.markResponse(delegate.getResponseCode());
    }
    return trackedInput;
  }

  public final boolean getInstanceFollowRedirects() {
    return delegate.getInstanceFollowRedirects();
  }

  public final long getLastModified() {
    long res = delegate.getLastModified();
    try {
      tracker.markResponse(delegate.getResponseCode());
    } catch (IOException e) {
    }
    return res;
  }

  public final Certificate[] getLocalCertificates() {
    return delegate.getLocalCertificates();
  }

  public final Principal getLocalPrincipal() {
    return delegate.getLocalPrincipal();
  }

  /**
   * markStart is called on every invocation, while the MeasuredOutputStream wrapper is created
   * only the first time and then reused.
   */
  public final OutputStream getOutputStream() throws IOException {
    tracker.markStart();
    if (trackedOutput == null) {
      trackedOutput = new MeasuredOutputStream(delegate.getOutputStream(), tracker);
    }
    return trackedOutput;
  }

  /**
   * Forwarded because only the delegate has completed the TLS handshake; the inherited state never
   * connects.
   */
  public final Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
    return delegate.getPeerPrincipal();
  }

  public final Permission getPermission() throws IOException {
    return delegate.getPermission();
  }

  public final int getReadTimeout() {
    return delegate.getReadTimeout();
  }

  public final String getRequestMethod() {
    return delegate.getRequestMethod();
  }

  public final Map getRequestProperties() {
    return delegate.getRequestProperties();
  }

  public final String getRequestProperty(String key) {
    return delegate.getRequestProperty(key);
  }

  /**
   * Order matters for the tracker: markStart before the request, markResponse with the returned
   * code after it; an exception leaves only the start reported.
   */
  public final int getResponseCode() throws IOException {
    tracker.markStart();
    int code = delegate.getResponseCode();
    tracker.markResponse(code);
    return code;
  }

  /**
   * No markStart here, only markResponse with a second fetch of the response code.
   */
  public final String getResponseMessage() throws IOException {
    String s = delegate.getResponseMessage();
    tracker.markResponse(delegate.getResponseCode());
    return s;
  }

  public final SSLSocketFactory getSSLSocketFactory() {
    return delegate.getSSLSocketFactory();
  }

  public final Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
    return delegate.getServerCertificates();
  }

  public final URL getURL() {
    return delegate.getURL();
  }

  public final boolean getUseCaches() {
    return delegate.getUseCaches();
  }

  public final void setAllowUserInteraction(boolean flag) {
    delegate.setAllowUserInteraction(flag);
  }

  public final void setChunkedStreamingMode(int chunkLength) {
    delegate.setChunkedStreamingMode(chunkLength);
  }

  public final void setConnectTimeout(int timeoutMillis) {
    delegate.setConnectTimeout(timeoutMillis);
  }

  public final void setDefaultUseCaches(boolean flag) {
    delegate.setDefaultUseCaches(flag);
  }

  public final void setDoInput(boolean flag) {
    delegate.setDoInput(flag);
  }

  public final void setDoOutput(boolean flag) {
    delegate.setDoOutput(flag);
  }

  public final void setFixedLengthStreamingMode(int contentLength) {
    delegate.setFixedLengthStreamingMode(contentLength);
  }

  public final void setFixedLengthStreamingMode(long contentLength) {
    delegate.setFixedLengthStreamingMode(contentLength);
  }

  /**
   * The verifier is set on the delegate, since that connection is the one whose handshake it
   * checks.
   */
  public final void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    delegate.setHostnameVerifier(hostnameVerifier);
  }

  public final void setIfModifiedSince(long ifModifiedSince) {
    delegate.setIfModifiedSince(ifModifiedSince);
  }

  public final void setInstanceFollowRedirects(boolean flag) {
    delegate.setInstanceFollowRedirects(flag);
  }

  public final void setReadTimeout(int timeoutMillis) {
    delegate.setReadTimeout(timeoutMillis);
  }

  public final void setRequestMethod(String method) throws ProtocolException {
    delegate.setRequestMethod(method);
  }

  public final void setRequestProperty(String key, String value) {
    delegate.setRequestProperty(key, value);
  }

  /**
   * Setting the factory on the delegate is what changes the sockets used; storing it on the
   * inherited state would have no effect.
   */
  public final void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
    delegate.setSSLSocketFactory(sslSocketFactory);
  }

  public final void setUseCaches(boolean flag) {
    delegate.setUseCaches(flag);
  }

  public final String toString() {
    return delegate.toString();
  }

  public final boolean usingProxy() {
    return delegate.usingProxy();
  }
}
