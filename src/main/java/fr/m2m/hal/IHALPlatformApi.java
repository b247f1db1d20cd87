package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;

/**
 * The implementation of a platform, found by {@link CaptureHalPlatformApiProvider} as a service
 */
public interface IHALPlatformApi {

	EnumPlatform getPlatform();

	IPlatform buildPlatform(File rootFolder, File monitoringFile, File fwFile, EnumMuxUS muxUS,
			Optional<IPlatformUiHelper> platformUiHelper);

	/**
	 * The platform's frame services, with no device started
	 */
	IPlatformFrameServices buildPlatformForReviewOnly();
}
