/*
 * Stream handler that the factory returns for http and https URLs; each connection request is
 * handed back to the factory, which picks a tracked wrapper or a plain connection.
 */
package com.ixmelor.sdk;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class ProxyStreamHandler extends URLStreamHandler {
  final ProxyUrlStreamHandlerFactory factory;
  final String protocol;

  ProxyStreamHandler(ProxyUrlStreamHandlerFactory factory, String protocol) {
    this.factory = factory;
    this.protocol = protocol;
  }

  /**
   * Only http and https handlers are created by the factory, so any other protocol value is
   * treated as impossible.
   */
  protected final int getDefaultPort() {
    if (this.protocol.equals("http")) {
      return 80;
    } else if (this.protocol.equals("https")) {
      return 443;
    } else {
      throw new AssertionError();
    }
  }

  protected final URLConnection openConnection(URL url) throws IOException {
    return this.factory.openConnection(url);
  }

  /**
   * The caller's proxy argument is ignored; the factory consults the default ProxySelector itself
   * when choosing the connection type.
   */
  protected final URLConnection openConnection(URL url, Proxy proxy) throws IOException {
    return this.factory.openConnection(url);
  }
}
