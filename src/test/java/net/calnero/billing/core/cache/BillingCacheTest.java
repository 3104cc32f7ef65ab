package net.calnero.billing.core.cache;

import static net.calnero.billing.core.EngineTestSupport.debitRequest;
import static net.calnero.billing.core.EngineTestSupport.fields;
import static org.junit.Assert.assertEquals;

import net.calnero.billing.core.BillingEngine;
import net.calnero.billing.core.EngineTestSupport;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class BillingCacheTest {

	@Test
	public void changedConfigurationIsUsedOnlyAfterRefresh() throws Exception {
		BillingEngine engine = EngineTestSupport.engine();
		JdbcTemplate jdbc = EngineTestSupport.jdbc();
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
}
