/*
 * A salvo kind that gives only its timeslot count, not the timeslots.
 */
package fr.m2m.hal.settings.data.interfaces.base;

public interface ISalvoTFM extends ISalvoBase {

	int getTimeslotCount();
}
