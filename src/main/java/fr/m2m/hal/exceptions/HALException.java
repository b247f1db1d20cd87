package fr.m2m.hal.exceptions;

/**
 * Every error of the HAL reaches its caller as a HALException. It stays unchecked.
 */
public class HALException extends RuntimeException {

	public HALException(String message) {
		super(message);
	}

	public HALException(Throwable cause) {
		super(cause);
	}
}
