/*
 * Answers each request by its lower-cased path: fixed data (settings, dictionary, countries,
 * graphs, captcha) first, then the XML API chosen by MODULE/COMMAND, and last session(), which
 * finds the caller through Backend.caller and replies notLoggedIn or 404 when there is none.
 * Customers, sessions, positions, cards and the last captcha live in Backend, and rates and
 * options live in Market. The settings object is built once per Api but read on each request, so a
 * change to it shows on the next one. Site-form registration must follow a captcha fetch, since it
 * compares against backend.lastCaptcha and then clears it.
 */
package com.ellebex.stub;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in back-end (see StubServer): the routes. Each request the app sends (site,
 * XML API and JSON platform requests) is matched by its path and answered with HTTP 200 in the
 * envelope the app's parsers read: XML status envelopes for the API (MODULE/COMMAND), JSON
 * {"status":...} for the platform.
 */
final class Api {

	final Market market;
	final Backend backend;
	final JSONObject settings;

	Api(Market market, Backend backend) throws JSONException {
		this.market = market;
		this.backend = backend;
		this.settings = defaultSettings();
	}

	/** The served mobileSettings.json: the API, site, its Contact us and FAQ pages and the streamers are this host (ConfigParser.parseAppConfigData). */
	static JSONObject defaultSettings() throws JSONException {
		String host = StubServer.HOST + ":" + StubServer.HTTP_PORT;
		JSONObject usd = new JSONObject().put("USD", "US Dollar").put("EUR", "Euro");
		JSONObject mobile = new JSONObject()
				.put("styles", new JSONObject().put("loadingBGColor", "1B2A3ADA").put("loadingTextColor", "FFFFFFFF"))
				.put("api", new JSONObject().put("host", host).put("path", "Api").put("protocol", "http"))
				.put("site", new JSONObject().put("protocol", "http").put("captchaImage", "Captcha")
						.put("openAccountController", "openAccount/wpRegister").put("forgotPasswordController", "ForgotPassword/emailConformation")
						.put("platformAjax", "platformAjax/getJsonFile").put("rpcwp", "RPCWP/getJsonFile"))
				.put("account", new JSONObject().put("tokenMaxExpirationInterval", Backend.TOKEN_TTL / 1000).put("automaticLogin", 1)
						.put("disableForgotPassword", 0).put("disableOpenAccount", 0))
				.put("newAccount", new JSONObject().put("defaultCurrency", "USD").put("allowedCurrencies", usd).put("hasRegulationLogin", "0")
						.put("hasInvitationCode", "null").put("isDemo", "0"))
				.put("tradeSettings", new JSONObject().put("bankingHistoryEnabled", "1").put("withdrawalEnabled", "1"))
				.put("localization", new JSONObject().put("languages", new JSONObject().put("en", "English").put("de", "Deutsch"))
						.put("allowLocalization", "1").put("allowLanguageByIP", "0"))
				.put("funds", new JSONObject().put("cvvOnSecondDposit", "1"))
				.put("redirect", new JSONObject().put("redirectContactUsURL", "http://" + host + "/contact").put("redirectFAQURL", "http://" + host + "/faq?")); // the app adds "?lang=" / "lang="
		JSONObject usdOnly = new JSONObject().put("USD", 5).put("EUR", 5);
		return new JSONObject().put("siteName", "ellebex").put("mobileSiteName", "ElleBex")
				.put("regulationEnable", "0").put("timezone", "0").put("streamerUrl", "//" + StubServer.HOST).put("extendedStreamerUrl", "//" + StubServer.HOST)
				.put("mobileSettings", mobile)
				.put("languages", new JSONObject().put("set", new JSONArray().put("en").put("de")).put("current", "en").put("default", "en"))
				.put("currencies", usd).put("platfromDefaultCurrency", "USD").put("currencySigns", new JSONObject().put("USD", "$").put("EUR", "\u20ac"))
				.put("regularPositionMin", usdOnly).put("regularPositionMax", new JSONObject().put("USD", 1000).put("EUR", 1000))
				.put("builderPositionMin", usdOnly).put("builderPositionMax", new JSONObject().put("USD", 1000).put("EUR", 1000))
				.put("defaultRegularPositionAmount", new JSONObject().put("USD", 25).put("EUR", 25))
				.put("builderDisabled", "0").put("sixtyDisabled", "0")
				.put("sixtySecondsExpiryTime", new JSONArray().put("60").put("120").put("300")).put("sixtySecondDefaultSelectedOptions", 0)
				.put("sixtyAmountRange", new JSONObject().put("USD", "10,25,50,100").put("EUR", "10,25,50,100"))
				.put("oneTouchUnitPrice", new JSONObject().put("USD", String.valueOf(Market.OT_UNIT_PRICE)).put("EUR", String.valueOf(Market.OT_UNIT_PRICE)))
				.put("forexBuyMeOutEnabled", "1").put("rolloverPercentage", String.valueOf(StubServer.ROLLOVER_PERCENT))
				.put("lastRolloverInterval", 3600).put("numberOfRolloversAllowed", "1")
				.put("creditCards", new JSONObject().put("1", "Visa").put("2", "MasterCard"))
				.put("minDeposit", new JSONObject().put("USD", StubServer.MIN_DEPOSIT).put("EUR", StubServer.MIN_DEPOSIT))
				.put("MTPlatform", false);
	}

	// ---------------------------------------------------------------- replies

	static StubServer.Reply xml(String inner, boolean ok) {
		return new StubServer.Reply("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><status>" + inner
				+ "<connection_status>successful</connection_status><operation_status>" + (ok ? "successful" : "unsuccessful")
				+ "</operation_status></status>");
	}

	static StubServer.Reply xmlError(String key) {
		return xml("<errors><param>" + StubServer.escape(key) + "</param></errors>", false);
	}

	static StubServer.Reply json(JSONObject o) {
		return new StubServer.Reply("application/json", o.toString());
	}

	static StubServer.Reply status(String error) throws JSONException {
		return json(error == null ? new JSONObject().put("status", true)
				: new JSONObject().put("status", false).put("errors", new JSONArray().put(error)));
	}

	// ---------------------------------------------------------------- routing

	StubServer.Reply route(Req r) throws Exception {
		String p = r.path.toLowerCase();
		long now = StubServer.now();
		if (p.endsWith("/mobilesettings.json"))
			return json(settings);
		if (p.endsWith("/terms.json"))
			return language(p);
		if (p.endsWith("/rpcwp/visitordata"))
			return json(new JSONObject().put("ip", "127.0.0.1").put("country", "Cyprus").put("countryCode", "NONE").put("defaultLang", "en")
					.put("countryBlocked", "0").put("regAllowed", "1").put("isRegulatedCountry", false).put("serverDateTS", now / 1000)
					.put("serverDate", StubServer.dateTime(now)));
		if (p.endsWith("/platformdata.json"))
			return new StubServer.Reply("application/json", market.platformData(now));
		if (p.endsWith("/countrydata.json"))
			return countries();
		if (p.contains("/graph/"))
			return graph(r.path, now);
		if (p.endsWith("/captcha"))
			return captcha();
		if (p.contains("/assetslogos/"))
			return new StubServer.Reply("image/png", Images.logo(StubServer.toInt(p.replaceAll(".*/([0-9]+)\\.png$", "$1"), 0)));
		if (p.endsWith("/openaccount/wpregister"))
			return register(r, false);
		if (p.endsWith("/forgotpassword/emailconformation"))
			return forgotPassword(r);
		if (p.endsWith("/api"))
			return api(r);
		if (p.endsWith("/login/login/1"))
			return login(r);
		if (p.endsWith("/login/logout/false/1")) { // unbinds the session; a session not bound is logged out already
			if (r.has("spotsession"))
				backend.sessions.remove(r.get("spotsession"));
			return status(null);
		}
		if (p.endsWith("/login"))
			return new StubServer.Reply("text/html", "<html><body>ElleBex</body></html>");
		if (p.endsWith("/contact") || p.endsWith("/faq"))
			return new StubServer.Reply("text/html", "<html><body>ElleBex " + (p.endsWith("/faq") ? "FAQ" : "contact: support@ellebex.test") + "</body></html>");
		if (p.endsWith("/rpc/smscode"))
			return sms(r);
		if (p.endsWith("/platformajax/sociallogin"))
			return social(r);
		return session(r, p, now);
	}

	/** Platform (JSON, {S}) requests that act for the logged-in customer of the spotsession or token. */
	private StubServer.Reply session(Req r, String p, long now) throws Exception {
		Backend.Customer c = backend.caller(r);
		if (p.matches(".*/myaccountdata/[0-9]+/myaccountdata\\.json"))
			return c == null ? status("notLoggedIn") : json(regulationData(c));
		if (c == null)
			return isKnown(p) ? status("notLoggedIn") : notFound(r);
		if (p.endsWith("/customerdata"))
			return json(backend.customerData(c));
		if (p.endsWith("/rpcproxy/newposition/forex"))
			return openForex(c, r);
		if (p.endsWith("/rpcproxy/getandrecordbmopayout")) {
			Backend.Position pos = backend.positions.get(StubServer.toInt(r.get("positionIdParam"), -1));
			if (pos == null || pos.customerId != c.id || !pos.status.equals("open") || !pos.format.equals("B"))
				return status("positionNotFound");
			return json(backend.quote(pos));
		}
		if (p.endsWith("/rpcproxy/buymeout")) {
			int id = StubServer.toInt(r.get("positionIdParam"), -1);
			String err = backend.sell(c, r.get("payoutIdParam"), id);
			return err != null ? status(err) : payout(backend.positions.get(id).payout);
		}
		if (p.endsWith("/rpcproxy/buymeoutforex")) {
			Backend.Position pos = backend.positions.get(StubServer.toInt(r.get("positionId"), -1));
			if (pos == null || pos.customerId != c.id || !pos.format.equals("forex") || !pos.status.equals("open"))
				return status("positionNotFound");
			double rate = market.assets.get(pos.assetId).rate;
			backend.close(pos, "sold", backend.forexValue(pos, rate), rate);
			return payout(pos.payout);
		}
		if (p.matches(".*/rpcproxy/changeforexpositionstatus/canceled/[0-9]+/true"))
			return status(backend.cancel(c, StubServer.toInt(p.replaceAll(".*/canceled/([0-9]+)/true", "$1"), -1), true));
		if (p.endsWith("/rpcproxy/forexupdatepositionlimit"))
			return status(forexLimit(c, r));
		if (p.contains("/expiredpositionsdata/expiredforex/"))
			return expiredForex(c, p);
		if (p.endsWith("/myaccount/withdrawalrequest/true/packagemyaccounterrors"))
			return status(backend.withdraw(c, StubServer.decimal(r.get("amount")), r.get("paymentMethod")));
		if (p.endsWith("/myaccount/cancelwithdrawal"))
			return status(backend.cancelWithdrawal(c, StubServer.toInt(r.get("transactionId"), -1)));
		if (p.endsWith("/myaccount/gettransactionsfiltered"))
			return json(backend.history(c, r));
		if (p.matches(".*/openaccount/regulationcysecphase[123]"))
			return regulationPhase(c, r, p.charAt(p.length() - 1) - '0');
		if (p.endsWith("/openaccount/regulationdynamicquestionsprocess") || p.endsWith("/uploadverificationfiles"))
			return dynamicRegulation(c, r, p.endsWith("/uploadverificationfiles"));
		if (p.endsWith("/setnotificationtoken"))
			return status(null);
		if (p.matches(".*/putuploadfile/(regulation|verification)")) { // proof documents: kept under the customer's name for them
			if (r.blank("fileName") || r.blank("fileData"))
				return status("noFileSelected");
			return json(new JSONObject().put("status", true).put("fileName", c.id + "-" + r.get("fileName").replaceAll("[^A-Za-z0-9._-]", "_")));
		}
		return notFound(r);
	}

	private static boolean isKnown(String p) {
		return p.contains("/rpcproxy/") || p.contains("/myaccount/") || p.endsWith("/customerdata") || p.contains("/openaccount/")
				|| p.contains("expiredpositionsdata") || p.endsWith("/uploadverificationfiles");
	}

	private StubServer.Reply notFound(Req r) {
		StubServer.log("no route for " + r.path);
		return new StubServer.Reply(404, "text/plain", "not found");
	}

	static StubServer.Reply payout(BigDecimal v) throws JSONException {
		return json(new JSONObject().put("status", true).put("data", new JSONObject().put("payouts", new JSONArray().put(v.doubleValue()))));
	}

	// ---------------------------------------------------------------- static data

	private StubServer.Reply language(String p) throws JSONException {
		JSONObject d = Texts.dictionary(p.contains("/terms/de/") ? "de" : "en");
		for (Market.Asset a : market.assets.values())
			d.getJSONObject("mobileApps").put(a.name, a.name);
		return json(d);
	}

	private StubServer.Reply countries() throws JSONException {
		String[][] list = { { "56", "CY", "CYP", "Cyprus", "357", "Cypriot", "1" }, { "81", "DE", "DEU", "Germany", "49", "German", "1" },
				{ "222", "GB", "GBR", "United Kingdom", "44", "British", "1" }, { "1", "US", "USA", "United States", "1", "American", "0" },
				{ "2", "CA", "CAN", "Canada", "1", "Canadian", "1" }, // ids 1-3: the country keys of the app's raw/states.json
				{ "3", "AU", "AUS", "Australia", "61", "Australian", "1" },
				{ "0", "XX", "XXX", "Any", "0", "", "1" } };
		JSONArray a = new JSONArray();
		for (String[] c : list)
			a.put(new JSONObject().put("id", c[0]).put("iso", c[1]).put("iso3", c[2]).put("name", c[3]).put("prefix", c[4])
					.put("nationality", c[5]).put("allowRegistration", c[6]).put("block", "0").put("defaultLang", "en").put("numcode", c[0])
					.put("assetTypes", "").put("parentId", "0").put("isRegulated", "0"));
		return json(new JSONObject().put("isValid", true).put("data", new JSONObject().put("countries", a)));
	}

	/** Graph history: line or candle series over the requested span, from the rates produced. */
	private StubServer.Reply graph(String path, long now) throws JSONException {
		String[] s = path.split("/");
		int g = 0;
		while (g < s.length && !s[g].equals("graph"))
			g++;
		boolean candle = s[g + 2].equalsIgnoreCase("Candle");
		if (s[g + 2].equals("oneTouch")) { // oneTouch/{from}/{to}/optionOneTouch/{optionId}
			int optionId = StubServer.toInt(s[g + 6], -1);
			Market.Option o = market.oneTouch.get(optionId);
			long from = StubServer.parseAnyDate(s[g + 3], now - 10 * Market.DAY), to = StubServer.parseAnyDate(s[g + 4], now);
			return new StubServer.Reply("application/json", market.graph(s[g + 6], o == null ? -1 : o.assetId, from, Math.max(to, from + Market.MIN), false));
		}
		String span = s[g + 3].replace("-", ""); // e.g. 2hour, 86400minutes
		long n = Long.parseLong(span.replaceAll("[^0-9]", ""));
		String unit = span.replaceAll("[0-9]", "").replaceAll("s$", "");
		long ms = unit.equals("minute") ? Market.MIN : unit.equals("hour") ? Market.HOUR : unit.equals("day") ? Market.DAY
				: unit.equals("week") ? 7 * Market.DAY : unit.equals("month") ? 30 * Market.DAY : unit.equals("year") ? 365 * Market.DAY : 1000;
		String id = s[g + 6];
		return new StubServer.Reply("application/json", market.graph(id, StubServer.toInt(id, -1), now - n * ms, now, candle));
	}

	private StubServer.Reply captcha() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 5; i++)
			code.append((char) ('0' + (int) (Math.random() * 10)));
		backend.lastCaptcha = code.toString();
		return new StubServer.Reply("image/png", Images.captcha(backend.lastCaptcha));
	}

	// ---------------------------------------------------------------- accounts

	/** Site registration: checks the form, refuses a known e-mail, creates the customer. */
	private StubServer.Reply register(Req r, boolean external) throws JSONException {
		String error = null;
		String email = r.get("email");
		if (r.blank("FirstName") || r.blank("LastName"))
			error = "missingName";
		else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			error = "email";
		else if (r.blank("password") || r.get("password").length() < 6 || (r.has("repeatPassword") && !r.get("password").equals(r.get("repeatPassword"))))
			error = "password";
		else if (r.blank("Country"))
			error = "Country";
		else if (!external && (backend.lastCaptcha == null || !backend.lastCaptcha.equalsIgnoreCase(String.valueOf(r.get("captcha")).trim())))
			error = "captcha";
		else if (backend.byEmail(email) != null)
			error = "emailExists";
		if (error != null)
			return external ? new StubServer.Reply("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><status><errors><status>false</status><errorMsg>"
					+ error + "</errorMsg></errors></status>") : json(new JSONObject().put("status", false).put("errors", error));
		backend.lastCaptcha = null;
		Backend.Customer c = backend.register(email.trim(), r.get("password"), r.get("FirstName"), r.get("LastName"),
				String.valueOf(r.get("phone_prefix") == null ? "" : r.get("phone_prefix")) + (r.get("Phone") == null ? "" : r.get("Phone")),
				r.get("Country"), r.get("currency"));
		if ("1".equals(r.get("isDemo")))
			c.isDemo = "1";
		if ("1".equals(settings.optString("regulationEnable")))
			c.regulationStatus = "pending"; // a regulated label: the questionnaire comes first
		c.smsVerification = "1".equals(settings.optString("smsVerification")); // stand-in switch: the phone is checked by SMS
		return json(new JSONObject().put("status", true).put("customerId", String.valueOf(c.id)).put("result", "accountCreated"));
	}

	private StubServer.Reply forgotPassword(Req r) throws JSONException {
		if (backend.lastCaptcha != null && !backend.lastCaptcha.equalsIgnoreCase(String.valueOf(r.get("captcha")).trim()))
			return status("captcha");
		return status(backend.byEmail(r.get("email")) == null ? "emailNotFound" : null);
	}

	/** Platform login: checks the credentials, binds the spotsession, issues a token. */
	private StubServer.Reply login(Req r) throws JSONException {
		Backend.Customer c = backend.login(r.get("email"), r.get("password"));
		if (c == null)
			return status("wrongEmailOrPassword");
		if (r.has("spotsession"))
			backend.sessions.put(r.get("spotsession"), c.id);
		return json(backend.validationJson(c, true, "loggedIn"));
	}

	private StubServer.Reply sms(Req r) throws JSONException {
		Backend.Customer c = backend.customers.get(StubServer.toInt(r.get("customerId"), -1));
		if (c == null)
			return status("customerNotFound");
		return json(backend.sms(c, r.get("code")));
	}

	/** Social login signs in or registers the Facebook user of sn_token; linking binds it to the token's customer. */
	private StubServer.Reply social(Req r) throws JSONException {
		String snToken = r.get("sn_token");
		if (snToken == null || snToken.trim().isEmpty())
			return status("invalidSocialToken");
		if (r.has("mob_token")) {
			Backend.Customer c = backend.customers.get(StubServer.toInt(r.get("mob_token_customer_id"), -1));
			if (c == null || !r.get("mob_token").equals(c.token))
				return status("notLoggedIn");
			c.socialToken = snToken;
			return status(null);
		}
		Backend.Customer c = null;
		for (Backend.Customer k : backend.customers.values())
			if (snToken.equals(k.socialToken))
				c = k;
		if (c == null) {
			if (!"1".equals(r.get("autoRegister")))
				return status("notRegistered");
			c = backend.register("fb" + Math.abs(snToken.hashCode()) + "@facebook.test", Long.toString(System.nanoTime(), 36), "Facebook", "User", "", "CY", "USD");
			c.socialToken = snToken;
		}
		backend.issueToken(c);
		if (r.has("spotsession"))
			backend.sessions.put(r.get("spotsession"), c.id);
		return json(new JSONObject().put("status", true).put("socialInfoData", new JSONObject().put("email", c.email))
				.put("customerId", c.id).put("AndroidToken", c.token).put("AndroidTokenExipry", StubServer.dateTime(c.tokenExpiry)));
	}

	// ---------------------------------------------------------------- XML API (MODULE / COMMAND)

	private StubServer.Reply api(Req r) throws Exception {
		String call = r.get("MODULE") + "/" + r.get("COMMAND");
		if (call.equals("Customer/validate") || call.equals("Customer/validateMT") || call.equals("Customer/validateMobile")) {
			String email = r.has("user") ? r.get("user") : r.get("FILTER[email]");
			String pass = r.has("user") ? r.get("password") : r.get("FILTER[password]");
			Backend.Customer c = backend.login(email, pass);
			return c == null ? xmlError("wrongEmailOrPassword") : xml(backend.validationXml(c), true);
		}
		if (call.equals("Customer/openExternalAccount"))
			return register(r, true);
		if (call.equals("Customer/view")) {
			Backend.Customer c = backend.authorized(r, "LFILTER[customerId]");
			return c == null ? xmlError("parametersMissing") : xml(backend.customerXml(c), true);
		}
		if (call.equals("Customer/getBalance")) {
			Backend.Customer c = backend.authorized(r, "customerId");
			return c == null ? xmlError("parametersMissing") : xml(backend.customerXml(c), true);
		}
		if (call.equals("Customer/edit"))
			return editCustomer(r);
		if (call.equals("Positions/view") && r.has("FILTER[id]")) {
			Backend.Position pos = backend.positions.get(StubServer.toInt(r.get("FILTER[id]"), -1));
			Backend.Customer c = backend.caller(r);
			if (pos == null || c == null || pos.customerId != c.id)
				return xmlError("positionNotFound");
			return xml("<Positions>" + backend.positionXml(pos, "data_0") + "</Positions>", true);
		}
		if (call.equals("Positions/view") || call.equals("OneTouch/view"))
			return positionList(r, call.startsWith("OneTouch"));
		if (call.equals("Positions/add") || call.equals("OneTouch/add"))
			return open(r, call.startsWith("OneTouch") ? "oneTouch" : r.get("product"));
		if (call.equals("Positions/cancel") || call.equals("OneTouch/cancel")) {
			Backend.Customer c = backend.authorized(r, "customerId");
			if (c == null)
				return xmlError("parametersMissing");
			String err = backend.cancel(c, StubServer.toInt(r.get("positionId"), -1), false);
			return err == null ? xml("", true) : xmlError(err);
		}
		if (call.equals("Positions/rollover")) {
			Backend.Customer c = backend.authorized(r, "customerId");
			if (c == null)
				return xmlError("parametersMissing");
			String err = backend.rollover(c, StubServer.toInt(r.get("positionId"), -1), StubServer.toInt(r.get("optionId"), -1));
			return err == null ? xml("", true) : xmlError(err);
		}
		if (call.equals("ClickedAssets/add"))
			return backend.authorized(r, "customerId") == null ? xmlError("parametersMissing") : xml("", true);
		if (call.equals("CreditCardUser/view")) {
			Backend.Customer c = backend.authorized(r, "FILTER[customerId]");
			if (c == null)
				return xmlError("parametersMissing");
			StringBuilder b = new StringBuilder("<CreditCardUser>");
			for (Backend.Card k : backend.cards.values())
				if (k.customerId == c.id && k.status.equals("active"))
					b.append(backend.cardXml(k));
			return xml(b.append("</CreditCardUser>").toString(), true);
		}
		if (call.equals("CreditCardUser/edit")) {
			Backend.Customer c = backend.caller(r);
			Backend.Card k = backend.cards.get(StubServer.toInt(r.get("creditCardId"), -1));
			if (c == null || k == null || k.customerId != c.id)
				return xmlError("creditCardNotFound");
			if (r.has("status"))
				k.status = r.get("status");
			return xml("", true);
		}
		if (call.equals("CustomerDeposits/add"))
			return deposit(r);
		return xmlError("unknownCommand");
	}

	private StubServer.Reply editCustomer(Req r) {
		Backend.Customer c = backend.caller(r);
		if (c == null)
			return xmlError("parametersMissing");
		String email = r.get("email");
		if (email != null && !email.equalsIgnoreCase(c.email)) {
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return xmlError("email");
			if (backend.byEmail(email) != null)
				return xmlError("emailExists");
			c.email = email.trim();
		}
		if (r.has("password")) {
			if (r.get("password").length() < 6)
				return xmlError("password");
			c.password = r.get("password");
		}
		if (!r.blank("FirstName")) c.firstName = r.get("FirstName");
		if (!r.blank("LastName")) c.lastName = r.get("LastName");
		if (!r.blank("Phone")) c.phone = r.get("Phone");
		if (!r.blank("Country")) c.country = r.get("Country");
		if (!r.blank("currency")) c.currency = r.get("currency");
		if (!r.blank("isDemo")) c.isDemo = r.get("isDemo");
		return xml(backend.customerXml(c), true);
	}

	private StubServer.Reply positionList(Req r, boolean oneTouch) {
		Backend.Customer c = backend.authorized(r, "FILTER[customerId]");
		if (c == null)
			return xmlError("parametersMissing");
		String product = r.get("LFILTER[options][product]"), status = r.get("FILTER[status]");
		long min = StubServer.parseDateTime(r.get("FILTER[date][min]")), max = StubServer.parseDateTime(r.get("FILTER[date][max]"));
		List<Backend.Position> list = backend.positionsOf(c.id);
		if ("z-a".equals(r.get("ORDER[sortOrder]")))
			java.util.Collections.reverse(list);
		int limit = StubServer.toInt(r.get("LIMIT[recordsToShow]"), Integer.MAX_VALUE);
		String tag = oneTouch ? "OneTouch" : "Positions";
		StringBuilder b = new StringBuilder("<" + tag + ">");
		int n = 0;
		for (Backend.Position pos : list) {
			boolean kind = oneTouch ? pos.format.equals("OT") : pos.format.equals("B") || pos.format.equals("60");
			if (!kind || (status != null && !status.equals(pos.status)) || (min > 0 && pos.date < min) || (max > 0 && pos.date > max))
				continue;
			if (product != null && !product.equals(pos.product))
				continue;
			if (n >= limit)
				break;
			b.append(backend.positionXml(pos, "data_" + n++));
		}
		return xml(b.append("</" + tag + ">").toString(), true);
	}

	/** Opens a binary/long-term/pairs, 60-second or one-touch position at the current rate. */
	private StubServer.Reply open(Req r, String product) {
		Backend.Customer c = backend.authorized(r, "customerId");
		if (c == null)
			return xmlError("parametersMissing");
		long now = StubServer.now();
		if ("oneTouch".equals(product)) {
			Market.Option o = market.oneTouch.get(StubServer.toInt(r.get("optionId"), -1));
			int units = StubServer.toInt(r.get("numberUnits"), 0);
			if (o == null || now >= o.end - Market.DAY)
				return xmlError("optionNotAvailable");
			if (units <= 0 || units > 20)
				return xmlError("invalidNumberOfUnits");
			BigDecimal amount = BigDecimal.valueOf((long) units * Market.OT_UNIT_PRICE);
			if (amount.compareTo(c.balance) > 0)
				return xmlError("insufficientFunds");
			Backend.Position p = backend.newPosition(c, o.assetId, "OT", o.direction, amount);
			p.product = product; p.optionId = o.id; p.numberUnits = units; p.goalRate = o.goalRate; p.end = o.end;
			p.profit = Market.OT_PROFIT;
			return xml(backend.openedXml(p, "OneTouch"), true);
		}
		String direction = r.get("position");
		if (!"call".equals(direction) && !"put".equals(direction))
			return xmlError("invalidPosition");
		BigDecimal amount = StubServer.decimal(r.get("amount"));
		String err = backend.amountError(c, amount);
		if (err != null)
			return xmlError(err);
		Backend.Position p;
		if ("sixtySeconds".equals(product)) {
			int assetId = StubServer.toInt(r.get("assetId"), -1), rule = StubServer.toInt(r.get("ruleId"), -1);
			int expire = StubServer.toInt(r.get("expireIn"), 0);
			if (!market.assets.containsKey(assetId) || rule / 10 != 10 + assetId)
				return xmlError("ruleNotAvailable");
			if (expire < 30 || expire > 3600)
				return xmlError("invalidExpiry");
			p = backend.newPosition(c, assetId, "60", direction, amount);
			p.optionId = rule; p.end = p.date + expire * 1000L; p.profit = Market.SIXTY_PROFIT;
		} else {
			Market.Option o = market.options.get(StubServer.toInt(r.get("optionId"), -1));
			if (o == null || now < o.start || now > o.end - Market.MIN)
				return xmlError("optionNotAvailable");
			p = backend.newPosition(c, o.assetId, "B", direction, amount);
			p.optionId = o.id; p.end = o.end; p.profit = Market.PROFIT; p.loss = Market.LOSS;
		}
		p.product = product;
		return xml(backend.openedXml(p, "Positions"), true);
	}

	/** Card deposits (saved card, new card) go through billing; the demo method credits at once. */
	private StubServer.Reply deposit(Req r) {
		Backend.Customer c = backend.authorized(r, "customerId");
		if (c == null)
			return xmlError("parametersMissing");
		if (!"creditCard".equals(r.get("method"))) {
			BigDecimal amount = StubServer.decimal(r.get("amount"));
			if (!"1".equals(c.isDemo) || amount == null || amount.signum() <= 0)
				return xmlError(amount == null ? "missingDepositAmount" : "demoDepositNotAllowed");
			c.balance = c.balance.add(amount);
			backend.transaction(c, "deposit", "approved", r.get("method"), amount);
			return xml("", true);
		}
		Backend.Card card;
		int fundId = StubServer.toInt(r.get("fundId"), -1);
		if (fundId == -1) {
			String err = Backend.cardError(r);
			if (err != null)
				return xmlError(err);
			card = new Backend.Card();
			card.customerId = c.id; card.cardType = r.get("cardType"); card.cardNum = r.get("cardNum").replaceAll("\\s", "");
			card.expMonth = r.get("ExpMonth"); card.expYear = r.get("ExpYear"); card.firstName = r.get("FirstName");
			card.lastName = r.get("LastName"); card.phone = r.get("Phone"); card.address = r.get("Address"); card.postCode = r.get("postCode");
			card.city = r.get("City"); card.state = r.get("State"); card.country = r.get("Country");
		} else {
			card = backend.cards.get(fundId);
			if (card == null || card.customerId != c.id || !card.status.equals("active"))
				return xmlError("creditCardNotFound");
			if (settingsCvv() && r.blank("CVV2/PIN"))
				return xmlError("missingCVV");
		}
		String err = backend.deposit(c, r, card);
		return err == null ? xml("", true) : xmlError(err);
	}

	private boolean settingsCvv() {
		return "1".equals(settings.optJSONObject("mobileSettings").optJSONObject("funds").optString("cvvOnSecondDposit"));
	}

	// ---------------------------------------------------------------- forex

	private StubServer.Reply openForex(Backend.Customer c, Req r) throws JSONException {
		int assetId = StubServer.toInt(r.get("assetId"), -1);
		Market.Asset a = market.assets.get(assetId);
		if (a == null || !a.type.equals("currencies") || StubServer.toInt(r.get("ruleId"), -1) != Market.forexRuleId(assetId))
			return status("ruleNotAvailable");
		String direction = r.get("direction");
		if (!"call".equals(direction) && !"put".equals(direction))
			return status("invalidDirection");
		BigDecimal amount = StubServer.decimal(r.get("investment"));
		String err = backend.amountError(c, amount);
		if (err != null)
			return status(err);
		// the app sends the contract size, leverage x investment (ForexTradeActivity.prepareLeverageRule)
		double contract = Math.round(StubServer.toDouble(r.get("contract"), 0) / amount.doubleValue());
		if (contract != 10 && contract != 50 && contract != 100)
			return status("invalidLeverage");
		Backend.Position p = backend.newPosition(c, assetId, "forex", direction, amount);
		p.product = "forex"; p.optionId = Market.forexRuleId(assetId); p.contract = contract;
		p.end = Market.dayStart(p.date) + Market.DAY - Market.MIN;
		int sign = direction.equals("call") ? 1 : -1;
		p.stopLossRate = Market.round(p.entryRate * (1 - sign * 0.5 / contract), a.digits); // defaultStopLoss: half the investment
		double tp = p.takeProfit = StubServer.toDouble(r.get("takeProfit"), 0);
		if (tp > 0) // take profit given as a profit amount: the rate at which the position is worth investment + tp
			p.takeProfitRate = Market.round(p.entryRate * (1 + sign * tp / (amount.doubleValue() * contract)), a.digits);
		JSONObject res = new JSONObject().put("positionId", String.valueOf(p.id)).put("direction", direction).put("positionPayout", "0")
				.put("startRate", String.valueOf(p.entryRate)).put("assetId", String.valueOf(assetId)).put("entryTime", StubServer.dateTime(p.date))
				.put("entryTimeTimestamp", p.date / 1000).put("abuseCancel", "no");
		return json(new JSONObject().put("status", true).put("data", new JSONObject().put("results", new JSONArray().put(res))));
	}

	private String forexLimit(Backend.Customer c, Req r) {
		Backend.Position p = backend.positions.get(StubServer.toInt(r.get("positionId"), -1));
		if (p == null || p.customerId != c.id || !p.format.equals("forex") || !p.status.equals("open"))
			return "positionNotFound";
		double rate = StubServer.toDouble(r.get("optionRate"), -1), now = market.assets.get(p.assetId).rate;
		if (rate <= 0)
			return "invalidRate";
		boolean up = p.direction.equals("call");
		if ("stopLoss".equals(r.get("ofType"))) {
			if (up ? rate >= now : rate <= now)
				return "invalidStopLoss";
			p.stopLossRate = rate;
		} else {
			double added = StubServer.toDouble(r.get("optionAddedCost"), 0); // the app's raise of the take-profit amount
			if (added <= 0 || (up ? rate <= now : rate >= now))
				return "invalidTakeProfit";
			p.takeProfitRate = rate;
			p.takeProfit += added;
		}
		return null;
	}

	private StubServer.Reply expiredForex(Backend.Customer c, String p) throws JSONException {
		String[] s = p.split("/");
		int i = 0;
		while (!s[i].equals("expiredforex"))
			i++;
		int offset = StubServer.toInt(s[i + 1], 0), count = StubServer.toInt(s[i + 2], 10);
		List<Backend.Position> list = backend.positionsOf(c.id);
		java.util.Collections.reverse(list);
		JSONObject expired = new JSONObject();
		int n = 0, k = 0;
		for (Backend.Position pos : list)
			if (pos.format.equals("forex") && !pos.status.equals("open") && k++ >= offset && n < count)
				expired.put(String.valueOf(n++), backend.forexJson(pos));
		return json(new JSONObject().put("isValid", true).put("status", true).put("data", new JSONObject().put("expiredForex", expired)));
	}

	// ---------------------------------------------------------------- regulation

	/** MyAccountData: the three-phase questionnaire until it is done, then (or at once on an unregulated label with dynamic modules) the verification documents form. */
	JSONObject regulationData(Backend.Customer c) throws JSONException {
		JSONObject data = new JSONObject();
		if (c.regulationPhase > 3 || !"1".equals(settings.optString("regulationEnable")) && "1".equals(settings.optString("regulationUseDynamicModules"))) {
			JSONObject q = new JSONObject().put("idDocument", question("31", "7", "idDocument", "uploadIdDocument", "file", "Verification", new String[0]))
					.put("addressDocument", question("32", "7", "addressDocument", "uploadAddressDocument", "file", "Verification", new String[0]));
			data.put("verificationDocuments", new JSONObject().put("formId", 7).put("qAndA", q));
		} else {
			JSONObject q = new JSONObject().put("tradingExperience", question("21", "2", "tradingExperience", "tradingExperienceQuestion", "select", "Experience",
					new String[] { "none", "lessThanYear", "moreThanYear" }))
					.put("annualIncome", question("22", "2", "annualIncome", "annualIncomeQuestion", "select", "Finance",
							new String[] { "below20k", "20kTo100k", "above100k" }));
			data.put("regulations", new JSONObject().put("cysec_GLB", new JSONObject()
					.put("employmentStatuses", new JSONObject().put("employed", "Employed").put("selfEmployed", "SelfEmployed").put("retired", "Retired").put("student", "Student").put("unemployed", "Unemployed"))
					.put("businesNatures", new JSONObject().put("finance", "Finance").put("it", "Information technology").put("other", "Other"))
					.put("nationalities", new JSONObject().put("CY", "Cypriot").put("DE", "German").put("GB", "British"))
					.put("fundSources", new JSONObject().put("savings", "Savings").put("pension", "Pension").put("family", "Family"))
					.put("phase2Survey", new JSONArray().put(new JSONObject().put("formId", 2).put("qAndA", q)))));
		}
		return new JSONObject().put("status", true).put("data", data);
	}

	private static JSONObject question(String id, String form, String input, String text, String type, String module, String[] answers) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < answers.length; i++)
			a.put(new JSONObject().put("key", String.valueOf(i + 1)).put("answer", answers[i]).put("order", String.valueOf(i + 1))); // keys are numbers (InnerPhase2Survey)
		return new JSONObject().put("id", id).put("formId", form).put("inputName", input).put("langQuestion", text).put("inputType", type)
				.put("parent", "0").put("parentVal", "").put("required", "1").put("viewOrder", id).put("formName", module)
				.put("moduleId", form).put("moduleName", module).put("selectedAnswer", "").put("answers", a);
	}

	/** Regulation phases: each phase checks its required fields and moves the customer on; phase 3 ends pending review. */
	private StubServer.Reply regulationPhase(Backend.Customer c, Req r, int phase) throws JSONException {
		String[][] required = { { "dayOfBirth", "monthOfBirth", "yearOfBirth", "nationality", "addressLineOne", "townOrCity", "postcode", "employmentStatus" },
				{ "tradingExperience", "annualIncome" }, { "uploadIdFileName", "uploadAddressFileName" } };
		if (phase != c.regulationPhase)
			return status("wrongPhase");
		for (String f : required[phase - 1])
			if (r.blank(f))
				return status(f);
		for (String[] p : r.params)
			if (!p[0].equals("spotsession") && !p[0].equals("submitInput"))
				c.answers.put(p[0], p[1]);
		c.regulationPhase = phase + 1;
		if (phase == 3)
			c.regulationStatus = "pending";
		return json(new JSONObject().put("status", true).put("phase", c.regulationPhase));
	}

	/** Dynamic questionnaire / verification files: answers kept and the phase moved on; unqualified answers are answered status false (the app then shows its appropriateness warning). */
	private StubServer.Reply dynamicRegulation(Backend.Customer c, Req r, boolean files) throws JSONException {
		for (String[] p : r.params)
			if (!p[0].equals("spotsession") && !p[0].equals("submitInput") && !p[0].equals("customerId"))
				c.answers.put(p[0], p[1]);
		if (files) {
			c.regulationStatus = "pending";
			return status(null);
		}
		c.regulationPhase = Math.max(c.regulationPhase, 4);
		return status("1".equals(c.answers.get("tradingExperience")) ? "unqualified" : null); // answer 1: none
	}
}
