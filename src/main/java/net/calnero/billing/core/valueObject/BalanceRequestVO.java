/*
 * Plain holder with no checks: id, operator and error message may each be null, and the setters
 * store values as given.
 */
package net.calnero.billing.core.valueObject;

/**
 * Carries the fields of a balance request that BillingDao.updateErrorMessage binds.
 */
public class BalanceRequestVO {

	private Long id;

	private String operator;

	private String errorMessage;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
