/*
 * Tests a HAL on the device platform from initialization through firmware control, settings,
 * acquisition and hardware monitoring. TestDevice writes the firmware file and opens the GENERIC
 * firmware, then each test drives the HAL's acquisition engine trigger by trigger. Expected values
 * follow the frame rule of that engine: frame n holds n plus the timeslot index, and each coder
 * moves by the simulation's increment per trigger. Calls keep their order: select, open and power
 * on the firmware before use, then configure the settings before starting.
 */
package fr.m2m.hal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertThrowsExactly;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.example.ATFMSettings;
import fr.m2m.hal.example.CoderSimu;
import fr.m2m.hal.example.GenericSettings;
import fr.m2m.hal.example.PartialSettings;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.IAcquisitionEngine.EAcquisitionEvent;
import fr.m2m.hal.platform.device.DeviceAcquisitionEngine;
import fr.m2m.hal.platform.device.DeviceHCMSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HALDeviceTest {

	@TempDir
	File root;

	/**
	 * Ids of both coders, so getCoderValues reads them all at once.
	 */
	private static final int[] CODERS = { 0, 1 };

	@Test
	void startsTheDeviceOfTheFirmwareFileAgainAfterTerminate() throws Exception {
		// TestDevice writes serial SN-42 and version 3.2.1; the expected results follow the major
		// number, since 3.0 shares major 3 and 2.9.9 does not.
		HAL hal = TestDevice.initialize(new HAL(), root, "GENERIC");

		assertEquals(EnumPlatform.DEVICE, hal.getPlatform());
		assertEquals("SN-42", hal.getPlatformSN());
		assertEquals("3.2.1", hal.getFirmwareProperties(EnumFirmwareCategory.GENERIC).getVersion());
		assertTrue(hal.isSwVersionIdCompatible(new VersionTools.VersionId("3.0")));
		assertFalse(hal.isSwVersionIdCompatible(new VersionTools.VersionId("2.9.9")));

		// A terminated HAL can be initialized again and finds the same device.
		hal.terminate();
		TestDevice.initialize(hal, root, "GENERIC");
		assertEquals("SN-42", hal.getPlatformSN());
	}

	@Test
	void drivesTheFirmwareOfAnAvailableCategory() throws Exception {
		HAL hal = TestDevice.initialize(new HAL(), root, "GENERIC");
		DeviceHCMSystem hcmSystem = (DeviceHCMSystem) hal.getHCMSystem();

		// Only GENERIC is listed in the firmware file, so ATFM is rejected; opening needs a
		// selected firmware.
		assertThrowsExactly(HALInvalidValueException.class, () -> hal.selectFirmware(EnumFirmwareCategory.ATFM));
		assertThrows(HALException.class, hal::openFirmware);

		hal.selectFirmware(EnumFirmwareCategory.GENERIC);
		hal.openFirmware();
		// Power on sets the HCM power save mode to PSM_None, and power off, close and unselect
		// leave PSM_NoUS.
		hal.powerOnFirmware();
		assertTrue(hal.isFirmwareOpened());
		assertEquals(EnumPowerSaveMode.PSM_None, hcmSystem.getPowerSaveMode());

		hal.powerOffFirmware();
		hal.closeFirmware();
		hal.unselectFirmware();
		assertEquals(EnumPowerSaveMode.PSM_NoUS, hcmSystem.getPowerSaveMode());
		assertFalse(hal.isFirmwareOpened());
		assertNull(hal.getFirmwareCategory());
	}

	@Test
	void configuresSettingsPartialSettingsAndCoderSimu() throws Exception {
		// Both categories are listed so that ATFM settings can be configured later.
		HAL hal = TestDevice.initialize(new HAL(), root, "GENERIC,ATFM");
		GenericSettings settings = TestDevice.settings(3, null);
		// Configuring before a firmware is selected and opened fails.
		assertThrows(HALException.class, () -> hal.configure(settings));
		hal.selectFirmware(EnumFirmwareCategory.GENERIC);
		hal.openFirmware();

		// A partial applied with no full settings still leaves needFullSettings true.
		hal.configurePartial(new PartialSettings(1));
		assertTrue(hal.needFullSettings());
		hal.configure(settings);
		hal.configurePartial(new PartialSettings(2));
		hal.configurePartial(List.of(new PartialSettings(3), new PartialSettings(4)));
		// 19 is 10 + 2 + 3 + 4, so the partial sent before configure does not count; the caller's
		// object keeps gain 10, so HAL must not change it.
		assertEquals(19, ((GenericSettings) hal.cloneCurrentSettings()).getGain());
		assertEquals(10, settings.getGain());
		// The timeslot count comes from the settings passed in, three here.
		assertEquals(3, hal.getAcquisitionInformation(settings).getTimeslotCount());

		IAcquisitionEngine engine = hal.getAcquisitionEngine();
		// From coders {0, 0}, one trigger with increments 1 and -2 gives {1, -2}.
		hal.setCoderSimu(new CoderSimu(1, -2));
		engine.start(EAcquisitionMode.LIVE);
		engine.doOneTrigger();
		engine.lockVisualizationData();
		assertArrayEquals(new int[] { 1, -2 }, engine.getVisualizationLockedFrameInfo().getCoderValues());
		// With no coder simulation the next trigger leaves the coders as they are, and the gain
		// stays 19.
		hal.setCoderSimu(null);
		engine.doOneTrigger();
		assertArrayEquals(new int[] { 1, -2 }, engine.getCoderValues(CODERS));
		assertEquals(19, ((GenericSettings) hal.cloneCurrentSettings()).getGain());

		// Export writes both the full settings file and the generator file into the folder.
		hal.exportCurrentSettings(new File(root, "export").getPath());
		assertTrue(new File(root, "export/HAL_fullSettingsData.xml").isFile());
		assertTrue(Files.readString(Path.of(root.getPath(), "export", "SettingsGenerator.xml")).contains("salvoes"));
		hal.invalidateFullSettings();
		assertTrue(hal.needFullSettings());

		// The coders still hold {1, -2}. ATFMSettings(5) plus partial 1 gives gain 6, and
		// increments 5 and 5 bring the coders to {6, 3}; these settings make a frame of a single
		// value.
		hal.configure(new ATFMSettings(5));
		hal.configurePartial(new PartialSettings(1));
		hal.setCoderSimu(new CoderSimu(5, 5));
		engine.doOneTrigger();
		assertEquals(6, ((ATFMSettings) hal.cloneCurrentSettings()).getGain());
		assertArrayEquals(new int[] { 6, 3 }, engine.getCoderValues(CODERS));
		assertEquals(1, engine.lockVisualizationData().getData().length);
	}

	@Test
	void acquiresLocksAndRecordsFramesUntilTheAutoStopCondition() throws Exception {
		HAL hal = TestDevice.open(root);
		IAcquisitionEngine engine = hal.getAcquisitionEngine();
		// open does not configure, so start fails, and the HAL exception keeps the engine's
		// IllegalStateException as its cause.
		HALException notConfigured = assertThrows(HALException.class, () -> engine.start(EAcquisitionMode.RECORD));
		assertInstanceOf(IllegalStateException.class, notConfigured.getCause());

		hal.configure(TestDevice.settings(2, null));
		// The device engine behind the HAL is reached through the platform connection so that its
		// external input can be pressed.
		DeviceAcquisitionEngine device = (DeviceAcquisitionEngine) ((IPlatform) hal.getPlatformConnection())
				.getAcquisitionEngine();
		engine.enableExternalAcquisitionEvents(true);
		// The engine is not started, so the press asks for START; reading the event clears it, so
		// the next read gives NONE.
		device.pressExternalInput();
		assertEquals(EAcquisitionEvent.START, engine.getExternalAcquisitionEvent());
		assertEquals(EAcquisitionEvent.NONE, engine.getExternalAcquisitionEvent());

		engine.start(EAcquisitionMode.RECORD);
		engine.pause();
		// A paused engine makes no frame.
		assertFalse(engine.doOneTrigger());
		engine.resume();
		// Frames 1 {1, 2} and 2 {2, 3} enter the lossless FIFO because the mode is RECORD.
		engine.doOneTrigger();
		engine.doOneTrigger();

		assertTrue(engine.hasDataReady());
		// Locking takes the last frame and clears data ready, and extracting it with gain 2 gives
		// {4, 6}.
		assertArrayEquals(new int[] { 2, 3 }, engine.lockVisualizationData().getData());
		assertFalse(engine.hasDataReady());
		assertEquals(2, engine.getVisualizationLockedFrameId());
		assertArrayEquals(new int[] { 4, 6 }, engine.getVisualizationLockedFrameExtractor().extract(2));
		engine.unlockVisualizationData();

		// The auto-stop is reached when frame 1 is marked, so the mark of frame 2 is ignored. The
		// available count is 2 in the FIFO minus the locked one. Each unlock removes its frame,
		// giving 2 processed and 0 left.
		engine.configureAutoStopCondition(recordedFrameCount -> recordedFrameCount == 1);
		assertEquals(1, engine.lockLosslessFrame().getId());
		assertEquals(1, engine.getLosslessFrameAvailableCount());
		engine.markLosslessLockedFrameIdToRecording();
		engine.unlockLosslessFrame();
		engine.lockLosslessFrame();
		engine.markLosslessLockedFrameIdToRecording();
		engine.unlockLosslessFrame();
		assertTrue(engine.isRecordStoppedAutomatically());
		assertEquals(1, engine.getFrameToBeRecordedCount());
		assertEquals(2, engine.getLosslessFrameProcessedCount());
		assertEquals(0, engine.getLosslessFrameUnProcessedCount());

		File file = new File(root, "acquisition.dat");
		engine.saveAcquisitionFile(file);
		// The saved file holds only frame 1.
		assertEquals(List.of(1), hal.openDataFile(file, null).getFrames().stream().map(IFrame::getId).toList());

		// With room for one frame and an empty FIFO, frame 3 enters, frame 4 is lost and the
		// status becomes DATA_LOSS; the exported FIFO holds frame 3 alone.
		engine.setFifoMaxFrameCount(1);
		engine.doOneTrigger();
		assertEquals(EAcquisitionStatus.OK, engine.checkAcquisitionStatus());
		engine.doOneTrigger();
		assertEquals(EAcquisitionStatus.DATA_LOSS, engine.checkAcquisitionStatus());
		engine.exportAllBuffers(root);
		assertEquals(List.of(3), hal.openDataFile(new File(root, "lossless_fifo.dat"), null).getFrames().stream()
				.map(IFrame::getId).toList());
	}

	@Test
	void monitorsTheHardwareUntilTheFirmwareCloses() throws Exception {
		HAL hal = TestDevice.open(root);
		// A folder of its own, apart from the monitoring.csv that TestDevice gives at initialize.
		File folder = Files.createDirectory(root.toPath().resolve("hardware")).toFile();
		Path samples = folder.toPath().resolve("monitoring.csv");

		hal.startHardwareMonitoring(folder, 10);
		assertTrue(hal.isHardwareMonitoringRunning());
		// Sampling runs in the background, so the test polls up to 500 times, 10 ms apart, until
		// two lines exist.
		for (int i = 0; i < 500 && (!Files.exists(samples) || Files.readAllLines(samples).size() < 2); i++)
			Thread.sleep(10);
		// Closing the firmware also stops hardware monitoring.
		hal.closeFirmware();

		assertFalse(hal.isHardwareMonitoringRunning());
		List<String> lines = Files.readAllLines(samples);
		assertTrue(lines.size() >= 2);
		// A sample line is three ;-separated numbers, and the second may be negative or decimal.
		assertTrue(lines.get(0).matches("\\d+;-?[\\d.]+;\\d+"), lines.get(0));
	}
}
