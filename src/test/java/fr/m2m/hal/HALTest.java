/*
 * Tests a HAL in viewer mode and the save and load of settings files. Viewer mode starts on PC
 * with no firmware file: storage queries work, but acquisition, configuration and a second
 * initialize throw. Saved settings must come back with their values, coder simulation and
 * ByteBuffer window, and a file naming a type outside the settings must be refused.
 */
package fr.m2m.hal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.example.ATFMSettings;
import fr.m2m.hal.example.CoderSimu;
import fr.m2m.hal.example.GenericSettings;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;

import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HALTest {

	@TempDir
	File root;

	@Test
	void startsTheViewerModeWhenNoPlatformApiImplementationIsFound() {
		HAL hal = new HAL();
		hal.initialize(root, null, null, EnumPlatform.PC, EnumMuxUS.NO_MUX);

		assertEquals(EnumPlatform.PC, hal.getPlatform());
		// Storage is measured on the root folder given to initialize.
		assertEquals(root.getTotalSpace(), hal.getStorageTotalSpace());
		assertThrows(HALException.class, () -> hal.getAcquisitionEngine().isStarted());
		assertThrows(HALException.class, () -> hal.configure(new ATFMSettings(1)));
		assertThrows(HALException.class, () -> hal.initialize(root, null, null, EnumPlatform.PC, EnumMuxUS.NO_MUX));
	}

	@Test
	void savedSettingsLoadWithTheirValuesAndByteBuffer() throws Exception {
		ByteBuffer rawData = ByteBuffer.allocate(8).put(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		// The limit is set first because the put left the position at 8, and a position cannot
		// pass the limit; the result is a window from 2 to 6 over all 8 bytes.
		rawData.limit(6).position(2);
		GenericSettings settings = TestDevice.settings(2, rawData);
		settings.setCoderSimu(new CoderSimu(1, 2));
		File file = new File(root, "settings.xml");
		HAL hal = new HAL();

		hal.saveSettings(settings, file);
		GenericSettings loaded = (GenericSettings) hal.loadSettings(file);

		assertEquals(10, loaded.getGain());
		assertEquals(2, ((ISalvo) loaded.getSalvoes().get(0)).getTimeslotCount());
		assertEquals(2.0, ((ISalvo) loaded.getSalvoes().get(0)).getTimeslot(1).getReceptionDelay(0));
		assertEquals(2, loaded.getCoderSimu().getIncrement(1));
		ByteBuffer loadedData = loaded.getRawData();
		// Loading keeps the whole backing array and also the window.
		assertArrayEquals(rawData.array(), loadedData.array());
		assertEquals(2, loadedData.position());
		assertEquals(6, loadedData.limit());

		// The file names the class HAL, which XStream refuses with ForbiddenClassException when it
		// loads the settings.
		Files.writeString(file.toPath(), "<fr.m2m.hal.HAL/>");
		assertThrows(ForbiddenClassException.class, () -> hal.loadSettings(file));
	}
}
