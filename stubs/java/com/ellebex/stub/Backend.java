/*
 * Keeps customers, positions, cards and transactions in memory, numbering each from its own
 * counter, and renders them as the XML and JSON replies the handlers send. The constructor seeds
 * one demo customer with a balance of 1000.00. Opening a position, paying a rollover fee and
 * requesting a withdrawal subtract from the customer's balance. close() credits the payout back,
 * and settle(), sell() and cancel() all go through it, while approved deposits and cancelled
 * withdrawals add to the balance directly. A sale needs a prior quote(), whose id is removed on
 * its first use, so each quote can be executed at most once. caller() checks a bound spotsession
 * before an unexpired token, and authorized() accepts only when the named customer is that caller.
 */
package com.ellebex.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the trading back-end's account side (the real one cannot be had): customers,
 * tokens and spotsession binding, positions opened, cancelled, sold, rolled over and settled,
 * balances, saved cards, deposits (billing: declined unless a test sets it to pay), withdrawals,
 * banking history, regulation phases and SMS codes. In memory; every method is called under the
 * server's single lock.
 */
final class Backend {

	static final long TOKEN_TTL = 60 * Market.MIN;
	static final int SMS_TRIES = 3, SMS_BLOCK_SECONDS = 60, CANCEL_WINDOW_MS = 10000, PAGE = 15;

	static final class Customer {
		int id;
		String email, password, firstName, lastName, phone = "", country = "CY", currency = "USD";
		BigDecimal balance = BigDecimal.ZERO;
		String vipGroup = "Regular", isDemo = "0", regulationStatus = "", token, socialToken;
		long tokenExpiry, regTime;
		int regulationPhase = 1, smsTries = SMS_TRIES;
		boolean smsVerification;
		String smsCode;
		long smsBlockedUntil;
		final Map<String, String> answers = new java.util.LinkedHashMap<String, String>();
	}

	static final class Position {
		int id, customerId, assetId, optionId, numberUnits;
		String format, direction, status = "open", product;
		BigDecimal amount, payout = BigDecimal.ZERO;
		double entryRate, endRate, goalRate, contract, takeProfitRate, stopLossRate;
		double takeProfit; // forex: the profit amount (not a rate) at which the position closes, as the app sends and shows it
		int profit, loss;
		long date, end;
	}

	static final class Card {
		int id, customerId;
		String status = "active", cardType, cardNum, expMonth, expYear, firstName, lastName, phone, address, postCode, city, state, country;
	}

	static final class Transaction {
		int id, customerId;
		String type, status, method;
		BigDecimal amount;
		long time, confirmTime, cancelTime;
	}

	final Market market;
	final Map<Integer, Customer> customers = new java.util.LinkedHashMap<Integer, Customer>();
	final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	final Map<Integer, Position> positions = new java.util.LinkedHashMap<Integer, Position>();
	final Map<Integer, Card> cards = new java.util.LinkedHashMap<Integer, Card>();
	final List<Transaction> transactions = new ArrayList<Transaction>();
	final Map<String, Object[]> quotes = new java.util.HashMap<String, Object[]>();
	boolean billingPays;
	String lastCaptcha;
	private int nextCustomer = 7, nextPosition = 1001, nextCard = 301, nextTransaction = 5001, nextQuote = 1;
	private final SecureRandom random = new SecureRandom();

	Backend(Market market) {
		this.market = market;
		Customer c = register("demo@ellebex.test", "demo1234", "Demo", "Trader", "99123456", "CY", "USD");
		c.balance = new BigDecimal("1000.00");
	}

	// ---------------------------------------------------------------- customers and sessions

	Customer register(String email, String password, String first, String last, String phone, String country, String currency) {
		Customer c = new Customer();
		c.id = nextCustomer++;
		c.email = email; c.password = password; c.firstName = first; c.lastName = last;
		c.phone = phone == null ? "" : phone;
		if (country != null && !country.isEmpty()) c.country = country;
		if (currency != null && !currency.isEmpty()) c.currency = currency;
		c.regTime = StubServer.now();
		customers.put(c.id, c);
		return c;
	}

	Customer byEmail(String email) {
		for (Customer c : customers.values())
			if (c.email.equalsIgnoreCase(email == null ? "" : email.trim()))
				return c;
		return null;
	}

	/** Checks e-mail and password; on success issues a fresh token with its expiry. */
	Customer login(String email, String password) {
		Customer c = byEmail(email);
		if (c == null || !c.password.equals(password))
			return null;
		issueToken(c);
		return c;
	}

	/** Issues a token (an unexpired one is kept, so several logins share it) valid TOKEN_TTL from now. */
	void issueToken(Customer c) {
		if (c.token == null || c.tokenExpiry <= StubServer.now())
			c.token = new java.math.BigInteger(130, random).toString(32);
		c.tokenExpiry = StubServer.now() + TOKEN_TTL;
	}

	/** The customer a request speaks for: the bound spotsession, or a valid token. */
	Customer caller(Req r) {
		Integer id = r.has("spotsession") ? sessions.get(r.get("spotsession")) : null;
		if (id != null)
			return customers.get(id);
		String token = r.get("token");
		if (token != null)
			for (Customer c : customers.values())
				if (token.equals(c.token) && c.tokenExpiry > StubServer.now())
					return c;
		return null;
	}

	/** The customer named by the request, only if the request is entitled to act for it. */
	Customer authorized(Req r, String idParam) {
		Customer c = customers.get(StubServer.toInt(r.get(idParam), -1));
		Customer caller = caller(r);
		return c != null && caller == c ? c : null;
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String sign(String currency) {
		return "EUR".equals(currency) ? "\u20ac" : "GBP".equals(currency) ? "\u00a3" : "$";
	}

	/** Customer fields as CustomerParser.parseCustomerInfo reads them (element names = Customer fields). */
	String customerXml(Customer c) {
		StringBuilder b = new StringBuilder("<Customer>");
		Object[] f = { "id", c.id, "FirstName", c.firstName, "LastName", c.lastName, "email", c.email, "phone", c.phone,
				"cellphone", c.phone, "Country", c.country, "currency", c.currency, "currencySign", sign(c.currency),
				"accountBalance", money(c.balance), "balance", money(c.balance), "equity", money(equity(c)), "margin", "0.00",
				"isDemo", c.isDemo, "VIPGroup", c.vipGroup, "appRequlationStatus", c.regulationStatus,
				"regTime", StubServer.dateTime(c.regTime), "siteLanguage", "en", "regStatus", "active" };
		for (int i = 0; i < f.length; i += 2)
			StubServer.tag(b, (String) f[i], f[i + 1]);
		return b.append("</Customer>").toString();
	}

	/** The login reply of the XML API: the customer plus token fields. */
	String validationXml(Customer c) {
		String x = customerXml(c);
		StringBuilder b = new StringBuilder();
		StubServer.tag(b, "androidToken", c.token);
		StubServer.tag(b, "androidTokenExpiry", c.tokenExpiry);
		StubServer.tag(b, "account", c.id);
		StubServer.tag(b, "isRegulationApproved", c.regulationStatus.isEmpty() ? "1" : "0");
		return x.replace("</Customer>", b + "</Customer>");
	}

	/** The login reply of the platform and SMS checks; read by parseValidationNewPlatformResponse. */
	JSONObject validationJson(Customer c, boolean ok, String result) throws JSONException {
		JSONObject o = new JSONObject().put("status", ok).put("result", result).put("id", c.id).put("host", "")
				.put("isRegulationApproved", c.regulationStatus.isEmpty()).put("appRequlationStatus", c.regulationStatus)
				.put("smsVerification", c.smsVerification).put("triesAvailable", c.smsTries)
				.put("blockedTime", Math.max(0, (c.smsBlockedUntil - StubServer.now()) / 1000));
		if (ok && result.equals("loggedIn"))
			o.put("AndroidToken", c.token).put("AndroidTokenExpiry", c.tokenExpiry);
		return o;
	}

	BigDecimal equity(Customer c) {
		BigDecimal e = c.balance;
		for (Position p : positions.values())
			if (p.customerId == c.id && p.status.equals("open"))
				e = e.add(p.format.equals("forex") ? forexValue(p, market.assets.get(p.assetId).rate) : p.amount);
		return e;
	}

	/** SMS check: a null code sends a new one; wrong codes use up tries, then the customer is blocked a while. */
	JSONObject sms(Customer c, String code) throws JSONException {
		long now = StubServer.now();
		if (c.smsBlockedUntil > now)
			return validationJson(c, false, "blocked").put("triesAvailable", 0).put("errors", new JSONArray().put("smsBlocked"));
		if (code == null) {
			c.smsCode = String.format("%04d", random.nextInt(10000));
			c.smsTries = SMS_TRIES;
			return validationJson(c, true, "smsSent");
		}
		if (c.smsCode != null && c.smsCode.equals(code.trim())) {
			c.smsVerification = false;
			c.smsCode = null;
			c.smsTries = SMS_TRIES;
			return validationJson(c, true, "smsVerifiedSuccessful");
		}
		if (--c.smsTries <= 0) {
			c.smsTries = 0;
			c.smsBlockedUntil = now + SMS_BLOCK_SECONDS * 1000L;
		}
		// tries left: a plain answer the app shows as "N times left"; none left: blocked (the app counts down)
		JSONObject o = validationJson(c, c.smsTries > 0, "wrongCode");
		if (c.smsTries == 0)
			o.put("errors", new JSONArray().put("smsBlocked"));
		if (c.smsTries == 0)
			c.smsTries = SMS_TRIES; // fresh tries once the block is over
		return o;
	}

	// ---------------------------------------------------------------- positions

	Position newPosition(Customer c, int assetId, String format, String direction, BigDecimal amount) {
		Position p = new Position();
		p.id = nextPosition++;
		p.customerId = c.id; p.assetId = assetId; p.format = format; p.direction = direction; p.amount = amount;
		p.date = StubServer.now();
		p.entryRate = market.assets.get(assetId).rate;
		c.balance = c.balance.subtract(amount);
		positions.put(p.id, p);
		return p;
	}

	/** Validates an amount against the balance and the configured limits; null when acceptable. */
	String amountError(Customer c, BigDecimal amount) {
		if (amount == null || amount.signum() <= 0)
			return "invalidAmount";
		if (amount.compareTo(new BigDecimal(StubServer.MIN_POSITION)) < 0)
			return "amountTooLow";
		if (amount.compareTo(new BigDecimal(StubServer.MAX_POSITION)) > 0)
			return "amountTooHigh";
		if (amount.compareTo(c.balance) > 0)
			return "insufficientFunds";
		return null;
	}

	BigDecimal winSum(Position p) {
		return p.amount.multiply(BigDecimal.valueOf(100 + p.profit)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
	}

	BigDecimal loseSum(Position p) {
		return p.amount.multiply(BigDecimal.valueOf(p.loss)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
	}

	/** Current value of an open forex position at the given rate (investment plus leveraged P/L, not below zero). */
	BigDecimal forexValue(Position p, double rate) {
		double move = (rate - p.entryRate) / p.entryRate * (p.direction.equals("call") ? 1 : -1);
		double v = p.amount.doubleValue() * (1 + p.contract * move);
		return BigDecimal.valueOf(Math.max(0, v)).setScale(2, RoundingMode.HALF_UP);
	}

	void close(Position p, String status, BigDecimal payout, double endRate) {
		p.status = status;
		p.payout = payout;
		p.endRate = endRate;
		if (p.end == 0 || p.end > StubServer.now())
			p.end = StubServer.now();
		Customer c = customers.get(p.customerId);
		c.balance = c.balance.add(payout);
	}

	/** Settles what has expired or touched, at the current rates (called every tick). */
	void settle(long now) {
		for (Position p : positions.values()) {
			if (!p.status.equals("open"))
				continue;
			double rate = market.assets.get(p.assetId).rate;
			if (p.format.equals("forex")) {
				boolean up = p.direction.equals("call");
				boolean tp = p.takeProfitRate > 0 && (up ? rate >= p.takeProfitRate : rate <= p.takeProfitRate);
				boolean sl = p.stopLossRate > 0 && (up ? rate <= p.stopLossRate : rate >= p.stopLossRate);
				if (tp || sl || now >= p.end)
					close(p, "closed", forexValue(p, rate), rate);
			} else if (p.format.equals("OT")) {
				boolean touched = p.direction.equals("above") ? rate >= p.goalRate : rate <= p.goalRate;
				if (touched)
					close(p, "won", winSum(p), rate);
				else if (now >= p.end)
					close(p, "lost", loseSum(p), rate);
			} else if (now >= p.end) {
				int cmp = Double.compare(rate, p.entryRate) * (p.direction.equals("call") ? 1 : -1);
				if (cmp > 0)
					close(p, "won", winSum(p), rate);
				else if (cmp < 0)
					close(p, "lost", loseSum(p), rate);
				else
					close(p, "tie", p.amount, rate);
				p.end = Math.min(p.end, now);
			}
		}
	}

	/** A sell-back quote: the win sum weighted by how far the position is in the money. */
	JSONObject quote(Position p) throws JSONException {
		double rate = market.assets.get(p.assetId).rate;
		double lead = (rate - p.entryRate) / p.entryRate * (p.direction.equals("call") ? 1 : -1);
		double chance = Math.max(0.05, Math.min(0.95, 0.5 + lead * 500));
		BigDecimal payout = winSum(p).multiply(BigDecimal.valueOf(chance * 0.9)).setScale(2, RoundingMode.HALF_UP);
		String id = "q-" + nextQuote++;
		quotes.put(id, new Object[] { p.id, payout, StubServer.now(), rate });
		return new JSONObject().put("status", true).put("payout", money(payout)).put("expiryRate", String.valueOf(rate)).put("payoutId", id);
	}

	/** Executes a quote given by quote() within 30 s; the payout is credited and the position sold. */
	String sell(Customer c, String payoutId, int positionId) {
		Object[] q = quotes.remove(payoutId);
		Position p = positions.get(positionId);
		if (q == null || p == null || p.customerId != c.id || (Integer) q[0] != positionId)
			return "invalidPayout";
		if (!p.status.equals("open"))
			return "positionClosed";
		if (StubServer.now() - (Long) q[2] > 30000)
			return "payoutExpired";
		close(p, "sold", (BigDecimal) q[1], (Double) q[3]);
		return null;
	}

	String cancel(Customer c, int positionId, boolean forex) {
		Position p = positions.get(positionId);
		if (p == null || p.customerId != c.id || p.format.equals("forex") != forex)
			return "positionNotFound";
		if (!p.status.equals("open"))
			return "positionClosed";
		if (StubServer.now() - p.date > CANCEL_WINDOW_MS)
			return "cancelTimeExpired";
		close(p, "canceled", p.amount, market.assets.get(p.assetId).rate);
		return null;
	}

	/** Moves an open binary position to a later option of the same asset, for a fee. */
	String rollover(Customer c, int positionId, int optionId) {
		Position p = positions.get(positionId);
		Market.Option o = market.options.get(optionId);
		if (p == null || p.customerId != c.id || !p.status.equals("open") || !p.format.equals("B"))
			return "positionNotFound";
		if (o == null || o.assetId != p.assetId || o.end <= p.end)
			return "invalidOption";
		if (p.end - StubServer.now() < 2 * Market.MIN)
			return "rolloverTimeExpired";
		BigDecimal fee = p.amount.multiply(BigDecimal.valueOf(StubServer.ROLLOVER_PERCENT)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		if (fee.compareTo(c.balance) > 0)
			return "insufficientFunds";
		c.balance = c.balance.subtract(fee);
		p.amount = p.amount.add(fee);
		p.optionId = o.id;
		p.end = o.end;
		return null;
	}

	List<Position> positionsOf(int customerId) {
		List<Position> list = new ArrayList<Position>();
		for (Position p : positions.values())
			if (p.customerId == customerId)
				list.add(p);
		return list;
	}

	/** One position as the binary/60 list or the one-touch list reads it. */
	String positionXml(Position p, String tag) {
		Market.Asset a = market.assets.get(p.assetId);
		StringBuilder b = new StringBuilder("<" + tag + ">");
		boolean ot = p.format.equals("OT");
		Object[] f = { "id", p.id, "executionDate", ot ? StubServer.timeDateSec(p.date) : StubServer.timeDate(p.date),
				"optionEndDate", ot ? StubServer.timeDateSec(p.end) : StubServer.timeDate(p.end),
				"executionDateTimestamp", p.date / 1000, "position", p.direction, "direction", p.direction,
				"customerId", p.customerId, "optionId", p.optionId, "amount", money(p.amount), "numberUnits", p.numberUnits,
				"currency", customers.get(p.customerId).currency, "status", p.status, "payout", money(p.payout),
				"isDemo", customers.get(p.customerId).isDemo, "entryRate", a.format(p.entryRate), "goalRate", a.format(p.goalRate),
				"format", p.format, "date", StubServer.dateTime(p.date), "endDate", StubServer.dateTime(p.end),
				"profit", p.profit, "loss", p.loss, "sixtySeconds", p.format.equals("60") ? "1" : "0",
				"endRate", a.format(p.endRate), "assetId", p.assetId, "name", a.name, "tailDigits", a.digits,
				"winSum", money(winSum(p)), "loseSum", money(loseSum(p)) };
		for (int i = 0; i < f.length; i += 2)
			StubServer.tag(b, (String) f[i], f[i + 1]);
		return b.append("</" + tag + ">").toString();
	}

	/** The reply to opening a binary/60 or one-touch position. */
	String openedXml(Position p, String tag) {
		Market.Asset a = market.assets.get(p.assetId);
		StringBuilder b = new StringBuilder("<" + tag + ">");
		Object[] f = { "id", p.id, "optionId", p.optionId, "amount", money(p.amount), "sourcePlatform", "mobile-Android",
				"position", p.direction, "customerId", p.customerId, "currency", customers.get(p.customerId).currency,
				"rate", a.format(p.entryRate), "originalRate", a.format(p.entryRate), "status", p.status, "leveratePositionId", p.id,
				"date", StubServer.dateTime(p.date), "numberUnits", p.numberUnits, "isAbuseCancel", "no" };
		for (int i = 0; i < f.length; i += 2)
			StubServer.tag(b, (String) f[i], f[i + 1]);
		return b.append("</" + tag + ">").toString();
	}

	JSONObject forexJson(Position p) throws JSONException {
		Market.Asset a = market.assets.get(p.assetId);
		return new JSONObject().put("id", String.valueOf(p.id)).put("entryTime", StubServer.dateTime(p.date))
				.put("endDate", StubServer.dateTime(p.end)).put("startDate", StubServer.dateTime(p.date)).put("direction", p.direction)
				.put("customerId", String.valueOf(p.customerId)).put("rate", p.entryRate).put("originalRate", p.entryRate)
				.put("investment", p.amount.doubleValue()).put("currency", customers.get(p.customerId).currency)
				.put("investmentUSD", money(p.amount)).put("status", p.status).put("ruleId", String.valueOf(p.optionId))
				.put("payout", money(p.status.equals("open") ? forexValue(p, a.rate) : p.payout)).put("contract", p.contract * p.amount.doubleValue()) // the contract size the app works with: leverage x investment
				.put("takeProfit", p.takeProfit).put("takeProfitRate", p.takeProfitRate)
				.put("stopLossRate", p.stopLossRate).put("sourcePlatform", "mobile-Android").put("startDateTimestamp", p.date / 1000)
				.put("entryTimeTimestamp", p.date / 1000).put("endDateTimestamp", String.valueOf(p.end / 1000))
				.put("assetId", p.status.equals("open") ? (Object) String.valueOf(p.assetId)
						: new JSONObject().put("data", new JSONObject().put("id", String.valueOf(a.id)).put("name", a.name)));
	}

	/** CustomerData: the customer with its regulation and open forex positions. */
	JSONObject customerData(Customer c) throws JSONException {
		JSONArray open = new JSONArray();
		for (Position p : positionsOf(c.id))
			if (p.format.equals("forex") && p.status.equals("open"))
				open.put(forexJson(p));
		JSONObject answers = new JSONObject(c.answers);
		JSONObject regulation = new JSONObject().put("type", new JSONObject().put("name", "cysec")).put("status", c.regulationStatus.isEmpty() ? "approved" : c.regulationStatus)
				.put("questionnaireAnswers", answers).put("customerData", new JSONObject().put("phase", String.valueOf(c.regulationPhase))
						.put("investment", "0").put("lastLoginDate", StubServer.dateTime(StubServer.now())).put("USReportable", "0"));
		JSONObject cust = new JSONObject().put("id", String.valueOf(c.id)).put("FirstName", c.firstName).put("LastName", c.lastName)
				.put("email", c.email).put("currency", c.currency).put("currencySign", sign(c.currency)).put("accountBalance", money(c.balance))
				.put("balance", money(c.balance)).put("equity", money(equity(c))).put("VIPGroup", c.vipGroup)
				.put("appRequlationStatus", c.regulationStatus).put("regulation", regulation);
		long now = StubServer.now();
		return new JSONObject().put("isValid", true).put("status", true)
				.put("data", new JSONObject().put("customers", new JSONArray().put(cust)).put("forexPositions", open))
				.put("attributes", new JSONObject().put("time", now / 1000).put("ttl", now / 1000 + 60));
	}

	// ---------------------------------------------------------------- money

	Transaction transaction(Customer c, String type, String status, String method, BigDecimal amount) {
		Transaction t = new Transaction();
		t.id = nextTransaction++;
		t.customerId = c.id; t.type = type; t.status = status; t.method = method; t.amount = amount;
		t.time = StubServer.now();
		if (status.equals("approved"))
			t.confirmTime = t.time;
		transactions.add(t);
		return t;
	}

	/** A card deposit goes to billing: declined unless billing was set to pay. The card is saved once it pays. */
	String deposit(Customer c, Req r, Card card) {
		BigDecimal amount = StubServer.decimal(r.get("amount"));
		if (amount == null || amount.signum() <= 0)
			return "missingDepositAmount";
		String min = StubServer.MIN_DEPOSIT;
		if (amount.compareTo(new BigDecimal(min)) < 0)
			return "minDepositAmount";
		if (!billingPays) {
			transaction(c, "deposit", "declined", "creditCard", amount);
			return "The card issuer declined the deposit."; // billing's own words: the app shows a text it does not map as it comes
		}
		if (card != null && card.id == 0) {
			card.id = nextCard++;
			cards.put(card.id, card);
		}
		c.balance = c.balance.add(amount);
		transaction(c, "deposit", "approved", "creditCard", amount);
		return null;
	}

	/** Checks a new card's fields in the order the app maps its error keys; null when complete. */
	static String cardError(Req r) {
		String[][] required = { { "cardNum", "missingCreditCardNumber" }, { "CVV2/PIN", "missingCVV" }, { "cardType", "missingCardType" },
				{ "Address", "missingAdress" }, { "City", "missingCity" }, { "postCode", "missingPostalCode" }, { "Country", "missingBillingCountry" },
				{ "ExpMonth", "missingFields" }, { "ExpYear", "missingFields" }, { "FirstName", "missingFields" }, { "LastName", "missingFields" } };
		for (String[] q : required)
			if (r.blank(q[0]))
				return q[1];
		String num = r.get("cardNum").replaceAll("\\s", "");
		if (!num.matches("[0-9]{12,19}") || !luhn(num))
			return "invalidCreditCardNumber";
		return null;
	}

	static boolean luhn(String num) {
		int sum = 0;
		for (int i = 0; i < num.length(); i++) {
			int d = num.charAt(num.length() - 1 - i) - '0';
			if (i % 2 == 1 && (d *= 2) > 9)
				d -= 9;
			sum += d;
		}
		return sum % 10 == 0;
	}

	String cardXml(Card k) {
		Customer c = customers.get(k.customerId);
		StringBuilder b = new StringBuilder("<data_" + k.id + ">");
		String masked = k.cardNum.length() > 4 ? k.cardNum.substring(k.cardNum.length() - 4) : k.cardNum; // last digits: the app shows "xxxx-" + these
		Object[] f = { "id", k.id, "status", k.status, "cardType", k.cardType, "cardNum", masked, "ExpMonth", k.expMonth,
				"ExpYear", k.expYear, "CVV", "", "FirstName", k.firstName, "LastName", k.lastName, "Phone", k.phone,
				"Address", k.address, "postCode", k.postCode, "City", k.city, "State", k.state, "Country", k.country,
				"cardBalance", "0", "currency", c.currency, "customerId", c.id, "netpay_cardId", "0", "fundId", k.id, "username", c.email };
		for (int i = 0; i < f.length; i += 2)
			StubServer.tag(b, (String) f[i], f[i + 1]);
		return b.append("</data_" + k.id + ">").toString();
	}

	String withdraw(Customer c, BigDecimal amount, String method) {
		if (amount == null || amount.signum() <= 0)
			return "invalidAmount";
		if (amount.compareTo(c.balance) > 0)
			return "insufficientFunds";
		c.balance = c.balance.subtract(amount);
		transaction(c, "withdrawal", "pending", method == null ? "creditCard" : method, amount);
		return null;
	}

	String cancelWithdrawal(Customer c, int id) {
		for (Transaction t : transactions)
			if (t.id == id && t.customerId == c.id) {
				if (!t.type.equals("withdrawal") || !t.status.equals("pending"))
					return "withdrawalCannotBeCanceled";
				t.status = "canceled";
				t.cancelTime = StubServer.now();
				c.balance = c.balance.add(t.amount);
				return null;
			}
		return "transactionNotFound";
	}

	/** Banking history, newest first, filtered by time range and type, PAGE rows a page. */
	JSONObject history(Customer c, Req r) throws JSONException {
		long from = StubServer.parseDateTime(r.get("startTime")), to = StubServer.parseDateTime(r.get("endTime"));
		String type = r.get("type");
		List<Transaction> list = new ArrayList<Transaction>();
		for (Transaction t : transactions)
			if (t.customerId == c.id && (from <= 0 || t.time >= from) && (to <= 0 || t.time <= to)
					&& (type == null || type.equals("0") || type.isEmpty() || type.equalsIgnoreCase(t.type)))
				list.add(t);
		Collections.reverse(list);
		int page = Math.max(0, StubServer.toInt(r.get("pageNum"), 0));
		JSONArray rows = new JSONArray();
		for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
			Transaction t = list.get(i);
			rows.put(new JSONObject().put("id", String.valueOf(t.id)).put("transactionId", String.valueOf(t.id))
					.put("transactionID", String.valueOf(t.id)).put("type", t.type).put("status", t.status).put("paymentMethod", t.method)
					.put("customPaymentMethod", t.method).put("amount", money(t.amount)).put("amountUSD", money(t.amount)).put("rateUSD", "1")
					.put("currency", c.currency).put("currencySign", sign(c.currency)).put("requestTime", StubServer.dateTime(t.time))
					.put("date", StubServer.dateTime(t.time)).put("confirmTime", StubServer.dateTime(t.confirmTime == 0 ? t.time : t.confirmTime))
					.put("cancellationTime", t.cancelTime == 0 ? "" : StubServer.dateTime(t.cancelTime)).put("clearedBy", "stub")
					.put("cancelReason", "").put("confirmationCode", "").put("clearingUserID", "0"));
		}
		return new JSONObject().put("status", true).put("data", new JSONObject().put("totalItems", list.size()).put("transactions", rows));
	}
}
