package com.ixmelor.sdk;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class HostPatternProxySelector extends ProxySelector {
	private static final String tag = HostPatternProxySelector.class.getSimpleName();

	/**
	 * Compared only with ProxyMode.ALL and ProxyMode.EXCLUDE_LISTED. Any other value proxies hosts
	 * that match a pattern and sends every other host direct.
	 */
	private int mode;
	public boolean enabled = false;
	/**
	 * Holds compiled Pattern objects. proxies holds at most one Proxy, because setProxy clears it
	 * before adding. directList holds only NO_PROXY.
	 */
	private List hostPatterns = new ArrayList();
	private List proxies = new ArrayList();	
	private List directList = new ArrayList();

	private ProxySelector defaultSelector;

	public HostPatternProxySelector(ProxySelector selector, int modeCheck, List hostPatternList) {
		if (selector == null) {
			defaultSelector = ProxySelector.getDefault();
		}
		else {
			defaultSelector = selector;
		}
		mode = modeCheck;

		// In ALL mode the pattern list is never read, so it may be null there.
		if (mode != ProxyMode.ALL) {
			for (int i=0; i<hostPatternList.size(); i++) {
				String hostPattern = (String)hostPatternList.get(i);	
				hostPatterns.add(toHostPattern(hostPattern));	    
			}
		}
		directList.add(Proxy.NO_PROXY);
	}


	// turns a wildcard host expression ("*.host.example") into an anchored regex
	private static Pattern toHostPattern(String netLocExp) {
		StringBuilder host = new StringBuilder();

		host.append("^");
		// The input is lowercased first, so "*.HOST.example" becomes
		// "^[a-zA-Z0-9-_\.]+\.host\.example$". That pattern matches "a.host.example" but not
		// "host.example". Characters other than '*' and '.' are copied unescaped.
		for (char c: netLocExp.toLowerCase().toCharArray()) {      
			if (c == '*') 
				host.append("[a-zA-Z0-9-_\\.]+");
			else if (c == '.')
				host.append("\\.");
			else 
				host.append(c);	  
		}
		host.append("$");
		return Pattern.compile(host.toString());
	}    	    

	/**
	 * Passing null empties the list, after which select answers direct for every URI.
	 */
	public final void setProxy(Proxy proxy) {
		proxies.clear();
		if (proxy != null) {
			proxies.add(proxy);
		}
	}

	public final boolean hasProxies() {
		return proxies.size() > 0;
	}

	@Override
	public void connectFailed(java.net.URI paramURI,
			SocketAddress paramSocketAddress, IOException paramIOException) {
		//do nothing here
	}

	@Override
	public List select(URI uri) {	
		try {
			if (!enabled) {
				return directList;
			}

			if (!hasProxies()) {
				return directList;
			}

			if (uri == null) {		    
				return defaultSelector != null ? defaultSelector.select(uri) : null;		    
			}

			String uriString = uri.toString();

			// This is a case-insensitive substring test on the whole URI. A vendor URI containing
			// "probe" or "httpstest" falls through to the rules below.
			if (uriString != null && 
					(uriString.toLowerCase().contains("vendor-one.example") || uriString.toLowerCase().contains("vendor-two.example")) &&
					!(uriString.toLowerCase().contains("probe") || uriString.toLowerCase().contains("httpstest"))) {                
				return new ArrayList(directList);
			}

			// A loopback URL with a port always gets the proxy, whatever the mode.
			if(uriString.contains("http://127.0.0.1:")){
				return new ArrayList(proxies);
			} else {
				if (mode != ProxyMode.ALL) {
					String host = uri.getHost();

					for (Iterator iter = hostPatterns.iterator(); iter.hasNext(); ) {
						Pattern hPattern = (Pattern)iter.next();	
						// A URI without a host makes getHost return null. The resulting exception
						// lands in the catch and yields a direct connection.
						if (hPattern.matcher(host.toLowerCase()).matches()) {
							if (mode == ProxyMode.EXCLUDE_LISTED) {
								return new ArrayList(directList);	
							} else {
								return new ArrayList(proxies);
							}
						}
					}

					// No pattern matched, so EXCLUDE_LISTED proxies this host and the other
					// non-ALL modes send it direct.
					if (mode == ProxyMode.EXCLUDE_LISTED) {
						return new ArrayList(proxies);	
					} else {
						return new ArrayList(directList);
					}			
				} else {
					return new ArrayList(proxies);
				}
			}
		} catch (Throwable t) {
			return new ArrayList(directList);
		}
	}

}
