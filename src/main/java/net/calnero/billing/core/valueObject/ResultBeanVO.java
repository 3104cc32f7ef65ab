/*
 * Holds the outcome of a billing attempt as a mutable bean: request id, msisdn, status, code,
 * message, amount, response time and gateway details, plus a list of per-charge BillingResponseVO
 * entries. Most String fields start as empty strings. respStatus starts at the FAILURE code from
 * BillingUtil and subscriberType at the UNKNOWN code, so respStatus reads as FAILURE until a
 * constructor or setter replaces it.
 */
package net.calnero.billing.core.valueObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calnero.billing.core.util.BillingUtil;

public class ResultBeanVO {
	private static final long serialVersionUID = 10222426500001L;
	private String requestId = "";
	private String msisdn = "";
	private String respStatus = BillingUtil.BillingResponse.FAILURE.code();
	private String respMsg = "";
	private String respCode = "";
	private String amount = "";
	private Date responseAt;
	private String params = "";
	private String subscriberType = BillingUtil.SubscriberType.UNKNOWN.code();
	/**
	 * Starts as an empty list that getResponseList returns directly, so callers can add entries to
	 * it. setResponseList replaces the list, and a null passed there is kept.
	 */
	private List<BillingResponseVO> responseList = new ArrayList<BillingResponseVO>();
	/**
	 * This field and the five below it have no default and read null until set, like responseAt.
	 */
	private String billingProtocol;
	private String chargingCode = "";
	private String gatewayRespone;
	private String operator;
	private String circle;
	private String operatorType;

	/**
	 * Leaves respStatus at its FAILURE default; the six-argument form is needed to set it. A null
	 * argument overwrites the matching empty-string default.
	 */
	public ResultBeanVO(String requestId, String respCode, String respMsg,
			String msisdn, Date dt) {
		this.requestId = requestId;
		this.respMsg = respMsg;
		this.respCode = respCode;
		this.responseAt = dt;
		this.msisdn = msisdn;
	}

	/**
	 * Same as the five-argument constructor, but it also sets respStatus, which may then be any
	 * string, including null.
	 */
	public ResultBeanVO(String requestId, String respCode, String respMsg,
			String msisdn, Date dt, String respStatus) {
		this.requestId = requestId;
		this.respMsg = respMsg;
		this.respCode = respCode;
		this.responseAt = dt;
		this.msisdn = msisdn;
		this.respStatus = respStatus;
	}

	public String getGatewayRespone() {
		return gatewayRespone;
	}

	public void setGatewayRespone(String gatewayRespone) {
		this.gatewayRespone = gatewayRespone;
	}

	public String getChargingCode() {
		return chargingCode;
	}

	public void setChargingCode(String chargingCode) {
		this.chargingCode = chargingCode;
	}

	/**
	 * Keeps every field default, so the result starts with FAILURE status and an empty response
	 * list.
	 */
	public ResultBeanVO() {
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amtCharged) {
		this.amount = amtCharged;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public List<BillingResponseVO> getResponseList() {
		return responseList;
	}

	public void setResponseList(List<BillingResponseVO> responseList) {
		this.responseList = responseList;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getRespStatus() {
		return respStatus;
	}

	public void setRespStatus(String respStatus) {
		this.respStatus = respStatus;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return Returns the responseAt.
	 */
	public Date getResponseAt() {
		return responseAt;
	}

	/**
	 * @param processingTime
	 *            The responseAt to set.
	 */
	public void setResponseAt(Date processingTime) {
		this.responseAt = processingTime;
	}

	public String getSubscriberType() {
		return subscriberType;
	}

	public void setSubscriberType(String subscriberType) {
		this.subscriberType = subscriberType;
	}

	public String getBillingProtocol() {
		return billingProtocol;
	}

	public void setBillingProtocol(String billingProtocol) {
		this.billingProtocol = billingProtocol;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	/**
	 * @return the operatorType
	 */
	public String getOperatorType() {
		return operatorType;
	}

	/**
	 * @param operatorType the operatorType to set
	 */
	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}
	

}
