/*
 * Carries one billing request as a mutable bean: caller-supplied fields such as msisdn, operator,
 * circle, price point and billing mode, plus result fields such as billedAmount, alreadyBilled and
 * errorMessage that other code can fill in. trimBillingRequest normalises the core text fields in
 * place. Until it runs, those fields may be null, padded or mixed case, so comparisons made before
 * it can fail. Fields it does not touch, such as params, param1-3, the vendor fields and
 * completePricePoint, keep exactly what their setters were given. toString writes a subset of the
 * fields for log lines.
 */
package net.calnero.billing.core.valueObject;

import java.util.Set;

public class BillingRequestVO {

	private Long id;

	private String msisdn;

	private String operator;

	private String circle;

	private String zone;

	private String sourceApp;

	private String billingMode;

	private String userTxt;

	/**
	 * Boxed, so it stays null until set, and unboxing it into a double without a check throws
	 * NullPointerException.
	 */
	private Double txnAmount;

	/**
	 * Starts as a comma. trimBillingRequest trims it, and a delimiter set to null becomes an empty
	 * string there rather than going back to the comma.
	 */
	private String priceDelimiter = ",";

	/**
	 * Stored exactly as the setter hands it over. Nothing in this class sorts or fills it, so its
	 * iteration order is whatever the caller's Set implementation gives.
	 */
	private Set<Double> sortedPricePnt;

	private String product;

	private String policy;

	private String operation;

	private String params;
	
	private String channel;

	private String errorMessage;

	private String billingType;

	private String minBalance;

	private String respFormat;

	private String returnUrl;

	/**
	 * A plain flag kept apart from billingMode: trimBillingRequest mapping "t" to TOPUP does not
	 * set it.
	 */
	private boolean isTopUp;

	private String param1;

	private String param2;

	private String param3;

	private String completePricePoint;
	
	private String vendorName;
	
	private String vendorMerchantKey;

	private String operatorType;

	private String serviceType;
	
	private String contentProvider;
	
	private String packName;

	private String pricePoint;
	
	/**
	 * Primitive, like alreadyBilled below, so it reads 0.0 until a setter runs, and that cannot be
	 * told apart from a real zero.
	 */
	private double billedAmount;
	
	private int alreadyBilled;

	public double getBilledAmount() {
		return billedAmount;
	}

	public void setBilledAmount(double billedAmount) {
		this.billedAmount = billedAmount;
	}

	public int getAlreadyBilled() {
		return alreadyBilled;
	}

	public void setAlreadyBilled(int alreadyBilled) {
		this.alreadyBilled = alreadyBilled;
	}

	public boolean isTopUp() {
		return isTopUp;
	}

	public void setTopUp(boolean isTopUp) {
		this.isTopUp = isTopUp;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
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

	public String getSourceApp() {
		return sourceApp;
	}

	public void setSourceApp(String source) {
		sourceApp = source;
	}

	public String getBillingMode() {
		return billingMode;
	}

	public void setBillingMode(String billingMode) {
		this.billingMode = billingMode;
	}

	public String getUserTxt() {
		return userTxt;
	}

	public void setUserTxt(String txtMsg) {
		userTxt = txtMsg;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getPriceDelimiter() {
		return priceDelimiter;
	}

	public void setPriceDelimiter(String priceDelimiter) {
		this.priceDelimiter = priceDelimiter;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getPricePoint() {
		return pricePoint;
	}

	public void setPricePoint(String pricePoint) {
		this.pricePoint = pricePoint;
	}

	public Double getTxnAmount() {
		return txnAmount;
	}

	public void setTxnAmount(Double txnAmount) {
		this.txnAmount = txnAmount;
	}

	public Set<Double> getSortedPricePnt() {
		return sortedPricePnt;
	}

	public String getBillingType() {
		return billingType;
	}

	public void setBillingType(String billing_type) {
		billingType = billing_type;
	}

	public String getMinBalance() {
		return minBalance;
	}

	public void setMinBalance(String min_balance) {
		minBalance = min_balance;
	}

	public void setSortedPricePnt(Set<Double> sortedPricePnt) {
		this.sortedPricePnt = sortedPricePnt;
	}

	/**
	 * Lists 14 fields in a fixed order and shows a null as "null". id, txnAmount, policy,
	 * operation, billingType, minBalance, errorMessage, the param fields, the vendor fields and
	 * the billed fields are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("msisdn=").append(msisdn).append(", ");
		sBuilder.append("operator=").append(operator).append(", ");
		sBuilder.append("circle=").append(circle).append(", ");
		sBuilder.append("zone=").append(zone).append(", ");
		sBuilder.append("source=").append(sourceApp).append(", ");
		sBuilder.append("mode=").append(billingMode).append(", ");
		sBuilder.append("txtMsg=").append(userTxt).append(", ");
		sBuilder.append("pricePoint=").append(pricePoint).append(", ");
		sBuilder.append("product=").append(product).append(", ");
		sBuilder.append("channel=").append(channel).append(", ");
		sBuilder.append("serviceType=").append(serviceType).append(", ");
		sBuilder.append("packName=").append(packName).append(", ");
		sBuilder.append("contentProvider=").append(contentProvider).append(", ");
		sBuilder.append("completePricePoint=").append(completePricePoint);
		return sBuilder.toString();
	}

	/**
	 * Rewrites fields in place. Among the fields handled here, a null becomes an empty string,
	 * except billingMode, which becomes FRESH, and minBalance, which stays null. operator, circle,
	 * zone, product, billingType and billingMode are upper-cased as well as trimmed, and the rest
	 * are only trimmed. A second call changes nothing, because FRESH, RENEWAL and TOPUP pass
	 * through convert unchanged.
	 */
	public void trimBillingRequest() {
		String BLANK = "";
		msisdn = msisdn != null ? msisdn.trim() : BLANK;
		operator = operator != null ? operator.trim().toUpperCase() : BLANK;
		circle = circle != null ? circle.trim().toUpperCase() : BLANK;
		zone = zone != null ? zone.trim().toUpperCase() : BLANK;
		sourceApp = sourceApp != null ? sourceApp.trim() : BLANK;
		// convert is reached only after billingMode is known to be non-null, since convert calls
		// trim on it. For example, " r " becomes Renewal and then RENEWAL, and " weekly " becomes
		// WEEKLY.
		billingMode = billingMode != null ? convert().toUpperCase() : "FRESH";
		userTxt = userTxt != null ? userTxt.trim() : BLANK;
		pricePoint = pricePoint != null ? pricePoint.trim() : BLANK;
		priceDelimiter = priceDelimiter != null ? priceDelimiter.trim() : BLANK;
		product = product != null ? product.trim().toUpperCase() : BLANK;
		policy = policy != null ? policy.trim() : BLANK;
		operation = operation != null ? operation.trim() : BLANK;
		channel = channel != null ? channel.trim() : BLANK;
		billingType = billingType != null ? billingType.trim().toUpperCase() : BLANK;
		// Unlike the other fields, an absent minBalance stays null rather than empty, so null and
		// "" remain distinct afterwards.
		minBalance = minBalance != null ? minBalance.trim() : null;
	}

	/**
	 * @return Returns the respFormat.
	 */
	public String getRespFormat() {
		return respFormat;
	}

	/**
	 * @param resFormat
	 *            The respFormat to set.
	 */
	public void setRespFormat(String resFormat) {
		respFormat = resFormat;
	}

	/**
	 * @return the returnUrl
	 */
	public String getReturnUrl() {
		return returnUrl;
	}

	/**
	 * @param returnUrl the returnUrl to set
	 */
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	/**
	 * Expands the single-letter codes r, f and t, in any case and with any padding, to Renewal,
	 * Fresh and Topup. Any other value comes back only trimmed, and upper-casing is left to the
	 * caller. Throws NullPointerException if billingMode is null.
	 */
	private String convert() {
		if (billingMode.trim().equalsIgnoreCase("r")) {
			return "Renewal";
		} else if (billingMode.trim().equalsIgnoreCase("f")) {
			return "Fresh";
		} else if (billingMode.trim().equalsIgnoreCase("t")) {
			return "Topup";
		}
		return billingMode.trim();
	}

	/**
	 * @return the param1
	 */
	public String getParam1() {
		return param1;
	}

	/**
	 * @param param1 the param1 to set
	 */
	public void setParam1(String param1) {
		this.param1 = param1;
	}

	/**
	 * @return the param2
	 */
	public String getParam2() {
		return param2;
	}

	/**
	 * @param param2 the param2 to set
	 */
	public void setParam2(String param2) {
		this.param2 = param2;
	}

	/**
	 * @return the param3
	 */
	public String getParam3() {
		return param3;
	}

	/**
	 * @param param3 the param3 to set
	 */
	public void setParam3(String param3) {
		this.param3 = param3;
	}

	/**
	 * @return the completePricePoint
	 */
	public String getCompletePricePoint() {
		return completePricePoint;
	}

	/**
	 * @param completePricePoint the completePricePoint to set
	 */
	public void setCompletePricePoint(String completePricePoint) {
		this.completePricePoint = completePricePoint;
	}

	/**
	 * @return the vendorName
	 */
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * @param vendorName the vendorName to set
	 */
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	/**
	 * @return the vendorMerchantKey
	 */
	public String getVendorMerchantKey() {
		return vendorMerchantKey;
	}

	/**
	 * @param vendorMerchantKey the vendorMerchantKey to set
	 */
	public void setVendorMerchantKey(String vendorMerchantKey) {
		this.vendorMerchantKey = vendorMerchantKey;
	}

	/**
	 * @return the serviceType
	 */
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * @param serviceType the serviceType to set
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * @return the contentProvider
	 */
	public String getContentProvider() {
		return contentProvider;
	}

	/**
	 * @param contentProvider the contentProvider to set
	 */
	public void setContentProvider(String contentProvider) {
		this.contentProvider = contentProvider;
	}

	/**
	 * @return the packName
	 */
	public String getPackName() {
		return packName;
	}

	/**
	 * @param packName the packName to set
	 */
	public void setPackName(String packName) {
		this.packName = packName;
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
