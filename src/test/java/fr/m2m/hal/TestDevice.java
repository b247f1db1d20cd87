/*
 * Helpers that start a device HAL from a firmware file they write, build settings, and record
 * frames into a file. initialize writes device.fw and starts HAL on the DEVICE platform, open adds
 * selecting and opening the GENERIC firmware, and record needs an opened HAL. Settings always use
 * gain 10 and one salvo.
 */
package fr.m2m.hal;

import fr.m2m.hal.example.GenericSettings;
import fr.m2m.hal.example.Salvo;
import fr.m2m.hal.example.Timeslot;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Starts HAL on the device stand-in, with the caller's settings
 */
final class TestDevice {

	static HAL initialize(HAL hal, File rootFolder, String firmwareCategories) throws IOException {
		File fwFile = new File(rootFolder, "device.fw");
		// The file is rewritten on each call, so a HAL initialized again reads the same serial and
		// version.
		Files.writeString(fwFile.toPath(),
				"serialNumber=SN-42\nfirmwareVersion=3.2.1\nfirmwareCategories=" + firmwareCategories + "\n");
		hal.initialize(rootFolder, new File(rootFolder, "monitoring.csv"), fwFile, EnumPlatform.DEVICE,
				EnumMuxUS.MUX);
		return hal;
	}

	static HAL open(File rootFolder) throws IOException {
		// Both categories are listed, but only GENERIC is opened; no settings are configured yet.
		HAL hal = initialize(new HAL(), rootFolder, "GENERIC,ATFM");
		hal.selectFirmware(EnumFirmwareCategory.GENERIC);
		hal.openFirmware();
		return hal;
	}

	/**
	 * One salvo of timeslots emitting on channel 0 after 1.0 and receiving on channel 0 after 2.0
	 */
	static GenericSettings settings(int timeslotCount, ByteBuffer rawData) {
		Timeslot timeslot = new Timeslot(Map.of(0, 1.0), Map.of(0, 2.0));
		// nCopies repeats one Timeslot object; rawData may be null.
		return new GenericSettings(10, List.of(new Salvo(Collections.nCopies(timeslotCount, timeslot))), rawData);
	}

	/**
	 * Records frames of two timeslots until frameCount are recorded, and saves them into the file
	 */
	static File record(HAL hal, File file, int frameCount) {
		hal.configure(settings(2, null));
		IAcquisitionEngine engine = hal.getAcquisitionEngine();
		// Clearing the frames marked so far means that each file holds only this call's frames,
		// while frame ids keep counting across calls on the same HAL.
		engine.deleteAcquisitionFile();
		// frameCount must be at least 1: the count is compared for equality from 1 upward, so a
		// smaller value is never reached and the loop does not end.
		engine.configureAutoStopCondition(recordedFrameCount -> recordedFrameCount == frameCount);
		engine.start(EAcquisitionMode.RECORD);
		while (!engine.isRecordStoppedAutomatically()) {
			engine.doOneTrigger();
			engine.lockLosslessFrame();
			engine.markLosslessLockedFrameIdToRecording();
			engine.unlockLosslessFrame();
		}
		engine.stop();
		engine.saveAcquisitionFile(file);
		return file;
	}
}
