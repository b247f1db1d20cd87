package fr.m2m.hal;

public interface IAcquisitionInformation {

	/**
	 * Timeslots fired at each trigger
	 */
	int getTimeslotCount();
}
