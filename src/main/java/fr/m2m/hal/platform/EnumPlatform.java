package fr.m2m.hal.platform;

public enum EnumPlatform {
	/** Viewer mode, no device */
	PC,
	/** The ultrasonic acquisition device */
	DEVICE
}
