package net.calnero.billing.core.exception;

/**
 * Thrown when a request fails validation. The error code names the message in the billing
 * properties.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 201L;

	private String errorCode;

	public ValidationException(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return this.errorCode;
	}

}
