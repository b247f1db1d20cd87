/*
 * Tests that recorded data files reopen, merge and regenerate with extraction gains, through a
 * device HAL or a HAL in viewer mode. Each test records its own files with TestDevice.record into
 * a temporary folder and reads them back through data. Recorded frame n of two timeslots holds {n,
 * n + 1}, and a gain multiplies each value.
 */
package fr.m2m.hal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertThrowsExactly;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HALDataFilesTest {

	/**
	 * A fresh folder per test that holds device.fw, the recordings and the files made from them.
	 */
	@TempDir
	File root;

	/**
	 * Keeps only each frame's values, in file order, so a whole file compares with
	 * assertArrayEquals.
	 */
	private static int[][] data(IFrameAccess frameAccess) {
		return frameAccess.getFrames().stream().map(IFrame::getData).toArray(int[][]::new);
	}

	/**
	 * Pairs a file with the gain applied to its frames while merging.
	 */
	private static IMergeInput input(File file, int extractionGain) {
		return new IMergeInput() {
			@Override
			public File getFile() {
				return file;
			}

			@Override
			public int getExtractionGain() {
				return extractionGain;
			}
		};
	}

	@Test
	void opensARecordedFileThroughTheCurrentPlatformAndFromTheViewerMode() throws Exception {
		File file = TestDevice.record(TestDevice.open(root), new File(root, "acquisition.dat"), 2);
		HAL viewer = new HAL();
		viewer.initialize(root, null, null, EnumPlatform.PC, EnumMuxUS.NO_MUX);

		int[][] expected = { { 1, 2 }, { 2, 3 } };
		assertArrayEquals(expected, data(TestDevice.open(root).openDataFile(file, null)));
		// The viewer, started on PC with no firmware file, still opens a DEVICE file but refuses
		// it when asked for as PC, and a HAL never initialized fails with exactly
		// HALInvalidValueException.
		assertArrayEquals(expected, data(viewer.openDataFile(EnumPlatform.DEVICE, file, null)));
		assertThrows(HALException.class, () -> viewer.openDataFile(EnumPlatform.PC, file, null));
		assertThrowsExactly(HALInvalidValueException.class,
				() -> new HAL().openDataFile(EnumPlatform.PC, file, null));
	}

	@Test
	void mergesFilesEachWithItsExtractionGain() throws Exception {
		HAL hal = TestDevice.open(root);
		File first = TestDevice.record(hal, new File(root, "first.dat"), 2);
		File second = TestDevice.record(hal, new File(root, "second.dat"), 1);
		File merged = new File(root, "merged.dat");

		// One engine records both files, so the frame counter runs on: first.dat holds {1, 2} and
		// {2, 3}, and second.dat holds frame 3, {3, 4}. Gain 2 gives {2, 4} and {4, 6}, and gain 3
		// gives {9, 12}, for 3 frames.
		IMergeResult result = hal.mergeDataFiles(EnumPlatform.DEVICE, merged,
				List.of(input(first, 2), input(second, 3)), null);

		assertEquals(3, result.getFrameCount());
		assertArrayEquals(new int[][] { { 2, 4 }, { 4, 6 }, { 9, 12 } }, data(hal.openDataFile(merged, null)));
	}

	@Test
	void generatesOneFilePerNewExtractionGain() throws Exception {
		HAL hal = TestDevice.open(root);
		File file = TestDevice.record(hal, new File(root, "acquisition.dat"), 1);

		// From frame {1, 2}, gains 2 and 5 give one file each, named after the source plus _gainN;
		// an empty set of gains makes the call return false.
		assertTrue(hal.generateNewDataFiles(EnumPlatform.DEVICE, file, Set.of(2, 5), null));
		assertFalse(hal.generateNewDataFiles(EnumPlatform.DEVICE, file, Set.of(), null));

		assertArrayEquals(new int[][] { { 2, 4 } }, data(hal.openDataFile(new File(root, "acquisition_gain2.dat"), null)));
		assertArrayEquals(new int[][] { { 5, 10 } }, data(hal.openDataFile(new File(root, "acquisition_gain5.dat"), null)));
	}
}
