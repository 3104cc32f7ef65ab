/*
 * Unchecked exception that carries a public, mutable string map for status details.
 */
package net.calnero.billing.core.exception;

import java.util.HashMap;

public class StatusNotOkException extends RuntimeException {

	private static final long serialVersionUID = 208L;
	/**
	 * Starts empty for each instance; no constructor fills it, so the thrower must populate it.
	 */
	public HashMap<String, String> statusMap = new HashMap<String, String>();

	public StatusNotOkException() {
	}

	public StatusNotOkException(String message) {
		super(message);
	}

	public StatusNotOkException(String message, Throwable cause) {
		super(message, cause);
	}

	public StatusNotOkException(Throwable cause) {
		super(cause);
	}

}
