/*
 * A timeslot gives its active channels for emission and for reception, and a delay for each
 * channel.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

public interface ITimeslot {

	List<Integer> getEmissionActiveChannels();

	double getEmissionDelay(int channel);

	List<Integer> getReceptionActiveChannels();

	double getReceptionDelay(int channel);
}
