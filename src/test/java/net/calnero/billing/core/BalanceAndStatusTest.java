/*
 * Runs balance reads, balance checks and status queries against the shared engine and checks the
 * pipe-separated answers field by field. Balance answers carry msisdn, balance and subscriber type
 * at indexes 1, 2 and 4, while balance checks are compared as whole strings.
 */
package net.calnero.billing.core;

import static net.calnero.billing.core.EngineTestSupport.debitRequest;
import static net.calnero.billing.core.EngineTestSupport.fields;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.StatusRequestVO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Balance, balance check and the status of a debit, through the engine.
 */
public class BalanceAndStatusTest {

	private static BillingEngine engine;

	@BeforeClass
	public static void setUp() throws Exception {
		// Shared by every test here, so rows written by one test stay visible to the next.
		engine = EngineTestSupport.engine();
	}

	private static StatusRequestVO statusRequest(String msisdn, String product, String dateofTxn) {
		StatusRequestVO request = new StatusRequestVO();
		request.setMsisdn(msisdn);
		request.setOperator("AIRTEL");
		request.setProduct(product);
		request.setDateofTxn(dateofTxn);
		return request;
	}

	@Test
	public void balanceAnswersTheGatewaysBalanceAndSubscriberType() {
		String[] answer = fields(engine.getBalance(debitRequest("919900000006", "airtel", null, null)));
		assertEquals("919900000006", answer[1]);
		assertEquals("75.50", answer[2]);
		assertEquals("2", answer[4]);
	}

	@Test
	public void balanceWithoutAGatewayConfigurationIsNotStoredAsAnError() {
		BillingRequestVO request = debitRequest("919900000006", "airtel", null, null);
		request.setCircle("MUMBAI");
		// The first field is the stored request id; it is trimmed before it is parsed as a Long.
		String requestId = fields(engine.getBalance(request))[0].trim();
		assertNull(EngineTestSupport.jdbc().queryForObject("SELECT error_message FROM be_billing_request_"
				+ EngineTestSupport.today() + "_airtel WHERE request_id = ?", String.class, Long.valueOf(requestId)));
	}

	@Test
	public void invalidRequestsThatCannotBeStoredStillAnswer() {
		// too long for the msisdn column
		String msisdn = String.format("%0300d", 9);
		assertEquals(msisdn, fields(engine.getBalance(debitRequest(msisdn, "airtel", null, null)))[1]);
		// Both calls still answer: the balance echoes the msisdn, and the check gives status 1
		// with code 9000.
		assertEquals("1|9000|System error", engine.doBalanceCheck(debitRequest(msisdn, "airtel", null, null)));
	}

	@Test
	public void balanceCheckOfAnOperatorWhoseGatewayReadsNoBalanceAnswers9003() {
		assertEquals("1|9003|Operation not supported", engine.doBalanceCheck(debitRequest("919900000006", "idea", null, null)));
	}

	@Test
	public void balanceCheckAnswersEightFieldsForAKnownSubscriber() {
		BillingRequestVO request = debitRequest("919900000006", "airtel", null, null);
		request.setOperatorType("GSM");
		// Field order: status, code, balance, msisdn, operator, circle, subscriber type, operator
		// type.
		assertEquals("0|0|75.50|919900000006|AIRTEL|DELHI|2|GSM", engine.doBalanceCheck(request));
	}

	@Test
	public void balanceCheckAnswersStatusCodeMessageForAnUnknownSubscriber() {
		// An unknown subscriber gets only three fields: status, code and message.
		assertEquals("1|1|Failure", engine.doBalanceCheck(debitRequest("919900000099", "airtel", null, null)));
	}

	@Test
	public void statusOfTodaysDebitAnswersWhatTheDebitAnswered() {
		String[] debit = fields(engine.doDebit(debitRequest("919900000007", "AIRTEL", "20", "STRAIGHT")));
		// The product is lower-case here yet still finds the SONGS debit.
		String[] status = fields(engine.getBillingStatus(statusRequest("919900000007", "songs", EngineTestSupport.today())));

		// The status answer repeats the debit's request id and params, with status 0 and amount
		// 20.0.
		assertEquals(debit[0], status[0]);
		assertEquals("0", status[2]);
		assertEquals("20.0", status[6]);
		assertEquals(debit[8], status[8]);
	}

	@Test
	public void statusErrorsAnswerTheirCodes() {
		// A product with no debit gives 9004, a date other than today gives 9005, and an empty
		// msisdn gives 1001, each at index 3.
		assertEquals("9004", fields(engine.getBillingStatus(statusRequest("919900000007", "NEVERBILLED", EngineTestSupport.today())))[3]);
		assertEquals("9005", fields(engine.getBillingStatus(statusRequest("919900000007", "SONGS", "2026-12-17")))[3]);
		assertEquals("1001", fields(engine.getBillingStatus(statusRequest("", "SONGS", EngineTestSupport.today())))[3]);
	}
}
