/*
 * Tests the timeslot count and delay helpers of SettingsGeneratorDataTools. Timeslots are built
 * from a map of emission delays and a map of reception delays, each keyed by channel.
 */
package fr.m2m.hal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.m2m.hal.example.GenericSettings;
import fr.m2m.hal.example.Salvo;
import fr.m2m.hal.example.Timeslot;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SettingsGeneratorDataToolsTest {

	@Test
	void countsTheTimeslotsOfSalvoesAndTFMSalvoesOnly() {
		Timeslot timeslot = new Timeslot(Map.of(), Map.of());
		// The Salvo counts 2, the lambda supplies ISalvoTFM's one method with 3, and the plain
		// ISalvoBase adds nothing, so the total is 5.
		GenericSettings settings = new GenericSettings(0,
				List.of(new Salvo(List.of(timeslot, timeslot)), (ISalvoTFM) () -> 3, new ISalvoBase() {
				}), null);

		assertEquals(5, SettingsGeneratorDataTools.totalTimeslotCount(settings));
	}

	@Test
	void takesTheLargestDelayOfTheActiveEmissionChannels() {
		// The largest emission delay is 4.5; the reception delay of 9.0 is not taken into account.
		Timeslot timeslot = new Timeslot(Map.of(0, 1.0, 3, 4.5, 5, 2.0), Map.of(1, 9.0));

		assertEquals(4.5, SettingsGeneratorDataTools.getDelayEmissionMax(timeslot));
	}

	@Test
	void addsTheMaxAndMinReceptionDelaysAcrossTimeslots() {
		// The largest reception delay, 6.0, plus the smallest, 1.0, gives 7.0.
		Salvo salvo = new Salvo(List.of(new Timeslot(Map.of(), Map.of(0, 4.0, 1, 1.0)),
				new Timeslot(Map.of(), Map.of(2, 6.0))));

		assertEquals(7.0, SettingsGeneratorDataTools.getDelayReceptionMax(salvo));
	}
}
