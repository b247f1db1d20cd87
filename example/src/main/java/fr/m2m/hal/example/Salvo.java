/*
 * A salvo stored as an ordered list of timeslots, copied at construction so later changes to the
 * caller's list do not reach it.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;

import java.util.ArrayList;
import java.util.List;

public class Salvo implements ISalvo {

	private final List<ITimeslot> timeslots;

	public Salvo(List<ITimeslot> timeslots) {
		this.timeslots = new ArrayList<>(timeslots);
	}

	@Override
	public int getTimeslotCount() {
		return timeslots.size();
	}

	@Override
	public ITimeslot getTimeslot(int index) {
		// Throws IndexOutOfBoundsException for any index outside 0 to getTimeslotCount() minus 1.
		return timeslots.get(index);
	}
}
