/*
 * Checked exception for gateway configuration failures that carries a string error code alongside
 * the message.
 */
package net.calnero.billing.core.exception;

public class GateWayConfigException extends Exception {

	private static final long serialVersionUID = 202L;


	/**
	 * Stays "9999" unless a constructor taking errorCode sets it; there is no setter, so it is
	 * fixed once built.
	 */
	private String errorCode = "9999";

	public GateWayConfigException() {
	}

	public GateWayConfigException(Throwable cause) {
		super(cause);
	}

	public GateWayConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public GateWayConfigException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public GateWayConfigException(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return this.errorCode;
	}



}
