package com.ixmelor.sdk;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.List;
import java.util.concurrent.Callable;

public class ProxySetupTask implements Callable {
	public static final String tag = ProxySetupTask.class.getSimpleName();

	private int mode;
	private Proxy proxy;
	private List hosts;

	public ProxySetupTask(int port, int modeCheck, List hostPatterns) {
		proxy = createProxy(port);
		mode = modeCheck;
		hosts = hostPatterns;
	}

	public static Proxy createProxy(int port) {
		// Port 0 means no proxy. The address is created unresolved, so no DNS lookup happens here.
		return  (port == 0)? null : new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", port));	
	}

	public final HostPatternProxySelector createSelector() {
		// The current default becomes the fallback for null URIs. The new selector starts with
		// enabled false, so it answers direct until a caller sets enabled.
		HostPatternProxySelector psel = new HostPatternProxySelector(ProxySelector.getDefault(), mode, hosts);
		// With no port, or with a selector of this type already the default, the new selector gets
		// no proxy and is not installed, but it is still returned.
		if (proxy != null) {
			// only install once; skip if our selector is already the default
			if (!(ProxySelector.getDefault() instanceof HostPatternProxySelector)) {
				psel.setProxy(proxy);
				ProxySelector.setDefault(psel);
			}
		}
		return psel;
	}

	public Object call() {
		return createSelector();
	}
}
