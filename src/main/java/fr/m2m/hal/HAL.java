/*
 * Wraps one hardware platform behind the IHAL interface and delegates almost every call to it,
 * turning any Throwable into a HALException. initialize builds the platform and its acquisition
 * engine, and terminate disposes of them. In between, firmware is selected, opened, configured and
 * closed through the same object. Full settings are cloned, optionally overwritten by a coder
 * simulation and kept in one of two aggregators, and partial settings are recorded there too.
 * Partial settings are dropped until a full configure succeeds. Review operations on data files
 * share a per-platform cache of frame services, which reuses the live platform when the platform
 * types match.
 */
package fr.m2m.hal;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALPlatformApiImplNotFoundException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.CaptureAcquisitionEngineWrapper;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.platform.pc.PlatformPCNoEmulation;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataATFMCoderSimuOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataGenericCoderSimuOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.xstream.ByteBufferConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class HAL implements IHAL {

	/**
	 * Null before initialize and after terminate. Most delegating methods dereference it directly,
	 * so in that state they fail with a NullPointerException, which their catch turns into a
	 * HALException.
	 */
	private IPlatform currentSystem = null;

	/**
	 * Wraps the engine of currentSystem. It is set together with currentSystem in initialize,
	 * cleared in terminate and returned unchanged by getAcquisitionEngine.
	 */
	private IAcquisitionEngine acquisitionEngine = null;

	/**
	 * Set by the client
	 */
	private ICoderSimu currentCoderSimu = null;

	/**
	 * AS configured
	 */
	private FullSettingsDataGenericAgregator originSettingsAgregator = null;
	/**
	 * At most one of the two aggregators is non-null: configureInternal sets the one matching the
	 * settings type and nulls the other. Both stay null until the first configure.
	 */
	private FullSettingsDataATFMAgregator originSettingsDataATFMAgregator = null;

	/**
	 * HAL Ui Helper
	 */
	private IPlatformUiHelper platformUiHelper;

	/**
	 * Partial settings are dropped until full settings have been configured
	 */
	private boolean needFullSettings = true;

	/**
	 * Passes a HALException through unchanged so subclasses such as HALInvalidValueException keep
	 * their type; anything else becomes the cause of a new HALException.
	 */
	private HALException wrapException(Throwable e) {
		if (e instanceof HALException) {
			return (HALException) e;
		} else {
			return new HALException(e);
		}
	}

	@Override
	public void initialize(File rootFolder, File monitoringFile, File fwFile, EnumPlatform platform, EnumMuxUS muxUS) {
		try {
			// A second initialize before terminate throws here, and the last catch hands it back
			// wrapped as a HALException.
			if (currentSystem != null)
				throw new RuntimeException();
			currentSystem = CaptureHalPlatformApiProvider.buildPlatform(HAL.class.getClassLoader(), rootFolder,
					monitoringFile, fwFile, platform, muxUS, Optional.ofNullable(platformUiHelper));
			acquisitionEngine = new CaptureAcquisitionEngineWrapper(currentSystem.getAcquisitionEngine());
		} catch (HALPlatformApiImplNotFoundException e) { // Not found: fall back to viewer mode
			LogSettings.printLn(e.getMessage() + "==> Start Viewer mode !");
			currentSystem = new PlatformPCNoEmulation(rootFolder);
			acquisitionEngine = new CaptureAcquisitionEngineWrapper(currentSystem.getAcquisitionEngine());
		} catch (Throwable e) {
			throw wrapException(e);
		}

		// Reached with null only if buildPlatform returned null without throwing.
		if (currentSystem == null)
			throw new HALInvalidValueException("Platform type", platform.toString());

		LogSettings.printLn("HAL Initilization: " + currentSystem.getPlatform() + " - " + currentSystem.getMuxUS()
				+ " - " + currentSystem.getSN());
	}

	@Override
	public boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId) {
		try {
			// The explicit check makes the uninitialized case fail the same wrapped way as the
			// other methods.
			if (currentSystem == null) {
				throw new RuntimeException();
			}
			return currentSystem.isSwVersionIdCompatible(swVersionId);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IPlatformProperties getPlatformProperties() {
		try {
			return currentSystem.getProperties();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IHALFirmwareTools getFirmwareTools() {
		try {
			return currentSystem.getFirmwareTools();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory category) {
		try {
			return currentSystem.getFirmwareTools(category);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void selectFirmware(EnumFirmwareCategory category) {
		try {
			currentSystem.selectFirmware(category);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IHALFirmwareProperties getFirmwareProperties() {
		try {
			return currentSystem.getFirmwareProperties();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory category) {
		try {
			return currentSystem.getFirmwareProperties(category);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public String getPlatformSN() {
		try {
			return currentSystem.getSN();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public boolean isFirmwareAvailable(EnumFirmwareCategory category) {
		try {
			return currentSystem.isFirmwareAvailable(category);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public boolean isFirmwareSelected() {
		try {
			return currentSystem.isFirmwareSelected();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void powerOnFirmware() {
		try {
			// Power modes go through getHCMSystem, which itself wraps failures. The shared chrono
			// times only the mode change, and the elapsed milliseconds are logged.
			LogSettings.chrono.start();
			getHCMSystem().setPowerSaveMode(EnumPowerSaveMode.PSM_None);
			LogSettings.chrono.stop();
			LogSettings.printLn(LogSettings.chrono.getDeltaMsStr("[POWER SAVE MODE][PSM_None]"));
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void openFirmware() {
		try {
			currentSystem.openFirmware();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public boolean isFirmwareOpened() {
		try {
			return currentSystem.isFirmwareOpened();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public EnumFirmwareCategory getFirmwareCategory() {
		try {
			// Unlike its neighbours, this returns null instead of failing when no platform is
			// initialized.
			return currentSystem == null ? null : currentSystem.getFirmwareCategory();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void closeFirmware() {
		try {
			// Set first, so partial settings are dropped from now on even if closing fails. The
			// aggregators are not cleared, so cloneCurrentSettings still returns the last
			// configured settings.
			needFullSettings = true;

			// Dispose stuff
			if (currentSystem != null) {
				// Monitoring is stopped before the firmware is closed, and only when a platform
				// exists.
				if (isHardwareMonitoringRunning())
					stopHardwareMonitoring();
				currentSystem.closeFirmware();
			}
			currentCoderSimu = null;
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void powerOffFirmware() {
		try {
			LogSettings.chrono.start();
			getHCMSystem().setPowerSaveMode(EnumPowerSaveMode.PSM_NoUS);
			LogSettings.chrono.stop();
			LogSettings.printLn(LogSettings.chrono.getDeltaMsStr("[POWER SAVE MODE][PSM_NoUS]"));
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void unselectFirmware() {
		try {
			if (currentSystem != null) {
				currentSystem.unselectFirmware();
			}
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void terminate() {
		try {

			if (currentSystem != null) {
				// Dispose stuff
				currentSystem.dispose();
				// Removes the map entry that points at this platform, so later review calls for
				// that platform type build a review-only platform instead of reusing a disposed
				// one.
				platformFrameServicesMap.values().remove(currentSystem);
			}
			currentSystem = null;
			acquisitionEngine = null;
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettingsData) {
		try {
			// Asks the settings generator of the current platform; the overload below asks the
			// platform directly for a given firmware category.
			return getSettingsGenerator().getAcquisitionInformation(fullSettingsData);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category,
			IFullSettingsData fullSettingsData) {
		try {
			return currentSystem.getAcquisitionInformation(category, fullSettingsData);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void saveSettings(IFullSettingsData fullSettingsData, File file) throws IOException {
		// FileOutputStream creates or truncates the file. IOException is not wrapped here and
		// reaches the caller as is.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			XStream xstream = new XStream(new DomDriver());
			xstream.registerConverter(new ByteBufferConverter());
			xstream.toXML(fullSettingsData, fos);
		}
	}

	@Override
	public IFullSettingsData loadSettings(File file) throws IOException {
		Object loadedObject = null;
		try (FileInputStream fis = new FileInputStream(file)) {
			// The converter is registered on both sides so ByteBuffer fields written by
			// saveSettings can be read back.
			XStream xstream = new XStream(new DomDriver());
			xstream.registerConverter(new ByteBufferConverter());
			// Only the settings data types, and the basic types that they hold, are read
			XStream.setupDefaultSecurity(xstream);
			// Any new type nested in settings data must fall under one of these hierarchies, or
			// XStream rejects files containing it.
			for (Class<?> type : new Class<?>[] { IFullSettingsData.class, IPartialSettingsGeneratorData.class,
					ISalvoBase.class, ITimeslot.class, ICoderSimu.class, ByteBuffer.class })
				xstream.allowTypeHierarchy(type);
			loadedObject = xstream.fromXML(fis);
		}
		// A root object outside IFullSettingsData, for example a partial settings object, passes
		// XStream but fails this cast with a ClassCastException.
		return (IFullSettingsData) loadedObject;
	}

	@Override
	public void configure(IFullSettingsData fullSettingsData) {

		// Requires opened firmware; this check sits outside the try, so its exception is not
		// passed through wrapException.
		if (!isFirmwareOpened())
			throw new HALUnsupportedOperationException();

		try {
			configureInternal(fullSettingsData);
			// Cleared only after configureInternal succeeds, so a failed configure leaves partial
			// settings being dropped.
			needFullSettings = false;
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	private void configureInternal(IFullSettingsData fullSettingsData) throws CloneNotSupportedException {
		// The clone keeps later changes by the caller from reaching the stored or applied
		// settings.
		IFullSettingsData internalFullSettingsData = SettingsGeneratorDataTools.clone(fullSettingsData);

		// Anything that is not generic is treated as ATFM; any other settings type fails the cast
		// below with a ClassCastException.
		if (internalFullSettingsData instanceof IFullSettingsDataGeneric) {
			if (currentCoderSimu != null) {
				internalFullSettingsData = new FullSettingsDataGenericCoderSimuOverwritter(
						(IFullSettingsDataGeneric) internalFullSettingsData, currentCoderSimu);
			}
			originSettingsAgregator = new FullSettingsDataGenericAgregator(
					(IFullSettingsDataGeneric) internalFullSettingsData);
			originSettingsDataATFMAgregator = null;

		} else {
			if (currentCoderSimu != null) {
				internalFullSettingsData = new FullSettingsDataATFMCoderSimuOverwritter(
						(IFullSettingsDataATFM) internalFullSettingsData, currentCoderSimu);
			}
			originSettingsAgregator = null;
			originSettingsDataATFMAgregator = new FullSettingsDataATFMAgregator(
					(IFullSettingsDataATFM) internalFullSettingsData);
		}
		// The generator receives the same object the aggregator holds, including the
		// coder-simulation overwriter when one is set.
		getSettingsGenerator().configure(internalFullSettingsData);
	}

	@Override
	public void configurePartial(IPartialSettingsGeneratorData partialSettingsData) {
		if (!isFirmwareOpened())
			throw new HALUnsupportedOperationException();
		// Partial settings arriving before a successful configure, or after closeFirmware or
		// invalidateFullSettings, are logged and ignored without error.
		if (needFullSettings) {
			LogSettings.printLn(
					"Partial settings dropped (need fullsettings before) [" + partialSettingsData.toString() + "]");
			return;
		}

		try {
			IPartialSettingsGeneratorData internalPartialSettingsData = SettingsGeneratorDataTools
					.clone(partialSettingsData);
			if (originSettingsAgregator != null) {
				// The aggregator is updated before the generator call, so if the generator throws,
				// the aggregator already holds this partial.
				originSettingsAgregator.setPartialSettings(internalPartialSettingsData);
			} else if (originSettingsDataATFMAgregator != null) {
				originSettingsDataATFMAgregator.setPartialSettings(internalPartialSettingsData);
			}
			getSettingsGenerator().configurePartial(internalPartialSettingsData);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsDataList) {
		if (!isFirmwareOpened())
			throw new HALUnsupportedOperationException();
		if (needFullSettings) {
			LogSettings.printLn(
					"List of partial settings dropped (need fullsettings before) [" + partialSettingsDataList.toString()
							+ "]");
			return;
		}
		try {
			ArrayList<IPartialSettingsGeneratorData> clonedList = new ArrayList<>();
			// Each item is cloned and recorded in list order, then the whole list goes to the
			// generator in one call. An empty list still produces one call with an empty list.
			for (IPartialSettingsGeneratorData partialSettingsData : partialSettingsDataList) {
				IPartialSettingsGeneratorData internalPartialSettingsData = SettingsGeneratorDataTools
						.clone(partialSettingsData);
				if (originSettingsAgregator != null) {
					originSettingsAgregator.setPartialSettings(internalPartialSettingsData);
				} else if (originSettingsDataATFMAgregator != null) {
					originSettingsDataATFMAgregator.setPartialSettings(internalPartialSettingsData);
				}
				clonedList.add(internalPartialSettingsData);
			}

			getSettingsGenerator().configurePartial(clonedList);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IFullSettingsData cloneCurrentSettings() {
		// Returns null before any configure; otherwise a copy produced by whichever aggregator is
		// set.
		if (originSettingsAgregator != null)
			return originSettingsAgregator.cloneSettings();
		else if (originSettingsDataATFMAgregator != null)
			return originSettingsDataATFMAgregator.cloneSettings();
		else
			return null;
	}

	@Override
	public void exportCurrentSettings(String outputDirName) {
		try {
			// Create output folder if not exist
			File outputFolder = new File(outputDirName);
			if (!outputFolder.exists())
				outputFolder.mkdirs();

			// Get output file in folder
			File outputFile = new File(outputFolder, "HAL_fullSettingsData.xml");
			// The old file is deleted first, so when nothing has been configured no previous
			// settings file is left in the folder.
			outputFile.delete();

			if (originSettingsAgregator != null)
				saveSettings(originSettingsAgregator.cloneSettings(), outputFile);
			else if (originSettingsDataATFMAgregator != null)
				saveSettings(originSettingsDataATFMAgregator.cloneSettings(), outputFile);

			// Save generator settings
			if (getSettingsGenerator() != null)
				getSettingsGenerator().exportSettings(outputFolder);

		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	public IPlatformTools getPlatformTools() {
		try {
			return currentSystem.getFirmwareTools().getPlatformTools();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	private ISettingsGenerator getSettingsGenerator() {
		// Not wrapped; every caller wraps its failures.
		return currentSystem.getSettingsGenerator();
	}

	@Override
	public EnumPlatform getPlatform() {
		try {
			return currentSystem.getPlatform();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public EnumMuxUS getMuxUS() {
		try {
			return currentSystem.getMuxUS();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public long getStorageTotalSpace() {
		try {
			return currentSystem.getStorageTotalSpace();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public long getStorageFreeSpace() {
		try {
			return currentSystem.getStorageFreeSpace();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IHCMSystem getHCMSystem() {
		try {
			return currentSystem.getHCMSystem();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void startHardwareMonitoring(File outputFolder, int resourcesMonitoringPeriodMs) {
		try {
			currentSystem.startHardwareMonitoring(outputFolder, resourcesMonitoringPeriodMs);
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public boolean isHardwareMonitoringRunning() {
		try {
			return currentSystem.isHardwareMonitoringRunning();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public void stopHardwareMonitoring() {
		try {
			currentSystem.stopHardwareMonitoring();
		} catch (Throwable e) {
			throw wrapException(e);
		}
	}

	@Override
	public IAcquisitionEngine getAcquisitionEngine() {
		return acquisitionEngine;
	}

	@Override
	public IFrameAccess openDataFile(File file, IGeneralPlatformProperties imageCaptureProperties) throws IOException {
		return currentSystem.openDataFile(file, imageCaptureProperties);
	}

	@Override
	public IMergeResult mergeDataFiles(EnumPlatform platform, File firmwareFile,
			Iterable<IMergeInput> inputFilesAndPropertiesExtractionGain, IGeneralPlatformProperties imagingProperties)
			throws IOException {
		// Looks up the cache first. On a miss it reuses the live platform when its type matches,
		// or else builds a review-only platform and caches it. A null build means the type cannot
		// be reviewed, which raises HALInvalidValueException.
		IPlatformFrameServices frameServices = platformFrameServicesMap.get(platform);
		if (frameServices == null) {
			// Avoid to duplicate platform if we can use your platform
			if (currentSystem != null && currentSystem.getPlatform() == platform) {
				platformFrameServicesMap.put(platform, currentSystem);
				frameServices = currentSystem;
			} else { // Reluctant to create and instantiate a platform each time we call this method
				frameServices = CaptureHalPlatformApiProvider.buildPlatformForReviewOnly(HAL.class.getClassLoader(),
						platform);
				if (frameServices != null) {
					platformFrameServicesMap.put(platform, frameServices);
				}
			}
		}
		if (frameServices == null)
			throw new HALInvalidValueException("Platform type for review not supported", platform.toString());

		return frameServices.mergeDataFiles(firmwareFile, inputFilesAndPropertiesExtractionGain, imagingProperties);
	}

	@Override
	public boolean generateNewDataFiles(EnumPlatform platform, File firmwareFile, Set<Integer> newExtractionGains,
			IGeneralPlatformProperties properties) throws IOException {
		// Same lookup and caching as mergeDataFiles, then delegates the generation of files for
		// the new extraction gains.
		IPlatformFrameServices frameServices = platformFrameServicesMap.get(platform);
		if (frameServices == null) {
			// Avoid to duplicate platform if we can use your platform
			if (currentSystem != null && currentSystem.getPlatform() == platform) {
				platformFrameServicesMap.put(platform, currentSystem);
				frameServices = currentSystem;
			} else { // Reluctant to create and instantiate a platform each time we call this method
				frameServices = CaptureHalPlatformApiProvider.buildPlatformForReviewOnly(HAL.class.getClassLoader(),
						platform);
				if (frameServices != null) {
					platformFrameServicesMap.put(platform, frameServices);
				}
			}
		}
		if (frameServices == null)
			throw new HALInvalidValueException("Platform type for review not supported", platform.toString());
		return frameServices.generateNewDataFiles(firmwareFile, newExtractionGains, properties);

	}

	/**
	 * One frame-services object per platform type, shared by the three review methods. Entries are
	 * removed only by terminate, and then only the one for the live platform.
	 */
	private final Map<EnumPlatform, IPlatformFrameServices> platformFrameServicesMap = new HashMap<>();

	@Override
	public IFrameAccess openDataFile(EnumPlatform platform, File firmwareFile,
			IGeneralPlatformProperties imagingProperties) throws IOException {
		// Same lookup and caching as mergeDataFiles, then opens the file through the cached frame
		// services.
		IPlatformFrameServices frameServices = platformFrameServicesMap.get(platform);
		if (frameServices == null) {
			// Avoid to duplicate platform if we can use your platform
			if (currentSystem != null && currentSystem.getPlatform() == platform) {
				platformFrameServicesMap.put(platform, currentSystem);
				frameServices = currentSystem;
			} else { // Reluctant to create and instantiate a platform each time we call this method
				frameServices = CaptureHalPlatformApiProvider.buildPlatformForReviewOnly(HAL.class.getClassLoader(),
						platform);
				if (frameServices != null) {
					platformFrameServicesMap.put(platform, frameServices);
				}
			}
		}
		if (frameServices == null)
			throw new HALInvalidValueException("Platform type for review not supported", platform.toString());
		return frameServices.openDataFile(firmwareFile, imagingProperties);
	}

	/**
	 * HAL Performance Monitoring
	 */
	private IPerformanceMonitoring pm;

	@Override
	public IPerformanceMonitoring getPerformanceMonitoring() {
		// Created once, on first use, from the HCM system and the acquisition engine current at
		// that moment. It is not rebuilt after terminate and a new initialize.
		if (pm == null) {
			pm = new PerformanceMonitoring(getHCMSystem(), getAcquisitionEngine());
		}
		return pm;
	}

	@Override
	public void setCoderSimu(ICoderSimu coderSimu) {
		// This runs whether or not firmware is open or full settings are needed, and a null value
		// is accepted.
		currentCoderSimu = coderSimu;

		// Reapply origin settings with new coderSimu if necessary
		IFullSettingsData originSettings = null;
		if (originSettingsAgregator != null) {
			originSettings = originSettingsAgregator;
		} else if (originSettingsDataATFMAgregator != null) {
			originSettings = originSettingsDataATFMAgregator;
		}

		// If settings were configured, they are reapplied from the current aggregator through
		// configureInternal, so the new coder simulation takes effect immediately.
		if (originSettings != null) {
			try {
				configureInternal(originSettings);
			} catch (Throwable e) {
				throw wrapException(e);
			}
		}
	}

	@Override
	public boolean needFullSettings() {
		return needFullSettings;
	}

	@Override
	public void invalidateFullSettings() {
		// Forces partial settings to be dropped until the next successful configure.
		needFullSettings = true;
	}

	@Override
	public IPlatformConnection getPlatformConnection() {
		// Not wrapped, so a missing platform surfaces as a NullPointerException.
		return currentSystem.getPlatformConnnection();
	}

	@Override
	public void setPlatformUiHelper(IPlatformUiHelper platformUiHelper) {
		// Read only by initialize, so it must be set before that call to reach the built platform.
		this.platformUiHelper = platformUiHelper;
	}
}
