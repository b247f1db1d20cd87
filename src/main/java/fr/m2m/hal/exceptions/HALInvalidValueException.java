/*
 * The message puts the subject first, so "gain" and "-1" give "gain: invalid value -1".
 */
package fr.m2m.hal.exceptions;

public class HALInvalidValueException extends HALException {

	public HALInvalidValueException(String what, String value) {
		super(what + ": invalid value " + value);
	}
}
