/*
 * A plain stand-in for the operator's charging gateway, an outside billing service that cannot
 * be had here. It keeps its subscribers in memory and debits only what their balances cover.
 *
 * Start: java stubs/ChargingGateway.java PORT ACCOUNTS_FILE
 * The accounts file holds one subscriber a line, "MSISDN BALANCE SUBSCRIBERTYPE" (1 prepaid,
 * 2 postpaid); "#" starts a comment. It listens on the loopback address only.
 *
 * Wire format: an HTTP POST of form fields to any path: OPERATION (DEBIT, BALANCE or UNSUB),
 * MSISDN, and AMOUNT for a debit; other fields are ignored. The answer is one line
 * STATUS|CODE|TXNID|BALANCE|SUBSCRIBERTYPE, status 0 for success and 1 for failure:
 *   debit covered:    0|OK|<txn id>|<balance left>|<type>
 *   debit uncovered:  1|INSUFFICIENT_BALANCE||<balance>|<type>
 *   balance:          0|OK||<balance>|<type>
 *   unsubscribe:      0|UNSUBSCRIBED|||<type>
 *   unknown msisdn:   1|UNKNOWN_MSISDN|||
 * A request it cannot read answers 400.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChargingGateway {

	private static final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
	private static final Map<String, String> subscriberTypes = new HashMap<String, String>();
	private static final Set<String> unsubscribed = new HashSet<String>();
	private static long lastTxnId = System.currentTimeMillis();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get(args[1]))) {
			String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
			if (fields.length == 3) {
				balances.put(fields[0], new BigDecimal(fields[1]).setScale(2));
				subscriberTypes.put(fields[0], fields[2]);
			}
		}
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ChargingGateway::handle);
		server.start();
		System.out.println("Charging gateway stand-in on port " + port + " with " + balances.size() + " subscribers");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		String answer;
		try {
			answer = answer(form);
		} catch (RuntimeException e) {
			answer = null;
		}
		System.out.println(form + " -> " + answer);
		byte[] bytes = (answer != null ? answer : "cannot read request").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer != null ? 200 : 400, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Null for a request it cannot read.
	 */
	private static synchronized String answer(Map<String, String> form) {
		String operation = form.get("OPERATION");
		String msisdn = form.get("MSISDN");
		if (operation == null || msisdn == null) {
			return null;
		}
		BigDecimal balance = balances.get(msisdn);
		if (balance == null) {
			return "1|UNKNOWN_MSISDN|||";
		}
		String type = subscriberTypes.get(msisdn);
		switch (operation) {
		case "DEBIT":
			BigDecimal amount = new BigDecimal(form.get("AMOUNT"));
			if (amount.signum() < 0) {
				return null;
			}
			if (amount.compareTo(balance) > 0) {
				return "1|INSUFFICIENT_BALANCE||" + balance + "|" + type;
			}
			balance = balance.subtract(amount).setScale(2);
			balances.put(msisdn, balance);
			return "0|OK|T" + (++lastTxnId) + "|" + balance + "|" + type;
		case "BALANCE":
			return "0|OK||" + balance + "|" + type;
		case "UNSUB":
			unsubscribed.add(msisdn + " " + form.get("PRODUCT"));
			return "0|UNSUBSCRIBED|||" + type;
		default:
			return null;
		}
	}
}
