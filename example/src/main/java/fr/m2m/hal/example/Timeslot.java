/*
 * A timeslot that maps each active channel to its emission delay and to its reception delay. The
 * maps are copied at construction.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A timeslot: the delay of each active channel, in emission and in reception
 */
public class Timeslot implements ITimeslot {

	private final Map<Integer, Double> emissionDelays;
	private final Map<Integer, Double> receptionDelays;

	public Timeslot(Map<Integer, Double> emissionDelays, Map<Integer, Double> receptionDelays) {
		// LinkedHashMap keeps the iteration order of the given map, so the active channels come
		// out in that order.
		this.emissionDelays = new LinkedHashMap<>(emissionDelays);
		this.receptionDelays = new LinkedHashMap<>(receptionDelays);
	}

	@Override
	public List<Integer> getEmissionActiveChannels() {
		// A new list on each call, so changing it does not touch the delays.
		return new ArrayList<>(emissionDelays.keySet());
	}

	@Override
	public double getEmissionDelay(int channel) {
		// For a channel that is not active, get returns null and unboxing it throws
		// NullPointerException.
		return emissionDelays.get(channel);
	}

	@Override
	public List<Integer> getReceptionActiveChannels() {
		return new ArrayList<>(receptionDelays.keySet());
	}

	@Override
	public double getReceptionDelay(int channel) {
		// Throws NullPointerException for a channel that is not active in reception, for the same
		// reason.
		return receptionDelays.get(channel);
	}
}
