package net.calnero.billing.core.exception;

/**
 * Thrown when the engine's infrastructure cannot be set up.
 */
public class InfrastructureException extends Exception {

	private static final long serialVersionUID = 203L;

}
