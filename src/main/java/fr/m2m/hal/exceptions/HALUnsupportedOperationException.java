/*
 * An unchecked HALException with one fixed message, which PlatformPCNoEmulation throws.
 */
package fr.m2m.hal.exceptions;

public class HALUnsupportedOperationException extends HALException {

	public HALUnsupportedOperationException() {
		super("Operation not supported in the current state of the platform");
	}
}
