/*
 * A started platform as the HAL uses it. It exposes its identity (platform, mux and serial
 * number), the firmware lifecycle by category, an acquisition engine, hardware monitoring and
 * storage space. It also inherits the data-file review of IPlatformFrameServices. Where IHAL has
 * configure and configurePartial, IPlatform gives an ISettingsGenerator with methods of those
 * names. Dispose ends the platform's use.
 */
package fr.m2m.hal;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * A started platform
 */
public interface IPlatform extends IPlatformFrameServices {

	EnumPlatform getPlatform();

	EnumMuxUS getMuxUS();

	/**
	 * PlatformPCNoEmulation returns null here.
	 */
	String getSN();

	boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId);

	IPlatformProperties getProperties();

	IPlatformConnection getPlatformConnnection();

	IHALFirmwareTools getFirmwareTools();

	IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory category);

	IHALFirmwareProperties getFirmwareProperties();

	IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory category);

	boolean isFirmwareAvailable(EnumFirmwareCategory category);

	void selectFirmware(EnumFirmwareCategory category);

	boolean isFirmwareSelected();

	void openFirmware();

	boolean isFirmwareOpened();

	EnumFirmwareCategory getFirmwareCategory();

	void closeFirmware();

	void unselectFirmware();

	void dispose();

	IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category,
			IFullSettingsData fullSettingsData);

	/**
	 * PlatformPCNoEmulation returns null from both this getter and getAcquisitionEngine, so
	 * callers must check the result before using it.
	 */
	ISettingsGenerator getSettingsGenerator();

	IAcquisitionEngine getAcquisitionEngine();

	IHCMSystem getHCMSystem();

	long getStorageTotalSpace();

	long getStorageFreeSpace();

	void startHardwareMonitoring(File outputFolder, int resourcesMonitoringPeriodMs);

	boolean isHardwareMonitoringRunning();

	void stopHardwareMonitoring();
}
