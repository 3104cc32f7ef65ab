/*
 * Routes one operator's debits, balance reads, balance checks and unsubscribes to the gateway
 * configured for the request, on top of the base BillingImpl. doDebit validates the free-form
 * params, then picks a billing strategy by billing type and passes the bean's balanceSupported
 * flag to the straight and toggling paths. A successful debit gets its params rebuilt from the
 * gateway's raw answer. Both balance calls refuse to run when balanceSupported is false.
 * Unsubscribe skips billingHandler and asks the configured protocol bean directly.
 */
package net.calnero.billing.core.controller.impl;

import java.util.Date;
import java.util.regex.Pattern;

import net.calnero.billing.core.cache.BillingCache;
import net.calnero.billing.core.exception.GateWayConfigException;
import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.protocol.BillingProtocol;
import net.calnero.billing.core.util.BillingUtil.BillingResponse;
import net.calnero.billing.core.util.BillingUtil.BillingType;
import net.calnero.billing.core.util.ErrorCode;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;
import net.calnero.billing.core.valueObject.ResultBeanVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BillingImpl of every operator bean; each bean says whether its gateway answers balance
 * reads. A successful gateway answer reads "0|CODE|TXNID|BALANCE|SUBSCRIBERTYPE".
 */
public class OperatorBillingImpl extends BillingImpl {

	private static final Logger logger = LoggerFactory.getLogger(OperatorBillingImpl.class);

	/**
	 * Comma-separated key=value pairs, each with a key and a value.
	 */
	private static final Pattern PARAMS_PATTERN = Pattern.compile("[^,=]+=[^,=]+(,[^,=]+=[^,=]+)*");

	/**
	 * Set from the bean's configuration and false by default, so an operator bean that never sets
	 * it refuses balance reads and balance checks.
	 */
	private boolean balanceSupported;

	public void setBalanceSupported(boolean balanceSupported) {
		this.balanceSupported = balanceSupported;
	}

	/**
	 * The billing type was upper-cased by trimBillingRequest; NMINXB is the one left.
	 */
	@Override
	public ResultBeanVO doDebit(BillingRequestVO billingRequest) throws ValidationException, GateWayConfigException {
		// Validation comes first, so malformed params throw ValidationException before any
		// strategy runs; the equals checks below are case-sensitive.
		validateParams(billingRequest);
		if (BillingType.STRAIGHT.name().equals(billingRequest.getBillingType())) {
			return doStraightBilling(billingRequest, balanceSupported);
		} else if (BillingType.TOGGLING.name().equals(billingRequest.getBillingType())) {
			return doTogglingBilling(billingRequest, balanceSupported);
		}
		return doNminXBBilling(billingRequest);
	}

	@Override
	public void validateParams(BillingRequestVO billingRequest) throws ValidationException {
		String params = billingRequest.getParams();
		// Null and empty params pass; a non-empty string must match in full, because matches()
		// tests the whole input and not just a prefix.
		if (params != null && !params.equals("") && !PARAMS_PATTERN.matcher(params).matches()) {
			throw new ValidationException(ErrorCode.INVALID_PARAMS);
		}
	}

	/**
	 * A successful debit also carries the params parsed from the gateway's answer.
	 */
	@Override
	protected BillingResponseVO debitAccount(BillingRequestVO billingRequest) throws ValidationException {
		BillingResponseVO bResponse = super.debitAccount(billingRequest);
		// Only a success is parsed; any other status returns the base response untouched.
		if (BillingResponse.SUCCESS.code().equals(bResponse.getStatus())) {
			bResponse.setParams(parseResponseString(bResponse.getResponseString()));
		}
		return bResponse;
	}

	/**
	 * "0|OK|T1|90.00|1" gives "TXNID=T1,BALANCE=90.00".
	 */
	@Override
	protected String parseResponseString(String responseString) {
		// A null answer becomes zero fields and so throws below. The -1 limit keeps empty fields,
		// so "0|OK|||1" still yields five fields and gives "TXNID=,BALANCE=".
		String[] fields = responseString == null ? new String[0] : responseString.split("\\|", -1);
		if (fields.length < 4) {
			throw new UnsupportedOperationException("No params in gateway answer " + responseString);
		}
		return "TXNID=" + fields[2] + ",BALANCE=" + fields[3];
	}

	@Override
	public ResultBeanVO getBalance(BillingRequestVO billingRequest) throws ValidationException {
		// The check runs before the base call, so an operator without balance support never
		// reaches the gateway.
		checkBalanceSupported();
		return super.getBalance(billingRequest);
	}

	@Override
	public ResultBeanVO doBalanceCheck(BillingRequestVO billingRequest) throws ValidationException {
		checkBalanceSupported();
		ResultBeanVO returnObject = new ResultBeanVO();
		GatewayConfigurationVO gw = BillingCache.getGatewayConfig(billingRequest, BillingCache.BALANCE);
		// A null configuration, a null id or an id of zero all count as missing and give
		// SYSTEM_ERROR with GATEWAY_CONFIGURATION_NOT_FOUND.
		if (gw != null && gw.getId() != null && gw.getId() != 0) {
			BillingResponseVO bResponse = billingHandler.doBalanceCheck(billingRequest, gw);
			returnObject.setRespStatus(bResponse.getStatus());
			returnObject.setRespCode(bResponse.getResponseCode());
			returnObject.setRespMsg(bResponse.getResponseMsg());
			returnObject.setAmount(bResponse.getAmount());
			returnObject.setSubscriberType(bResponse.getSubscriberType());
			returnObject.setGatewayRespone(bResponse.getResponseString());
			returnObject.setResponseAt(bResponse.getResponseTime());
			returnObject.setBillingProtocol(gw.getProtocol());
		} else {
			logger.error("Gateway Configuration not found for Balance Check of msisdn " + billingRequest.getMsisdn());
			returnObject.setRespStatus(BillingResponse.SYSTEM_ERROR.code());
			returnObject.setRespCode(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND);
			returnObject.setRespMsg(BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND));
			returnObject.setResponseAt(new Date());
		}
		// These fields are filled in both branches, so even a missing-configuration answer echoes
		// msisdn, operator, circle and operator type.
		returnObject.setMsisdn(billingRequest.getMsisdn());
		returnObject.setOperator(billingRequest.getOperator());
		returnObject.setCircle(billingRequest.getCircle());
		returnObject.setOperatorType(billingRequest.getOperatorType());
		returnObject.setRequestId(String.valueOf(billingRequest.getId()));
		return returnObject;
	}

	/**
	 * Answers the gateway's own answer, or SYSTEM_ERROR|1019|message when the circle has no
	 * unsubscribe configuration.
	 */
	@Override
	public String doUnsub(UnsubRequestVO unsubRequest) {
		GatewayConfigurationVO gw = BillingCache.getGatewayConfigForUnsub(unsubRequest, BillingCache.UNSUB);
		// Only a null configuration counts as missing here, and the answer keeps the gateway's
		// pipe-separated shape.
		if (gw == null) {
			return BillingResponse.SYSTEM_ERROR.code() + "|" + ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND + "|"
					+ BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND);
		}
		// The protocol name is a bean name; a bean of another type fails this cast with
		// ClassCastException.
		BillingProtocol protocol = (BillingProtocol) BeanFactory.getBean(gw.getProtocol());
		return protocol.doUnsub(unsubRequest, gw);
	}

	/**
	 * The engine answers 9003 for an operator whose gateway reads no balance.
	 */
	private void checkBalanceSupported() {
		// The exception is unchecked, so callers need no throws clause for it.
		if (!balanceSupported) {
			throw new UnsupportedOperationException("Balance is not supported by this operator's gateway");
		}
	}
}
