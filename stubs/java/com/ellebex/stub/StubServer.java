package com.ellebex.stub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.ssl.OptionalSslHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

/**
 * Stand-in for the app's trading back-end and rate streamer, which cannot be had. One program,
 * in memory, doing the real work (see Api for the requests, Backend for accounts and positions,
 * Market for assets and rates, RateStreamer for the socket.io feed):
 * - REST on localhost:8080, plain HTTP and HTTPS on the same port (TLS detected per connection
 *   with Netty's OptionalSslHandler; key store from javax.net.ssl.trustStore, else target/stub.p12,
 *   PKCS12, alias stub, password changeit);
 * - socket.io (Engine.IO v3) rate streamer on localhost:80.
 * Start: main(), or start()/stop() from tests (idempotent; stop forgets all state). Card deposits
 * are declined unless setBillingPays(true) is called. A demo customer exists: demo@ellebex.test / demo1234.
 */
public final class StubServer {

	static final String HOST = "localhost";
	static final int HTTP_PORT = 8080, STREAMER_PORT = 80;
	static final String MIN_POSITION = "5", MAX_POSITION = "1000", MIN_DEPOSIT = "10";
	static final int ROLLOVER_PERCENT = 30;
	static final Object LOCK = new Object();

	static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, String body) {
			this(code, type, body.getBytes(StandardCharsets.UTF_8));
		}

		Reply(String type, String body) {
			this(200, type, body);
		}

		Reply(String type, byte[] body) {
			this(200, type, body);
		}

		Reply(int code, String type, byte[] body) {
			this.code = code; this.type = type; this.body = body;
		}
	}

	private static Market market;
	private static Backend backend;
	private static Api api;
	private static RateStreamer streamer;
	private static EventLoopGroup boss, workers;
	private static Channel channel;
	private static ScheduledExecutorService ticker;

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("ElleBex stand-in back-end: http(s)://" + HOST + ":" + HTTP_PORT + ", streamer http://" + HOST + ":" + STREAMER_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop();
			} catch (Exception e) {
				log("stop failed: " + e);
			}
		}));
		Thread.currentThread().join();
	}

	/**
	 * Starts the REST server, the streamer and the market ticker; does nothing if already running.
	 * Under Robolectric each sandbox has its own copy of this class, so every copy hands the call
	 * to the one copy in the system class loader: one server per JVM, whichever test starts it.
	 */
	public static synchronized void start() throws Exception {
		if (forward("start"))
			return;
		if (channel != null)
			return;
		market = new Market();
		backend = new Backend(market);
		api = new Api(market, backend);
		final SslContext ssl = sslContext();
		boss = new NioEventLoopGroup(1);
		workers = new NioEventLoopGroup(4);
		channel = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class).option(ChannelOption.SO_REUSEADDR, true)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						if (ssl != null)
							ch.pipeline().addLast(new OptionalSslHandler(ssl));
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(4 << 20), new Handler());
					}
				}).bind(InetAddress.getLoopbackAddress(), HTTP_PORT).sync().channel();
		streamer = new RateStreamer(market, backend, labelName());
		streamer.start(STREAMER_PORT);
		ticker = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stub-market");
			t.setDaemon(true);
			return t;
		});
		ticker.scheduleAtFixedRate(() -> {
			try {
				synchronized (LOCK) {
					long now = now();
					market.tick(now);
					backend.settle(now);
				}
				streamer.push();
			} catch (Throwable e) {
				log("tick failed: " + e);
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	/** Stops everything and forgets all state (the next start begins afresh); does nothing if not running. */
	public static synchronized void stop() throws Exception {
		if (forward("stop"))
			return;
		if (channel == null)
			return;
		ticker.shutdownNow();
		streamer.stop();
		channel.close().syncUninterruptibly();
		boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
		workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
		channel = null;
	}

	/** Billing: card deposits are declined unless a test sets the stand-in to pay. */
	public static void setBillingPays(boolean pays) throws Exception {
		if (forward("setBillingPays", pays))
			return;
		synchronized (LOCK) {
			backend.billingPays = pays;
		}
	}

	/** The code drawn in the last captcha image served. */
	public static String lastCaptcha() throws Exception {
		if (forward("lastCaptcha"))
			return (String) forwarded;
		synchronized (LOCK) {
			return backend.lastCaptcha;
		}
	}

	/** The SMS code last sent to a customer (the stand-in's "phone"). */
	public static String lastSmsCode(int customerId) throws Exception {
		if (forward("lastSmsCode", customerId))
			return (String) forwarded;
		synchronized (LOCK) {
			Backend.Customer c = backend.customers.get(customerId);
			return c == null ? null : c.smsCode;
		}
	}

	/**
	 * Changes the served mobileSettings.json before the app asks for it: path is dotted
	 * ("mobileSettings.newAccount.hasRegulationLogin"), value a String, Number, Boolean, JSON value,
	 * or null to remove the key.
	 */
	public static void setSetting(String path, Object value) throws Exception {
		if (forward("setSetting", path, value))
			return;
		synchronized (LOCK) {
			String[] keys = path.split("\\.");
			org.json.JSONObject o = api.settings;
			for (int i = 0; i < keys.length - 1; i++) {
				if (o.optJSONObject(keys[i]) == null)
					o.put(keys[i], new org.json.JSONObject());
				o = o.getJSONObject(keys[i]);
			}
			o.put(keys[keys.length - 1], jsonValue(value));
		}
	}

	/**
	 * A value from a test as this copy's org.json sees it: a sandbox's JSONObject.NULL, JSONObject
	 * or JSONArray is another class here, so it is rebuilt from its text.
	 */
	private static Object jsonValue(Object value) throws org.json.JSONException {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		String text = String.valueOf(value).trim();
		if (text.equals("null"))
			return org.json.JSONObject.NULL;
		if (text.startsWith("{"))
			return new org.json.JSONObject(text);
		return text.startsWith("[") ? new org.json.JSONArray(text) : text;
	}

	private static Object forwarded;

	/**
	 * Calls the same method on the copy of this class in the system class loader when this copy
	 * is another one (a Robolectric sandbox's); false when this copy is the one to act.
	 */
	private static boolean forward(String name, Object... args) throws Exception {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StubServer.class.getClassLoader() == system)
			return false;
		Class<?> host;
		try {
			host = system.loadClass(StubServer.class.getName());
		} catch (ClassNotFoundException e) {
			return false;
		}
		for (java.lang.reflect.Method m : host.getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					forwarded = m.invoke(null, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
				return true;
			}
		return false;
	}

	private static String labelName() {
		return api.settings.optString("siteName", "ellebex");
	}

	private static SslContext sslContext() {
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stub.p12");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			return SslContextBuilder.forServer(kmf).build();
		} catch (Exception e) {
			log("no TLS (" + path + "): " + e);
			return null;
		}
	}

	private static final class Handler extends SimpleChannelInboundHandler<FullHttpRequest> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
			String uri = request.uri();
			int q = uri.indexOf('?');
			Req req = new Req(q < 0 ? uri : uri.substring(0, q));
			if (q >= 0)
				decode(req, uri.substring(q + 1));
			decode(req, request.content().toString(StandardCharsets.UTF_8));
			Reply reply;
			try {
				synchronized (LOCK) {
					reply = api.route(req);
				}
			} catch (Exception e) {
				log(req.path + " failed: " + e);
				reply = new Reply(500, "text/plain", String.valueOf(e));
			}
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(reply.code),
					Unpooled.wrappedBuffer(reply.body));
			response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type + (reply.type.startsWith("image") ? "" : "; charset=utf-8"));
			response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, reply.body.length);
			boolean keepAlive = HttpUtil.isKeepAlive(request);
			if (keepAlive)
				HttpUtil.setKeepAlive(response, true);
			if (keepAlive)
				ctx.writeAndFlush(response);
			else
				ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}

	/** Form or query text (name=value&...) into the request, in order; names like FILTER[x] arrive encoded. */
	static void decode(Req req, String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int e = pair.indexOf('=');
			try {
				String name = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8");
				String value = e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8");
				req.params.add(new String[] { name, value });
			} catch (Exception ignored) {
				// malformed pair: skipped
			}
		}
	}

	// ---------------------------------------------------------------- shared helpers

	private static volatile long clockOffset;

	/** Moves the stand-in's clock (rates, expiries, settlement, streamed time) ahead, as time passing would. */
	public static void advanceClock(long millis) throws Exception {
		if (forward("advanceClock", millis))
			return;
		clockOffset += millis;
	}

	static long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	static void log(String text) {
		System.err.println("[stub] " + text);
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, java.util.Locale.US);
		f.setTimeZone(Market.UTC);
		f.setLenient(false);
		return f;
	}

	/** "yyyy-MM-dd HH:mm:ss" (the app's posDateTimeWithSecFormater), UTC = the label time zone. */
	static String dateTime(long t) {
		return format("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** "HH:mm dd/MM/yyyy" (the app's posTimeDateFormater). */
	static String timeDate(long t) {
		return format("HH:mm dd/MM/yyyy").format(new Date(t));
	}

	/** "HH:mm:ss dd/MM/yyyy" (the app's posTimeDateWithSecFormater). */
	static String timeDateSec(long t) {
		return format("HH:mm:ss dd/MM/yyyy").format(new Date(t));
	}

	static String hms(long t) {
		return format("HH:mm:ss").format(new Date(t));
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" (or a date alone); 0 for "0", blank or unreadable. */
	static long parseDateTime(String s) {
		if (s == null || s.trim().isEmpty() || s.equals("0"))
			return 0;
		for (String p : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" })
			try {
				return format(p).parse(s.trim()).getTime();
			} catch (ParseException ignored) {
				// try the next pattern
			}
		return 0;
	}

	/** A date in a URL path in one of the usual forms, else the fallback. */
	static long parseAnyDate(String s, long fallback) {
		try {
			s = URLDecoder.decode(s, "UTF-8");
		} catch (Exception ignored) {
			// keep as is
		}
		if (s.equals("now"))
			return now();
		for (String p : new String[] { "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd-MM-yyyy", "dd.MM.yyyy", "yyyyMMdd" })
			try {
				return format(p).parse(s).getTime();
			} catch (ParseException ignored) {
				// try the next pattern
			}
		return fallback;
	}

	static int toInt(String s, int fallback) {
		try {
			return s == null ? fallback : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static double toDouble(String s, double fallback) {
		try {
			return s == null ? fallback : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static BigDecimal decimal(String s) {
		try {
			return s == null ? null : new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Appends {@code <name>value</name>} (null as empty). */
	static void tag(StringBuilder b, String name, Object value) {
		b.append('<').append(name).append('>').append(value == null ? "" : escape(String.valueOf(value))).append("</").append(name).append('>');
	}
}
