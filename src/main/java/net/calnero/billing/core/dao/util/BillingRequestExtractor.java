/*
 * Copies the current row of a billing-request query into a new BillingRequestVO, reading each
 * column by name.
 */
package net.calnero.billing.core.dao.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.calnero.billing.core.valueObject.BillingRequestVO;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class BillingRequestExtractor implements ResultSetExtractor
{
	/**
	 * Reads only the row the cursor already sits on and never calls next(), so a caller using this
	 * directly as a ResultSetExtractor must advance the cursor first; through BillingReqRowMapper,
	 * Spring does that. A column name absent from the query raises SQLException.
	 */
	public BillingRequestVO extractData(ResultSet resultSet) throws SQLException, DataAccessException {
		BillingRequestVO billingRequest = new BillingRequestVO();
		
		// getLong gives 0 when request_id is SQL NULL, whereas the getString calls below give
		// null.
		billingRequest.setId(resultSet.getLong("request_id"));
		billingRequest.setMsisdn(resultSet.getString("msisdn"));
		billingRequest.setOperator(resultSet.getString("operator"));
		billingRequest.setCircle(resultSet.getString("circle"));
		billingRequest.setSourceApp(resultSet.getString("source_app"));
		billingRequest.setBillingMode(resultSet.getString("billing_mode"));
		billingRequest.setUserTxt(resultSet.getString("user_txt"));
		billingRequest.setPricePoint(resultSet.getString("pricepoint"));
		billingRequest.setProduct(resultSet.getString("product"));
		billingRequest.setPolicy(resultSet.getString("policy"));
		billingRequest.setOperation(resultSet.getString("operation"));
		billingRequest.setParams(resultSet.getString("params"));
		billingRequest.setChannel(resultSet.getString("channel"));
		billingRequest.setErrorMessage(resultSet.getString("error_message"));
		
		billingRequest.setBillingType(resultSet.getString("billing_type"));
		billingRequest.setMinBalance(resultSet.getString("min_balance"));
		billingRequest.setRespFormat(resultSet.getString("resp_format"));
		billingRequest.setReturnUrl(resultSet.getString("return_url"));
		billingRequest.setZone(resultSet.getString("zone"));
		return billingRequest;
	}

}
