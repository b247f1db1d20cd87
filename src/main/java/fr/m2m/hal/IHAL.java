/*
 * Facade over one platform for the acquisition application. Initialize chooses the platform, and
 * the firmware is then selected, opened and powered on. It is configured with full or partial
 * settings and driven through the acquisition engine and the performance monitoring. Data files
 * can be opened, merged or regenerated at new extraction gains. Example.java calls initialize,
 * selectFirmware, openFirmware, powerOnFirmware and configure in that order. It shuts down with
 * powerOffFirmware, closeFirmware and terminate.
 */
package fr.m2m.hal;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Hardware abstraction layer between the acquisition application and its platform
 */
public interface IHAL {

	/**
	 * Starts the platform; with no implementation found for it, starts the viewer mode
	 */
	void initialize(File rootFolder, File monitoringFile, File fwFile, EnumPlatform platform, EnumMuxUS muxUS);

	boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId);

	IPlatformProperties getPlatformProperties();

	IHALFirmwareTools getFirmwareTools();

	IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory category);

	/**
	 * Example selects GENERIC and then configures a GenericSettings.
	 */
	void selectFirmware(EnumFirmwareCategory category);

	IHALFirmwareProperties getFirmwareProperties();

	IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory category);

	String getPlatformSN();

	boolean isFirmwareAvailable(EnumFirmwareCategory category);

	boolean isFirmwareSelected();

	void powerOnFirmware();

	void openFirmware();

	boolean isFirmwareOpened();

	EnumFirmwareCategory getFirmwareCategory();

	void closeFirmware();

	void powerOffFirmware();

	void unselectFirmware();

	void terminate();

	IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettingsData);

	IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category,
			IFullSettingsData fullSettingsData);

	void saveSettings(IFullSettingsData fullSettingsData, File file) throws IOException;

	IFullSettingsData loadSettings(File file) throws IOException;

	/**
	 * Example passes a GenericSettings here, and its later setCoderSimu call overwrites that
	 * settings' coder simulation.
	 */
	void configure(IFullSettingsData fullSettingsData);

	void configurePartial(IPartialSettingsGeneratorData partialSettingsData);

	void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsDataList);

	/**
	 * @return the settings in force, or null before any configure
	 */
	IFullSettingsData cloneCurrentSettings();

	void exportCurrentSettings(String outputDirName);

	/**
	 * PlatformPCNoEmulation reports PC and NO_MUX for its own platform and mux.
	 */
	EnumPlatform getPlatform();

	EnumMuxUS getMuxUS();

	/**
	 * PlatformPCNoEmulation reads both values from its root folder, in bytes, and gets 0 when the
	 * folder names no partition.
	 */
	long getStorageTotalSpace();

	long getStorageFreeSpace();

	IHCMSystem getHCMSystem();

	void startHardwareMonitoring(File outputFolder, int resourcesMonitoringPeriodMs);

	boolean isHardwareMonitoringRunning();

	void stopHardwareMonitoring();

	/**
	 * PlatformPCNoEmulation's own getAcquisitionEngine returns null.
	 */
	IAcquisitionEngine getAcquisitionEngine();

	/**
	 * Example passes null properties when it reads back the file written by saveAcquisitionFile.
	 */
	IFrameAccess openDataFile(File file, IGeneralPlatformProperties imageCaptureProperties) throws IOException;

	/**
	 * Each IMergeInput pairs an input file with an extraction gain, and the result reports the
	 * merged frame count.
	 */
	IMergeResult mergeDataFiles(EnumPlatform platform, File firmwareFile,
			Iterable<IMergeInput> inputFilesAndPropertiesExtractionGain, IGeneralPlatformProperties imagingProperties)
			throws IOException;

	/**
	 * The gains are a Set, so a gain given twice counts only once.
	 */
	boolean generateNewDataFiles(EnumPlatform platform, File firmwareFile, Set<Integer> newExtractionGains,
			IGeneralPlatformProperties properties) throws IOException;

	IFrameAccess openDataFile(EnumPlatform platform, File firmwareFile, IGeneralPlatformProperties imagingProperties)
			throws IOException;

	/**
	 * Example starts the monitoring before recording and stops it before exporting to CSV.
	 */
	IPerformanceMonitoring getPerformanceMonitoring();

	/**
	 * Overwrites the coder simulation of the settings; null removes it
	 */
	void setCoderSimu(ICoderSimu coderSimu);

	boolean needFullSettings();

	void invalidateFullSettings();

	IPlatformConnection getPlatformConnection();

	void setPlatformUiHelper(IPlatformUiHelper platformUiHelper);
}
