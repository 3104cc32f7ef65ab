/*
 * Drives debits through the engine and checks the pipe-separated answer fields, the balance from a
 * follow-up balance read, and the stored request and log rows. Most tests use their own msisdn, so
 * one test's charges do not change another's balance. AIRTEL reads balances while IDEA does not.
 */
package net.calnero.billing.core;

import static net.calnero.billing.core.EngineTestSupport.debitRequest;
import static net.calnero.billing.core.EngineTestSupport.fields;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import net.calnero.billing.core.valueObject.BillingRequestVO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Debits through the engine, against MariaDB and the charging gateway stand-in.
 */
public class DebitTest {

	private static BillingEngine engine;

	@BeforeClass
	public static void setUp() throws Exception {
		engine = EngineTestSupport.engine();
	}

	private static String balanceOf(String msisdn) {
		BillingRequestVO request = debitRequest(msisdn, "airtel", null, null);
		return fields(engine.getBalance(request))[2];
	}

	@Test
	public void straightDebitWithBalanceChargesAndStoresRequestAndLog() {
		// Lower-case "straight" still takes the straight path.
		String[] answer = fields(engine.doDebit(debitRequest("919900000001", "AIRTEL", "10", "straight")));

		assertEquals("0", answer[2]);
		assertEquals("10.0", answer[6]);
		// The transaction id varies, and the balance reads 90.00 after the 10 charge.
		assertTrue(answer[8], answer[8].matches("TXNID=T[0-9]+,BALANCE=90.00"));
		assertEquals("http", answer[10]);
		assertEquals("AIR10", answer[11]);
		assertEquals("90.00", balanceOf("919900000001"));

		String requestId = answer[0].trim();
		// Day tables are named by today's yyyyMMdd and the lower-case operator; the log row joins
		// on billing_request_id.
		Map<String, Object> log = EngineTestSupport.jdbc().queryForMap("SELECT r.operation, l.request_status, l.amount FROM be_billing_request_"
				+ EngineTestSupport.today() + "_airtel r JOIN be_billing_log_" + EngineTestSupport.today()
				+ "_airtel l ON l.billing_request_id = r.request_id WHERE r.request_id = ?", Long.valueOf(requestId));
		assertEquals("BILLING", log.get("operation"));
		assertEquals("0", log.get("request_status"));
		assertEquals("10.0", log.get("amount"));
	}

	@Test
	public void straightDebitWithoutBalanceSupportChargesTheHighestPrice() {
		// Without a balance read, straight billing of "10,30" charges the highest price, 30, under
		// charging code IDEA30.
		String[] answer = fields(engine.doDebit(debitRequest("919900000002", "IDEA", "10,30", "STRAIGHT")));

		assertEquals("0", answer[2]);
		assertEquals("30.0", answer[6]);
		assertEquals("IDEA30", answer[11]);
	}

	@Test
	public void togglingFallsToACheaperPriceThatTheBalanceCovers() {
		// The list starts at 30 and the charge falls to 10, leaving 2.00, so the subscriber held
		// 12.00.
		String[] answer = fields(engine.doDebit(debitRequest("919900000003", "IDEA", "30,10", "TOGGLING")));

		assertEquals("0", answer[2]);
		assertEquals("10.0", answer[6]);
		assertTrue(answer[8], answer[8].endsWith(",BALANCE=2.00"));
	}

	@Test
	public void nminxbChargesWhatTheBalanceCoversWhenLessThanTheFirstPrice() {
		// Asked for 30, the subscriber is charged 20 and left at 0.00, so NminXB charged the whole
		// balance of 20.
		String[] answer = fields(engine.doDebit(debitRequest("919900000004", "AIRTEL", "30", "nminxb")));

		assertEquals("0", answer[2]);
		assertEquals("20.0", answer[6]);
		assertEquals("0.00", balanceOf("919900000004"));
	}

	@Test
	public void xmlAndDetailedFormats() {
		BillingRequestVO request = debitRequest("919900000008", "AIRTEL", "10", "STRAIGHT");
		request.setRespFormat("1");
		String xml = engine.doDebit(request);
		assertTrue(xml, xml.contains("<STATUS>0</STATUS>"));
		assertTrue(xml, xml.contains("<AMTCHARGED>10.0</AMTCHARGED>"));
		assertTrue(xml, xml.contains("<BALANCE>90.00</BALANCE>"));
		assertTrue(xml, xml.contains("<TXN>"));

		request = debitRequest("919900000008", "AIRTEL", "10", "STRAIGHT");
		// Format 2 spells the status as "Success"; this second debit of 10 leaves 80.00, down from
		// 90.00.
		request.setRespFormat("2");
		String[] detailed = fields(engine.doDebit(request));
		assertEquals("Success", detailed[2]);
		assertEquals("10.0", detailed[6]);
		assertTrue(detailed[8], detailed[8].endsWith(",BALANCE=80.00"));
	}

	@Test
	public void invalidRequestsAnswerTheirCodes() {
		// An empty msisdn gives 1001, an operator without a bean gives 1013 with a message naming
		// it, and params without '=' give status 4 and code 1016.
		assertEquals("1001", fields(engine.doDebit(debitRequest("", "AIRTEL", "10", "STRAIGHT")))[3]);

		String[] noBean = fields(engine.doDebit(debitRequest("919900000001", "VODAFONE", "10", "STRAIGHT")));
		assertEquals("1013", noBean[3]);
		assertEquals("Operator VODAFONE is not configured", noBean[5]);

		BillingRequestVO request = debitRequest("919900000001", "AIRTEL", "10", "STRAIGHT");
		request.setParams("just-a-word");
		String[] badParams = fields(engine.doDebit(request));
		assertEquals("4", badParams[2]);
		assertEquals("1016", badParams[3]);
	}

	@Test
	public void invalidRequestAnswersItsCodeWhenItCannotBeStored() {
		// without the request sequence no id is given; the engine waits 10 s before its retry
		EngineTestSupport.jdbc().execute("RENAME TABLE be_billing_request_seq TO be_billing_request_seq_off");
		try {
			String[] answer = fields(engine.doDebit(debitRequest("", "AIRTEL", "10", "STRAIGHT")));
			assertEquals("", answer[0].trim());
			assertEquals("1001", answer[3]);
		} finally {
			EngineTestSupport.jdbc().execute("RENAME TABLE be_billing_request_seq_off TO be_billing_request_seq");
		}
	}

	@Test
	public void insufficientBalanceChargesNothing() {
		String[] withBalance = fields(engine.doDebit(debitRequest("919900000005", "AIRTEL", "10", "STRAIGHT")));
		assertEquals("1", withBalance[2]);
		assertEquals("9002", withBalance[3]);

		// Operators with and without balance reads both refuse with 9002, and the balance stays at
		// 3.00, below the 10 asked.
		String[] withoutBalance = fields(engine.doDebit(debitRequest("919900000005", "IDEA", "10", "STRAIGHT")));
		assertEquals("1", withoutBalance[2]);
		assertEquals("9002", withoutBalance[3]);
		assertEquals("3.00", balanceOf("919900000005"));
	}

	@Test
	public void missingGatewayConfigurationAnswers1019() {
		BillingRequestVO request = debitRequest("919900000002", "IDEA", "10", "STRAIGHT");
		// NEWS has no gateway configuration, which gives status 3 and code 1019.
		request.setProduct("NEWS");
		String[] answer = fields(engine.doDebit(request));
		assertEquals("3", answer[2]);
		assertEquals("1019", answer[3]);
	}

	@Test
	public void gatewayDownAnswers2001() {
		BillingRequestVO request = debitRequest("919900000002", "IDEA", "10", "STRAIGHT");
		// The DOWN circle's gateway cannot be reached, which gives status 3 and code 2001.
		request.setCircle("DOWN");
		String[] answer = fields(engine.doDebit(request));
		assertEquals("3", answer[2]);
		assertEquals("2001", answer[3]);
	}
}
