/*
 * Carries the fields of a transaction status lookup (msisdn, operator, product and a date string),
 * with an in-place normaliser and a log-style toString.
 */
package net.calnero.billing.core.valueObject;

public class StatusRequestVO {

	private String msisdn;

	private String operator;

	private String product;

	private String dateofTxn;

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

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getDateofTxn() {
		return dateofTxn;
	}

	public void setDateofTxn(String dateofTxn) {
		this.dateofTxn = dateofTxn;
	}

	/**
	 * Every field is followed by ", ", including the last, so the text ends with a trailing
	 * separator.
	 */
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("msisdn=").append(msisdn).append(", ");
		sBuilder.append("operator=").append(operator).append(", ");
		sBuilder.append("product=").append(product).append(", ");
		sBuilder.append("dateofTxn=").append(dateofTxn).append(", ");
		return sBuilder.toString();
	}

	/**
	 * Turns nulls into empty strings, trims every field and upper-cases operator and product.
	 * dateofTxn is only trimmed, never parsed, so its format is whatever the caller sent.
	 */
	public void trimBillingRequest() {
		String BLANK = "";
		msisdn = msisdn != null ? msisdn.trim() : BLANK;
		operator = operator != null ? operator.trim().toUpperCase() : BLANK;
		product = product != null ? product.trim().toUpperCase() : BLANK;
		dateofTxn = dateofTxn != null ? dateofTxn.trim() : BLANK;
	}
}
