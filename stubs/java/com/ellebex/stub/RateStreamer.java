package com.ellebex.stub;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

/**
 * Stand-in for the app's rate streamer (socket.io, Engine.IO v3), which cannot be had. Each
 * connection subscribes keys with "add" and drops them with "remove"; once a second it gets
 * "update" messages: {"time": ms} for "time", {customerBalance_<label>_<id>: {balance}} for each
 * balance key (the app reads a message holding a balance as that only), and one object with the
 * values of its other keys: asset_<id> {rate, lastUpdated}, asset_<id>_<optionId> {rate},
 * forex_<ruleId or positionId>_<label> {pricingRate}. It is the extended streamer too (the app
 * strips the port of either URL): a key {"clientInfo":{"id":N}} gets clientInfo {id, balance,
 * equity, currency} of that customer.
 */
final class RateStreamer {

	private final Market market;
	private final Backend backend;
	private final String label;
	private final Map<UUID, Set<String>> keys = new ConcurrentHashMap<UUID, Set<String>>();
	private SocketIOServer server;

	RateStreamer(Market market, Backend backend, String label) {
		this.market = market;
		this.backend = backend;
		this.label = label;
	}

	void start(int port) {
		Configuration config = new Configuration();
		config.setHostname(java.net.InetAddress.getLoopbackAddress().getHostAddress());
		config.setPort(port);
		config.getSocketConfig().setReuseAddress(true); // a restart must not wait for TIME_WAIT
		server = new SocketIOServer(config);
		server.addConnectListener(client -> keys.put(client.getSessionId(), ConcurrentHashMap.newKeySet()));
		server.addDisconnectListener(client -> keys.remove(client.getSessionId()));
		server.addEventListener("add", Object.class, (client, data, ack) -> {
			Set<String> set = keys.computeIfAbsent(client.getSessionId(), k -> ConcurrentHashMap.newKeySet());
			for (Object key : list(data))
				set.add(String.valueOf(key));
			send(client, set);
		});
		server.addEventListener("remove", Object.class, (client, data, ack) -> {
			Set<String> set = keys.get(client.getSessionId());
			if (set != null)
				for (Object key : list(data))
					set.remove(String.valueOf(key));
		});
		server.start();
	}

	void stop() {
		if (server != null)
			server.stop();
		keys.clear();
	}

	private static Collection<?> list(Object data) {
		return data instanceof Collection ? (Collection<?>) data : java.util.Collections.singletonList(data);
	}

	/** Sends every connection the current values of its keys. */
	void push() {
		for (SocketIOClient client : server.getAllClients()) {
			Set<String> set = keys.get(client.getSessionId());
			if (set != null && !set.isEmpty())
				send(client, set);
		}
	}

	private void send(SocketIOClient client, Set<String> set) {
		Map<String, Object> values = new LinkedHashMap<String, Object>(), balances = new LinkedHashMap<String, Object>();
		long now = StubServer.now();
		synchronized (StubServer.LOCK) {
			for (String key : set) {
				String[] k = key.split("_");
				if (key.matches("asset_[0-9]+(_[0-9]+)?")) {
					Market.Asset a = market.assets.get(Integer.parseInt(k[1]));
					if (a != null)
						values.put(key, k.length == 2 ? map("rate", a.rateText(), "lastUpdated", StubServer.hms(now)) : map("rate", a.rateText()));
				} else if (key.startsWith("customerBalance_" + label + "_")) {
					Backend.Customer c = backend.customers.get(StubServer.toInt(key.substring(key.lastIndexOf('_') + 1), -1));
					if (c != null)
						balances.put(key, map("balance", Backend.money(c.balance)));
				} else if (key.startsWith("forex_") && key.endsWith("_" + label)) {
					Market.Asset a = forexAsset(StubServer.toInt(k[1], -1));
					if (a != null)
						values.put(key, map("pricingRate", a.rateText()));
				} else if (key.startsWith("{\"clientInfo\"")) {
					Backend.Customer c = backend.customers.get(StubServer.toInt(key.replaceAll("[^0-9]", ""), -1));
					if (c != null)
						values.put("clientInfo", map("id", c.id, "balance", Backend.money(c.balance), "equity", Backend.money(backend.equity(c)), "currency", c.currency));
				}
			}
		}
		if (set.contains("time"))
			client.sendEvent("update", map("time", now));
		for (Map.Entry<String, Object> balance : balances.entrySet())
			client.sendEvent("update", map(balance.getKey(), balance.getValue()));
		if (!values.isEmpty())
			client.sendEvent("update", values);
	}

	private Market.Asset forexAsset(int id) {
		Backend.Position p = backend.positions.get(id);
		if (p != null)
			return market.assets.get(p.assetId);
		return market.assets.get(id - Market.forexRuleId(0));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
