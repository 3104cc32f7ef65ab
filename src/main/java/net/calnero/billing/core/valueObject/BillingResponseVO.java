/*
 * Mutable holder with one getter and setter per field and no checks, so every field starts null
 * and may stay null; amount and status are kept as text.
 */
package net.calnero.billing.core.valueObject;

import java.util.Date;

/**
 * One gateway or stored response to a billing, balance or balance check request. status holds a
 * BillingUtil.BillingResponse code.
 */
public class BillingResponseVO {

	private String txnId;

	/**
	 * Compared to BillingResponse.SUCCESS.code() with equals, so it must hold exactly that text.
	 */
	private String status;

	/**
	 * Text such as "90.00"; HttpBillingImpl.getBalanceinDouble parses it with Double.parseDouble.
	 */
	private String amount;

	/**
	 * OperatorBillingImpl.doBalanceCheck copies it into the result's response code.
	 */
	private String responseCode;

	private String responseMsg;

	/**
	 * The raw gateway line; OperatorBillingImpl.parseResponseString splits it on '|' to rebuild
	 * params after a successful debit.
	 */
	private String responseString;

	/**
	 * Kept apart from responseCode, which HttpBillingImpl may set to an engine code mapped from
	 * the gateway's own code.
	 */
	private String gatewayResponseCode;

	/**
	 * Set by OperatorBillingImpl.debitAccount only on success, for example
	 * "TXNID=T1,BALANCE=90.00".
	 */
	private String params;

	/**
	 * Copied into the balance-check result alongside amount.
	 */
	private String subscriberType;

	private Date responseTime;

	private String billingRequestId;

	private String operator;

	private String msisdn;

	private String product;

	private String chargingCode;

	private String billingProtocol;

	private String circle;

	private String operatorType;

	public String getTxnId() {
		return txnId;
	}

	public void setTxnId(String txnId) {
		this.txnId = txnId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public String getGatewayResponseCode() {
		return gatewayResponseCode;
	}

	public void setGatewayResponseCode(String gatewayResponseCode) {
		this.gatewayResponseCode = gatewayResponseCode;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getSubscriberType() {
		return subscriberType;
	}

	public void setSubscriberType(String subscriberType) {
		this.subscriberType = subscriberType;
	}

	public Date getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Date responseTime) {
		this.responseTime = responseTime;
	}

	public String getBillingRequestId() {
		return billingRequestId;
	}

	public void setBillingRequestId(String billingRequestId) {
		this.billingRequestId = billingRequestId;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getChargingCode() {
		return chargingCode;
	}

	public void setChargingCode(String chargingCode) {
		this.chargingCode = chargingCode;
	}

	public String getBillingProtocol() {
		return billingProtocol;
	}

	public void setBillingProtocol(String billingProtocol) {
		this.billingProtocol = billingProtocol;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	public String getOperatorType() {
		return operatorType;
	}

	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}

}
