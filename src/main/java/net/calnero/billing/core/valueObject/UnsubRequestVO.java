package net.calnero.billing.core.valueObject;

/**
 * Request to unsubscribe a user from a product. Call trimBillingRequest before its fields are
 * used as cache keys.
 */
public class UnsubRequestVO {

	private String operator;

	private String circle;

	private String msisdn;

	private String product;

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

	/**
	 * Trims every field and turns null into "". operator and circle are also upper-cased, as the
	 * cache keys are.
	 */
	public void trimBillingRequest() {
		String BLANK = "";
		operator = operator != null ? operator.trim().toUpperCase() : BLANK;
		circle = circle != null ? circle.trim().toUpperCase() : BLANK;
		msisdn = msisdn != null ? msisdn.trim() : BLANK;
		product = product != null ? product.trim() : BLANK;
	}
}
