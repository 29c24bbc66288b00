/*
 * Installs a process-wide URL stream handler factory that sends every http and https URL through
 * ProxyStreamHandler. install looks up the platform HTTP and HTTPS handlers by reflection and
 * registers the factory only if both are found. openConnection then asks the default ProxySelector
 * whether the URL goes through an HTTP proxy: such URLs get a tracking wrapper, and others get a
 * plain connection from the platform handler.
 */
package com.ixmelor.sdk;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;

public class ProxyUrlStreamHandlerFactory implements URLStreamHandlerFactory {
  public static final String TAG = ProxyUrlStreamHandlerFactory.class.getSimpleName();
  /**
   * Set on the first install call and never cleared, so later install calls do nothing even when
   * registration was skipped.
   */
  private static ProxyUrlStreamHandlerFactory instance = null;
  private URLStreamHandler httpHandler;
  private URLStreamHandler httpsHandler;

  public ProxyUrlStreamHandlerFactory() {
  }

  /**
   * Any reflection failure is logged and turns into null, which install treats as a reason not to
   * register.
   */
  private static URLStreamHandler createHandler(String className) {
    try {
      return (URLStreamHandler) Class.forName(className).getConstructor().newInstance();
    } catch (ClassNotFoundException e) {
      Logger.warn(TAG, "Failed to get default handler: " + className, e);
    } catch (NoSuchMethodException e) {
      Logger.warn(TAG, "Failed to get default handler: " + className, e);
    } catch (InstantiationException e) {
      Logger.warn(TAG, "Failed to get default handler: " + className, e);
    } catch (IllegalAccessException e) {
      Logger.warn(TAG, "Failed to get default handler: " + className, e);
    } catch (InvocationTargetException e) {
      Logger.warn(TAG, "Failed to get default handler: " + className, e);
    }
    return null;
  }

  /**
   * URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a second
   * call; the null check on instance, under synchronization, keeps this method from reaching that
   * second call.
   */
  public static synchronized void install() {
    if (instance == null) {
      instance = new ProxyUrlStreamHandlerFactory();

      instance.httpHandler = createHandler("com.android.okhttp.HttpHandler");
      instance.httpsHandler = createHandler("com.android.okhttp.HttpsHandler");
      // Both handlers are needed; openConnection uses them to open the real connections.
      boolean success = (instance.httpHandler != null && instance.httpsHandler != null);

      if (success) {
        URL.setURLStreamHandlerFactory(instance);
      } else {
        Logger.warn(TAG, "Not setting URLStreamHandlerFactory");
      }
    }
  }

  final URLConnection openConnection(URL url) throws IOException {
    String protocol = url.getProtocol();

    // Only connections that are not to the local host and that the system proxy routes over HTTP get tracked
    boolean throughProxy = !(url.getHost().equals("127.0.0.1"));

    if (throughProxy) {
      try {
        ProxySelector selector = ProxySelector.getDefault();
        List<java.net.Proxy> proxies = selector.select(url.toURI());
        if (proxies.size() == 0)
          throughProxy = false;
        else {
          switch (proxies.get(0).type()) {
            case HTTP:
              break;
            case DIRECT:
            default:
              throughProxy = false;
              break;
          }
        }
      } catch (URISyntaxException e) {

      }
    }


    if (protocol.equals("http")) {
      // The non-tracked path still builds the URL with the explicit platform handler, so it does
      // not return to this factory.
      return throughProxy ? new ProxyHttpConnection(url, this.httpHandler) : ((new URL(null, url.toString(), this.httpHandler).openConnection()));
    } else if (protocol.equals("https")) {
      return throughProxy ? new ProxyHttpsConnection(url, this.httpsHandler) : ((new URL(null, url.toString(), this.httpsHandler).openConnection()));
    } else {
      throw new IllegalArgumentException("Unexpected protocol: " + protocol);
    }
  }

  /**
   * Returning null for other protocols leaves URL to use its default handler for them.
   */
  public URLStreamHandler createURLStreamHandler(String protocol) {
    if (protocol.equals("http") || protocol.equals("https")) {
      return new ProxyStreamHandler(this, protocol);
    }
    Logger.info(TAG, "Unsupported protocol: " + protocol);
    return null;
  }
}
