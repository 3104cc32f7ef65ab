/*
 * Exercises BillingCache by changing configuration rows directly through the shared JdbcTemplate,
 * then running debits and balance queries through BillingEngine and checking single fields of the
 * answer split by EngineTestSupport.fields. Each test undoes its rows in a finally block and
 * refreshes the cache, so later tests see the loaded configuration again.
 */
package net.calnero.billing.core.cache;

import static net.calnero.billing.core.EngineTestSupport.debitRequest;
import static net.calnero.billing.core.EngineTestSupport.fields;
import static org.junit.Assert.assertEquals;

import net.calnero.billing.core.BillingEngine;
import net.calnero.billing.core.EngineTestSupport;
import net.calnero.billing.core.valueObject.BillingRequestVO;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class BillingCacheTest {

	/**
	 * Builds a balance request for a KOLKATA subscriber of the given product, reusing debitRequest
	 * with its last two arguments null.
	 */
	private static BillingRequestVO balanceRequest(String product) {
		BillingRequestVO request = debitRequest("919900000006", "airtel", null, null);
		request.setCircle("KOLKATA");
		request.setProduct(product);
		return request;
	}

	@Test
	public void changedConfigurationIsUsedOnlyAfterRefresh() throws Exception {
		BillingEngine engine = EngineTestSupport.engine();
		JdbcTemplate jdbc = EngineTestSupport.jdbc();
		// Points configuration 4 at another port. The first debit still answers status 0 in field
		// 2 because the engine keeps the cached URL; only after the refresh does the second debit
		// show code 2001 in field 3.
		jdbc.update("UPDATE be_product_gateway_config SET url = ? WHERE config_id = 4", "http://localhost:18090/charge");
		try {
			assertEquals("0", fields(engine.doDebit(debitRequest("919900000010", "IDEA", "10", "STRAIGHT")))[2]);
			BillingCache.refresh();
			assertEquals("2001", fields(engine.doDebit(debitRequest("919900000010", "IDEA", "10", "STRAIGHT")))[3]);
		} finally {
			jdbc.update("UPDATE be_product_gateway_config SET url = ? WHERE config_id = 4", "http://localhost:18089/charge");
			BillingCache.refresh();
		}
	}

	@Test
	public void configurationWithoutBillingModeIsSkippedByTheRefresh() throws Exception {
		BillingEngine engine = EngineTestSupport.engine();
		JdbcTemplate jdbc = EngineTestSupport.jdbc();
		// Adds a billing row with no billing mode. The refresh must skip it without failing, and
		// the IDEA debit afterwards must still answer 0.
		jdbc.update("INSERT INTO be_product_billing_config (gateway_config_id, product, pricepoint, charging_code) VALUES (4, 'SONGS', 20.00, 'NOMODE')");
		try {
			BillingCache.refresh();
			assertEquals("0", fields(engine.doDebit(debitRequest("919900000010", "IDEA", "10", "STRAIGHT")))[2]);
		} finally {
			jdbc.update("DELETE FROM be_product_billing_config WHERE charging_code = 'NOMODE'");
			BillingCache.refresh();
		}
	}

	@Test
	public void balanceConfigurationOfOneProductIsNotServedToAnother() throws Exception {
		BillingEngine engine = EngineTestSupport.engine();
		JdbcTemplate jdbc = EngineTestSupport.jdbc();
		// added after the load: NEWS has a gateway of its own that is down, other products the common one
		jdbc.update("INSERT INTO be_product_gateway_config (config_id, operator, circle, protocol, url, operation) VALUES"
				+ " (10, 'AIRTEL', 'KOLKATA', 'http', 'http://localhost:18090/charge', 'BALANCE'),"
				+ " (11, 'AIRTEL', 'KOLKATA', 'http', 'http://localhost:18089/charge', 'BALANCE')");
		jdbc.update("INSERT INTO be_product_billing_config (gateway_config_id, product) VALUES (10, 'NEWS')");
		try {
			// NEWS must go to its own gateway 10 on the other port and get an empty balance.
			// SONGS, on the same operator and circle, must still get 75.50.
			assertEquals("", fields(engine.getBalance(balanceRequest("NEWS")))[2]);
			assertEquals("75.50", fields(engine.getBalance(balanceRequest("SONGS")))[2]);
		} finally {
			jdbc.update("DELETE FROM be_product_billing_config WHERE gateway_config_id = 10");
			jdbc.update("DELETE FROM be_product_gateway_config WHERE config_id IN (10, 11)");
			BillingCache.refresh();
		}
	}
}
