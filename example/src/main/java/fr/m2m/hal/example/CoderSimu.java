package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;

/**
 * Moves each coder by its increment at every trigger
 */
public class CoderSimu implements ICoderSimu {

	private final int[] increments;

	public CoderSimu(int... increments) {
		this.increments = increments;
	}

	@Override
	public int getIncrement(int coderId) {
		return increments[coderId];
	}
}
