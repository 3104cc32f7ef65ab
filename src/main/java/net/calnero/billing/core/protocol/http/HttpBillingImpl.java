/*
 * Builds comma-separated key=value strings for debit, balance and unsubscribe calls, posts them
 * with the inherited hitGateway over a pooled HttpClient, and turns the one-line answer into a
 * BillingResponseVO. The setters must run before init, which copies the timeouts and the retry
 * count into the pool and the client once. post appends the configuration's own params and turns
 * an IOException into null. readAnswer maps null, the not-OK marker and unparseable answers to
 * SYSTEM_ERROR responses, and every other answer to the gateway's status. A balance check is the
 * same call as a balance read.
 */
package net.calnero.billing.core.protocol.http;

import java.io.IOException;

import net.calnero.billing.core.exception.StatusNotOkException;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.protocol.HttpBillingRetryHandler;
import net.calnero.billing.core.util.BillingUtil.BillingResponse;
import net.calnero.billing.core.util.ErrorCode;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bean of the protocol "http". Every call posts key=value fields to the gateway's url, and
 * the gateway answers one line "STATUS|CODE|TXNID|BALANCE|SUBSCRIBERTYPE": status 0 is success
 * and 1 failure, code is the gateway's reason (INSUFFICIENT_BALANCE becomes 9002), and the other
 * fields may be empty.
 */
public class HttpBillingImpl extends HttpBilling {

	private static final Logger logger = LoggerFactory.getLogger(HttpBillingImpl.class);

	private static final String INSUFFICIENT_BALANCE = "INSUFFICIENT_BALANCE";

	private int connectTimeout;

	private int readTimeout;

	/**
	 * Read only in init by HttpBillingRetryHandler, so a later change does not reach the client.
	 */
	private int retryCount;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Sets up the connection pool and the client; the timeouts are in milliseconds.
	 */
	public void init() {
		// Each call builds a new pool and client and replaces the ones from any earlier init.
		connectionManager = new MultiThreadedHttpConnectionManager();
		connectionManager.getParams().setConnectionTimeout(connectTimeout);
		connectionManager.getParams().setSoTimeout(readTimeout);
		client = new HttpClient(connectionManager);
		client.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new HttpBillingRetryHandler(retryCount));
	}

	public BillingResponseVO debitAccount(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) {
		// For msisdn 919800000001 and product SONGS this starts
		// "operation=DEBIT,msisdn=919800000001,product=SONGS,amount=...,chargingcode=..."; the
		// request's own params follow, and post adds the configuration's params last.
		StringBuilder paramStr = new StringBuilder("operation=DEBIT");
		paramStr.append(",msisdn=").append(billingRequestVO.getMsisdn());
		paramStr.append(",product=").append(billingRequestVO.getProduct());
		paramStr.append(",amount=").append(billingRequestVO.getTxnAmount());
		paramStr.append(",chargingcode=").append(gatewayConfigurationVO.getChargingCode());
		if (billingRequestVO.getParams() != null && !billingRequestVO.getParams().equals("")) {
			paramStr.append(",").append(billingRequestVO.getParams());
		}
		String answer = post(gatewayConfigurationVO, paramStr.toString());
		// Passing the charged amount makes the response report it instead of the answer's balance
		// field.
		return readAnswer(answer, String.valueOf(billingRequestVO.getTxnAmount()));
	}

	public BillingResponseVO getBalance(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) {
		String answer = post(gatewayConfigurationVO, "operation=BALANCE,msisdn=" + billingRequestVO.getMsisdn()
				+ ",product=" + billingRequestVO.getProduct());
		// A null amount makes readAnswer take the answer's fourth field, the balance.
		return readAnswer(answer, null);
	}

	/**
	 * Throws StatusNotOkException unless the gateway answers success.
	 */
	public double getBalanceinDouble(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) {
		BillingResponseVO response = getBalance(billingRequestVO, gatewayConfigurationVO);
		if (!BillingResponse.SUCCESS.code().equals(response.getStatus())) {
			throw new StatusNotOkException("Balance not read for msisdn " + billingRequestVO.getMsisdn()
					+ " - " + response.getResponseCode() + " " + response.getResponseMsg());
		}
		// A successful answer with an empty balance field makes parseDouble throw
		// NumberFormatException.
		return Double.parseDouble(response.getAmount());
	}

	public BillingResponseVO doBalanceCheck(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) {
		return getBalance(billingRequestVO, gatewayConfigurationVO);
	}

	/**
	 * An unreachable gateway answers SYSTEM_ERROR|2001|message.
	 */
	public String doUnsub(UnsubRequestVO unsubRequest, GatewayConfigurationVO gatewayConfigurationVO) {
		String answer = post(gatewayConfigurationVO, "operation=UNSUB,msisdn=" + unsubRequest.getMsisdn()
				+ ",product=" + unsubRequest.getProduct());
		// Only an unreachable gateway is replaced; any other answer, even a failure line, is
		// returned raw and untrimmed.
		if (answer == null) {
			return BillingResponse.SYSTEM_ERROR.code() + "|" + ErrorCode.GATEWAY_CONN_ERROR + "|"
					+ BeanFactory.getProperty(ErrorCode.GATEWAY_CONN_ERROR);
		}
		return answer;
	}

	/**
	 * Adds the configuration's params and posts; null when the gateway could not be reached.
	 */
	private String post(GatewayConfigurationVO gatewayConfigurationVO, String paramStr) {
		// Configuration params always go after the call's own fields.
		if (gatewayConfigurationVO.getParams() != null && !gatewayConfigurationVO.getParams().equals("")) {
			paramStr = paramStr + "," + gatewayConfigurationVO.getParams();
		}
		try {
			return hitGateway(gatewayConfigurationVO.getUrl(), paramStr);
		} catch (IOException e) {
			logger.error("Gateway " + gatewayConfigurationVO.getUrl() + " could not be reached - " + e.getMessage());
			return null;
		}
	}

	/**
	 * The amount is the one charged for a debit; null takes the balance from the answer.
	 */
	private BillingResponseVO readAnswer(String answer, String amount) {
		// The checks run in order: no answer, then the not-OK marker, then the shape of the line.
		if (answer == null) {
			return createErrorResponse(ErrorCode.GATEWAY_CONN_ERROR, answer);
		}
		if (answer.startsWith(ErrorCode.GATEWAY_STATUS_NOT_OK + ",")) {
			return createErrorResponse(ErrorCode.GATEWAY_STATUS_NOT_OK, answer);
		}
		// Trim drops a trailing newline. The -1 limit keeps empty fields, so "1|FAIL|||" has five
		// fields, where a plain split would leave two and fail the length check.
		String[] fields = answer.trim().split("\\|", -1);
		if (fields.length != 5 || !(fields[0].equals(ErrorCode.GATEWAY_STATUS_SUCCESS)
				|| fields[0].equals(ErrorCode.GATEWAY_STATUS_FAILURE))) {
			return createErrorResponse(ErrorCode.GATEWAY_RESP_COULD_NOTBE_PARSED, answer);
		}
		// The gateway's status codes are those of BillingResponse SUCCESS and FAILURE.
		String responseCode = fields[1].equals(INSUFFICIENT_BALANCE) ? ErrorCode.INSUFFICIENT_BALANCE : fields[0];
		// For a debit, "0|OK|T1|90.00|1" passes T1, status 0, the charged amount and response code
		// 0, and the message is looked up by that code; "1|INSUFFICIENT_BALANCE|||" changes only
		// the code.
		return createResponse(fields[2], fields[0], amount != null ? amount : fields[3], responseCode,
				BeanFactory.getProperty(responseCode), answer, fields[1], null, fields[4]);
	}

	private BillingResponseVO createErrorResponse(String errorCode, String answer) {
		logger.error("Gateway answer not usable - " + errorCode + " " + answer);
		// Every unusable answer gets status SYSTEM_ERROR and carries its error code in both code
		// positions; the raw answer, possibly null, is kept.
		return createResponse(null, BillingResponse.SYSTEM_ERROR.code(), null, errorCode,
				BeanFactory.getProperty(errorCode), answer, errorCode, null, null);
	}
}
