/*
 * Copies the current row of a billing-response query into a new BillingResponseVO, column by
 * column, without moving the cursor.
 */
package net.calnero.billing.core.dao.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.calnero.billing.core.valueObject.BillingResponseVO;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class BillingResponceExtractor implements ResultSetExtractor {

	/**
	 * Declared to return Object, so callers must cast the result to BillingResponseVO.
	 */
	public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
		BillingResponseVO billingResponse = new BillingResponseVO();
		
		billingResponse.setMsisdn(resultSet.getString("msisdn"));
		billingResponse.setAmount(resultSet.getString("amount"));
		// The columns cross over by name: request_id becomes the transaction id, while logid below
		// becomes the billing request id.
		billingResponse.setTxnId(resultSet.getString("request_id"));
		billingResponse.setBillingRequestId(resultSet.getString("logid"));
		billingResponse.setResponseCode(resultSet.getString("respCode"));
		billingResponse.setResponseMsg(resultSet.getString("respMsg"));
		billingResponse.setResponseString(resultSet.getString("respString"));
		// Every value but response_at is read as a string, amount included, so its text is
		// whatever the driver's conversion yields.
		billingResponse.setStatus(resultSet.getString("request_status"));
		// A timestamp, so the time of day is kept.
		billingResponse.setResponseTime(resultSet.getTimestamp("response_at"));
		billingResponse.setSubscriberType(resultSet.getString("subscriberType"));
		billingResponse.setChargingCode(resultSet.getString("charging_code"));
		billingResponse.setBillingProtocol(resultSet.getString("billing_protocol"));
		return billingResponse;
	}

}
