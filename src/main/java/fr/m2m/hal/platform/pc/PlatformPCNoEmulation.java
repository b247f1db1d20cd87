/*
 * Answers IPlatform in three ways. Identity calls return fixed values: PC, NO_MUX and a null
 * serial number. The engine and generator getters return null, and the firmware and monitoring
 * state queries return false or null. Close, unselect, stop and dispose do nothing, so a normal
 * teardown completes. Every setup call, version check, property or tools getter and data-file
 * operation throws instead. The only state is the root folder, which is read again each time
 * storage space is asked for.
 */
package fr.m2m.hal.platform.pc;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IMergeInput;
import fr.m2m.hal.IMergeResult;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.util.Set;

/**
 * Viewer mode: a PC with no device behind it. There is no acquisition engine, no settings
 * generator and no firmware; what needs a device throws HALUnsupportedOperationException. Data
 * files are reviewed through the device's review-only services.
 */
public class PlatformPCNoEmulation implements IPlatform {

	/**
	 * Used only for the storage-space queries.
	 */
	private final File rootFolder;

	public PlatformPCNoEmulation(File rootFolder) {
		this.rootFolder = rootFolder;
	}

	@Override
	public EnumPlatform getPlatform() {
		return EnumPlatform.PC;
	}

	@Override
	public EnumMuxUS getMuxUS() {
		return EnumMuxUS.NO_MUX;
	}

	/**
	 * @return null: no device, no serial number
	 */
	@Override
	public String getSN() {
		return null;
	}

	@Override
	public long getStorageTotalSpace() {
		// Bytes in the partition holding the folder, or 0 when the path names no partition.
		return rootFolder.getTotalSpace();
	}

	@Override
	public long getStorageFreeSpace() {
		// Unallocated bytes in that partition, or 0 for no partition. The value can change between
		// calls.
		return rootFolder.getFreeSpace();
	}

	@Override
	public IAcquisitionEngine getAcquisitionEngine() {
		// Returns null rather than throwing, so callers that use the engine must check for null
		// first.
		return null;
	}

	@Override
	public ISettingsGenerator getSettingsGenerator() {
		return null;
	}

	@Override
	public boolean isFirmwareAvailable(EnumFirmwareCategory category) {
		// False for every category, which matches selectFirmware throwing.
		return false;
	}

	@Override
	public boolean isFirmwareSelected() {
		return false;
	}

	@Override
	public boolean isFirmwareOpened() {
		return false;
	}

	@Override
	public EnumFirmwareCategory getFirmwareCategory() {
		// Null because no firmware can be selected.
		return null;
	}

	@Override
	public boolean isHardwareMonitoringRunning() {
		return false;
	}

	/**
	 * Nothing is opened, selected or running, so there is nothing to close, unselect or stop.
	 */
	@Override
	public void closeFirmware() {
	}

	@Override
	public void unselectFirmware() {
	}

	@Override
	public void stopHardwareMonitoring() {
	}

	/**
	 * Holds nothing to release, since the root folder is only read.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId) {
		// Throws, while the state queries above return false or null.
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IPlatformProperties getProperties() {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IPlatformConnection getPlatformConnnection() {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IHALFirmwareTools getFirmwareTools() {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory category) {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IHALFirmwareProperties getFirmwareProperties() {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory category) {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public void selectFirmware(EnumFirmwareCategory category) {
		// Selecting throws, while isFirmwareSelected returns false and unselectFirmware does
		// nothing.
		throw new HALUnsupportedOperationException();
	}

	@Override
	public void openFirmware() {
		// Opening throws like selecting, while closeFirmware does nothing.
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category,
			IFullSettingsData fullSettingsData) {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IHCMSystem getHCMSystem() {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public void startHardwareMonitoring(File outputFolder, int resourcesMonitoringPeriodMs) {
		// Starting throws, while stopHardwareMonitoring does nothing and
		// isHardwareMonitoringRunning returns false.
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IFrameAccess openDataFile(File file, IGeneralPlatformProperties properties) {
		// This override drops the throws clause of the interface. Review goes through the frame
		// services that CaptureHalPlatformApiProvider.buildPlatformForReviewOnly builds.
		throw new HALUnsupportedOperationException();
	}

	@Override
	public IMergeResult mergeDataFiles(File file, Iterable<IMergeInput> inputFilesAndPropertiesExtractionGain,
			IGeneralPlatformProperties properties) {
		throw new HALUnsupportedOperationException();
	}

	@Override
	public boolean generateNewDataFiles(File file, Set<Integer> newExtractionGains,
			IGeneralPlatformProperties properties) {
		throw new HALUnsupportedOperationException();
	}
}
