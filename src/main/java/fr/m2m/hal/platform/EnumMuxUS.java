/*
 * The two mux states. Example uses MUX, and PlatformPCNoEmulation reports NO_MUX.
 */
package fr.m2m.hal.platform;

public enum EnumMuxUS {
	NO_MUX, MUX
}
