package fr.m2m.hal.fw;

/**
 * One firmware category per settings kind.
 */
public enum EnumFirmwareCategory {
	GENERIC, ATFM
}
