/*
 * Checks BillingEngine.doUnsub end to end. Each test builds a SONGS unsubscribe request and
 * compares the engine's pipe-separated answer either with the gateway's reply or with the engine's
 * own error for a circle that has no unsubscribe configuration.
 */
package net.calnero.billing.core;

import static org.junit.Assert.assertEquals;

import net.calnero.billing.core.valueObject.UnsubRequestVO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Unsubscribes through the engine; the configuration's operation is "unsub" in lower case.
 */
public class UnsubTest {

	private static BillingEngine engine;

	@BeforeClass
	public static void setUp() throws Exception {
		engine = EngineTestSupport.engine();
	}

	private static UnsubRequestVO unsubRequest(String msisdn, String circle) {
		UnsubRequestVO request = new UnsubRequestVO();
		request.setMsisdn(msisdn);
		// The operator is padded and lower case, and the passing tests show the engine still
		// matches it to a configuration; both "delhi" and "DELHI" reach the gateway too.
		request.setOperator(" airtel ");
		request.setCircle(circle);
		request.setProduct("SONGS");
		return request;
	}

	@Test
	public void unsubAnswersTheGatewaysAnswer() {
		assertEquals("0|UNSUBSCRIBED|||1", engine.doUnsub(unsubRequest("919900000009", "delhi")));
		assertEquals("1|UNKNOWN_MSISDN|||", engine.doUnsub(unsubRequest("919900000099", "DELHI")));
	}

	@Test
	public void circleWithoutUnsubConfigurationAnswers1019() {
		assertEquals("3|1019|Gateway configuration not found", engine.doUnsub(unsubRequest("919900000009", "MUMBAI")));
	}
}
