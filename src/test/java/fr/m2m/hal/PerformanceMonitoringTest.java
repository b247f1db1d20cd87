/*
 * Tests performance monitoring: call probes on a decorated method, general CPU, RAM and ring
 * buffer probes, and the CSV and exchange-file exports. Workload.sleep is decorated once for the
 * whole run, before its first call, and each test then times its calls between start and stop.
 * Rows are found by their label and split on ';', and the tests read the values by index.
 */
package fr.m2m.hal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerformanceMonitoringTest {

	/**
	 * Label of the row for Workload.sleep(int) in the CSV.
	 */
	private static final String PROBE = "fr.m2m.hal.Workload.sleep [ int,]";

	/**
	 * Static, so it is shared by every test in the run; a second commit is skipped.
	 */
	private static boolean decorationCommitted;

	@TempDir
	File root;

	@BeforeAll
	static void shortRefreshPeriod() {
		// Runs before any test, so the general probes refresh every 10 and take samples within the
		// short sleeps.
		System.setProperty("PerformanceMonitoringGeneralProbeRefreshPeriod", "10");
	}

	/**
	 * Workload can be defined only once, by the first commit
	 */
	private static IPerformanceMonitoring decoratedMonitoring(HAL hal) {
		IPerformanceMonitoring pm = hal.getPerformanceMonitoring();
		pm.decorateClass("fr.m2m.hal.Workload", "sleep", new Class<?>[] { int.class });
		if (!decorationCommitted) {
			pm.commitAllClassDecoration();
			decorationCommitted = true;
		}
		return pm;
	}

	private List<String> exportCSV(IPerformanceMonitoring pm) throws Exception {
		File csvFile = new File(root, "pm.csv");
		pm.exportToCSV(csvFile);
		return Files.readAllLines(csvFile.toPath());
	}

	private String[] line(List<String> csv, String start) {
		// Takes the first row whose label starts with the given text; a missing row throws
		// NoSuchElementException.
		return csv.stream().filter(l -> l.startsWith(start)).findFirst().orElseThrow().split(";");
	}

	@Test
	void probesCallsCpuRamAndRingBufferAndExportsThem() throws Exception {
		HAL hal = TestDevice.open(root);
		hal.configure(TestDevice.settings(2, null));
		IAcquisitionEngine engine = hal.getAcquisitionEngine();
		IPerformanceMonitoring pm = decoratedMonitoring(hal);

		pm.start();
		Workload.sleep(5);
		engine.start(EAcquisitionMode.RECORD);
		for (int i = 0; i < 16; i++)
			engine.doOneTrigger();
		// Gives the general probes time to sample before stop.
		Thread.sleep(100);
		pm.stop();

		List<String> csv = exportCSV(pm);
		// One call is counted, and its time is at least the 5 slept.
		assertEquals("1", line(csv, PROBE)[1]);
		assertTrue(Double.parseDouble(line(csv, PROBE)[2]) >= 5);
		assertTrue(line(csv, "CPU Load (%)").length > 1);
		assertTrue(line(csv, "RAM Load Heap (Mo)").length > 1);
		// 16 frames in a FIFO of 64
		assertTrue(List.of(line(csv, "Ring Buffer Load (%)")).contains("25"));

		pm.exportToSdtExchangeFile();
		pm.exportMissedDataRateToSdtExchangeFile(0.5);
		Properties exported = new Properties();
		// The exchange file goes under the GEK_LOG_HOME environment variable, which must be set,
		// since Path.of with null throws.
		try (FileInputStream fis = new FileInputStream(Path.of(System.getenv("GEK_LOG_HOME"), "PM.properties").toFile())) {
			exported.load(fis);
		}
		assertEquals("0.5", exported.getProperty("MISSEDDATARATE"));
		assertTrue(Double.parseDouble(exported.getProperty("RINGBUFFER_AVG")) > 0);
		assertTrue(exported.containsKey("CPU_AVG"));
	}

	@Test
	void maxAverageFollowsTheCallsAfterAnExportAndDropsThoseBeforeAReset() throws Exception {
		IPerformanceMonitoring pm = decoratedMonitoring(TestDevice.open(root));
		pm.start();
		Workload.sleep(1);
		// Index 5 stays below 50 after a 1 ms call, and rises to at least 50 once a 50 ms call
		// follows the export, so exporting does not clear the figures.
		assertTrue(Double.parseDouble(line(exportCSV(pm), PROBE)[5]) < 50);
		Workload.sleep(50);
		pm.stop();
		assertTrue(Double.parseDouble(line(exportCSV(pm), PROBE)[5]) >= 50);

		// reset drops the 50 ms call, so only the 1 ms call is left.
		pm.reset();
		pm.start();
		Workload.sleep(1);
		pm.stop();
		assertTrue(Double.parseDouble(line(exportCSV(pm), PROBE)[5]) < 50);
	}
}
