package fr.m2m.hal.exceptions;

import fr.m2m.hal.platform.EnumPlatform;

/**
 * No platform API implementation is registered for the platform.
 */
public class HALPlatformApiImplNotFoundException extends HALException {

	public HALPlatformApiImplNotFoundException(EnumPlatform platform) {
		super("No platform API implementation found for " + platform);
	}
}
