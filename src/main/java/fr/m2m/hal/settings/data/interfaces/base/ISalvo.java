/*
 * A salvo whose timeslots are read by index, from 0 to the count minus 1.
 */
package fr.m2m.hal.settings.data.interfaces.base;

public interface ISalvo extends ISalvoBase {

	int getTimeslotCount();

	ITimeslot getTimeslot(int index);
}
