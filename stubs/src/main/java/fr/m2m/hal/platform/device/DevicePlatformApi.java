/*
 * Plain stand-in for the device (the host): its platform API implementation, registered as a
 * service for EnumPlatform.DEVICE.
 */
package fr.m2m.hal.platform.device;

import fr.m2m.hal.IHALPlatformApi;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;

public class DevicePlatformApi implements IHALPlatformApi {

	@Override
	public EnumPlatform getPlatform() {
		return EnumPlatform.DEVICE;
	}

	@Override
	public IPlatform buildPlatform(File rootFolder, File monitoringFile, File fwFile, EnumMuxUS muxUS,
			Optional<IPlatformUiHelper> platformUiHelper) {
		return new DevicePlatform(rootFolder, monitoringFile, fwFile, muxUS);
	}

	@Override
	public IPlatformFrameServices buildPlatformForReviewOnly() {
		return new DeviceFrameServices();
	}
}
