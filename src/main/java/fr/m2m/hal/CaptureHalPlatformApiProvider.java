/*
 * Finds the IHALPlatformApi service registered for a platform through ServiceLoader on a given
 * class loader. With it, the provider either builds a started platform or builds the frame
 * services used for review only. When no service matches, building a started platform throws,
 * while review-only building returns null.
 */
package fr.m2m.hal;

import fr.m2m.hal.exceptions.HALPlatformApiImplNotFoundException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * Finds the platform API implementation of a platform among the services of a class loader
 */
public class CaptureHalPlatformApiProvider {

	public static IPlatform buildPlatform(ClassLoader classLoader, File rootFolder, File monitoringFile, File fwFile,
			EnumPlatform platform, EnumMuxUS muxUS, Optional<IPlatformUiHelper> platformUiHelper) {
		// Throws HALPlatformApiImplNotFoundException when no service reports this platform.
		return findPlatformApi(classLoader, platform)
				.orElseThrow(() -> new HALPlatformApiImplNotFoundException(platform))
				.buildPlatform(rootFolder, monitoringFile, fwFile, muxUS, platformUiHelper);
	}

	/**
	 * @return null when no implementation is found
	 */
	public static IPlatformFrameServices buildPlatformForReviewOnly(ClassLoader classLoader, EnumPlatform platform) {
		// Returns null instead of throwing when no service matches.
		return findPlatformApi(classLoader, platform).map(IHALPlatformApi::buildPlatformForReviewOnly).orElse(null);
	}

	private static Optional<IHALPlatformApi> findPlatformApi(ClassLoader classLoader, EnumPlatform platform) {
		// A new ServiceLoader is created on each call, and the first service whose platform
		// matches is returned.
		for (IHALPlatformApi platformApi : ServiceLoader.load(IHALPlatformApi.class, classLoader)) {
			if (platformApi.getPlatform() == platform)
				return Optional.of(platformApi);
		}
		return Optional.empty();
	}
}
