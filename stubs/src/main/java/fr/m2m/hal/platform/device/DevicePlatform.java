/*
 * Plain stand-in for the device (the host): the started platform. What a real unit reports
 * (serial number, firmware version, firmware categories) it reads from the firmware file, a
 * properties file with the keys serialNumber, firmwareVersion and firmwareCategories (comma
 * separated EnumFirmwareCategory names).
 */
package fr.m2m.hal.platform.device;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class DevicePlatform extends DeviceFrameServices
		implements IPlatform, IPlatformConnection, IPlatformProperties, IPlatformTools {

	private final File rootFolder;
	private final File monitoringFile;
	private final EnumMuxUS muxUS;
	private final String serialNumber;
	private final String firmwareVersion;
	private final Set<EnumFirmwareCategory> firmwareCategories;

	private final DeviceHCMSystem hcmSystem = new DeviceHCMSystem();
	private final DeviceSettingsGenerator settingsGenerator = new DeviceSettingsGenerator();
	private final DeviceAcquisitionEngine acquisitionEngine = new DeviceAcquisitionEngine(settingsGenerator);

	private EnumFirmwareCategory selectedCategory;
	private boolean firmwareOpened;
	private ScheduledExecutorService hardwareMonitoring;

	public DevicePlatform(File rootFolder, File monitoringFile, File fwFile, EnumMuxUS muxUS) {
		this.rootFolder = rootFolder;
		this.monitoringFile = monitoringFile;
		this.muxUS = muxUS;

		Properties fw = new Properties();
		try (FileInputStream fis = new FileInputStream(fwFile)) {
			fw.load(fis);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		serialNumber = fw.getProperty("serialNumber");
		firmwareVersion = fw.getProperty("firmwareVersion");
		firmwareCategories = Arrays.stream(fw.getProperty("firmwareCategories").split(",")).map(String::trim)
				.map(EnumFirmwareCategory::valueOf).collect(Collectors.toSet());
	}

	@Override
	public EnumPlatform getPlatform() {
		return EnumPlatform.DEVICE;
	}

	@Override
	public EnumMuxUS getMuxUS() {
		return muxUS;
	}

	@Override
	public String getSN() {
		return serialNumber;
	}

	/**
	 * The software is compatible with a firmware of the same major version
	 */
	@Override
	public boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId) {
		return swVersionId.getMajor() == new VersionTools.VersionId(firmwareVersion).getMajor();
	}

	@Override
	public IPlatformProperties getProperties() {
		return this;
	}

	@Override
	public IPlatformConnection getPlatformConnnection() {
		return this;
	}

	@Override
	public long getStorageTotalSpace() {
		return rootFolder.getTotalSpace();
	}

	@Override
	public long getStorageFreeSpace() {
		return rootFolder.getFreeSpace();
	}

	@Override
	public IHCMSystem getHCMSystem() {
		return hcmSystem;
	}

	@Override
	public ISettingsGenerator getSettingsGenerator() {
		return settingsGenerator;
	}

	@Override
	public IAcquisitionEngine getAcquisitionEngine() {
		return acquisitionEngine;
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category,
			IFullSettingsData fullSettingsData) {
		return settingsGenerator.getAcquisitionInformation(fullSettingsData);
	}

	// --- Firmware

	@Override
	public boolean isFirmwareAvailable(EnumFirmwareCategory category) {
		return firmwareCategories.contains(category);
	}

	@Override
	public void selectFirmware(EnumFirmwareCategory category) {
		if (!isFirmwareAvailable(category))
			throw new HALInvalidValueException("Firmware category", String.valueOf(category));
		selectedCategory = category;
	}

	@Override
	public boolean isFirmwareSelected() {
		return selectedCategory != null;
	}

	@Override
	public EnumFirmwareCategory getFirmwareCategory() {
		return selectedCategory;
	}

	@Override
	public void openFirmware() {
		if (selectedCategory == null)
			throw new HALUnsupportedOperationException();
		firmwareOpened = true;
	}

	@Override
	public boolean isFirmwareOpened() {
		return firmwareOpened;
	}

	@Override
	public void closeFirmware() {
		acquisitionEngine.stop();
		firmwareOpened = false;
	}

	@Override
	public void unselectFirmware() {
		closeFirmware();
		selectedCategory = null;
	}

	@Override
	public IHALFirmwareTools getFirmwareTools() {
		return getFirmwareTools(selectedCategory);
	}

	@Override
	public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory category) {
		return () -> this;
	}

	@Override
	public IHALFirmwareProperties getFirmwareProperties() {
		return getFirmwareProperties(selectedCategory);
	}

	/**
	 * All categories are of the firmware file's version
	 */
	@Override
	public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory category) {
		return () -> firmwareVersion;
	}

	@Override
	public void dispose() {
		stopHardwareMonitoring();
		acquisitionEngine.stop();
	}

	// --- Hardware monitoring

	/**
	 * Appends a line "time ms;CPU load %;free storage bytes" per period to the file of the
	 * monitoring file's name in the folder
	 */
	@Override
	public void startHardwareMonitoring(File outputFolder, int resourcesMonitoringPeriodMs) {
		File samples = new File(outputFolder, monitoringFile.getName());
		hardwareMonitoring = Executors.newSingleThreadScheduledExecutor();
		hardwareMonitoring.scheduleAtFixedRate(() -> {
			try {
				Files.writeString(samples.toPath(), String.format(Locale.ENGLISH, "%d;%.1f;%d%n",
						System.currentTimeMillis(), hcmSystem.getCPULoad(), getStorageFreeSpace()),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}, resourcesMonitoringPeriodMs, resourcesMonitoringPeriodMs, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean isHardwareMonitoringRunning() {
		return hardwareMonitoring != null;
	}

	@Override
	public void stopHardwareMonitoring() {
		if (hardwareMonitoring != null) {
			hardwareMonitoring.shutdownNow();
			hardwareMonitoring = null;
		}
	}
}
