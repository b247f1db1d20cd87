/*
 * Runs one complete session on a device. It writes a small firmware description into a temporary
 * folder, initializes the HAL on it, then selects, opens and powers on the generic firmware and
 * configures it. It then records frames until the auto-stop condition is reached. The recording is
 * saved to an acquisition file and read back, and its frames and coder values are printed. The
 * performance monitoring is exported to CSV and printed, and the firmware and HAL are shut down in
 * the reverse order of startup.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.HAL;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IPerformanceMonitoring;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Records a few frames on the device, reads them back from the acquisition file and exports the
 * performance monitoring. GEK_LOG_HOME must name a folder.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		System.setProperty("PerformanceMonitoringGeneralProbeRefreshPeriod", "100");
		File rootFolder = Files.createTempDirectory("hal-example").toFile();
		File fwFile = new File(rootFolder, "device.fw");
		Files.writeString(fwFile.toPath(),
				"serialNumber=SN-0001\nfirmwareVersion=2.1.0\nfirmwareCategories=GENERIC,ATFM\n");

		HAL hal = new HAL();
		hal.initialize(rootFolder, new File(rootFolder, "monitoring.csv"), fwFile, EnumPlatform.DEVICE,
				EnumMuxUS.MUX);
		hal.selectFirmware(EnumFirmwareCategory.GENERIC);
		hal.openFirmware();
		hal.powerOnFirmware();

		// Channels 0 and 1 are active in both directions. The same timeslot object fills all three
		// places of the single salvo.
		Timeslot timeslot = new Timeslot(Map.of(0, 1.5, 1, 2.0), Map.of(0, 3.0, 1, 4.5));
		hal.configure(new GenericSettings(10, List.of(new Salvo(List.of(timeslot, timeslot, timeslot))),
				ByteBuffer.allocate(16)));
		// With these increments, coder 0 moves by 1 and coder 1 by 2 at each trigger. This call
		// overwrites the coder simulation of the settings configured just above.
		hal.setCoderSimu(new CoderSimu(1, 2));

		IPerformanceMonitoring pm = hal.getPerformanceMonitoring();
		pm.start();
		IAcquisitionEngine engine = hal.getAcquisitionEngine();
		// The lambda is the IAutoStopCondition, and it is reached once the fifth frame is
		// recorded.
		engine.configureAutoStopCondition(recordedFrameCount -> recordedFrameCount == 5);
		engine.start(EAcquisitionMode.RECORD);
		// Each pass fires one trigger, then locks a lossless frame, marks it for recording and
		// unlocks it, in that order.
		while (!engine.isRecordStoppedAutomatically()) {
			engine.doOneTrigger();
			engine.lockLosslessFrame();
			engine.markLosslessLockedFrameIdToRecording();
			engine.unlockLosslessFrame();
			Thread.sleep(50);
		}
		engine.stop();
		pm.stop();

		File dataFile = new File(rootFolder, "acquisition.dat");
		// The file is saved only after stop.
		engine.saveAcquisitionFile(dataFile);
		System.out.println("Frames read back from " + dataFile + ":");
		// Null passes no imaging properties.
		for (IFrame frame : hal.openDataFile(dataFile, null).getFrames())
			System.out.println("  frame " + frame.getId() + " data " + Arrays.toString(frame.getData()));
		System.out.println("Coders: " + Arrays.toString(engine.getCoderValues(new int[] { 0, 1 })));

		File csvFile = new File(rootFolder, "pm.csv");
		pm.exportToCSV(csvFile);
		System.out.println("Performance monitoring " + csvFile + ":");
		System.out.print(Files.readString(csvFile.toPath()));

		hal.powerOffFirmware();
		hal.closeFirmware();
		hal.terminate();
	}
}
