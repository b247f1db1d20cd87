/*
 * Base of both kinds of full settings. Partial settings change the gain in place, the coder
 * simulation is attached afterwards, and clones are shallow copies.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

/**
 * What both kinds of full settings hold: a gain, which partial settings change, and a coder
 * simulation
 */
public abstract class Settings implements IFullSettingsData, Cloneable {

	private double gain;
	/**
	 * Null until setCoderSimu is called.
	 */
	private ICoderSimu coderSimu;

	protected Settings(double gain) {
		this.gain = gain;
	}

	public double getGain() {
		return gain;
	}

	public void setCoderSimu(ICoderSimu coderSimu) {
		this.coderSimu = coderSimu;
	}

	@Override
	public ICoderSimu getCoderSimu() {
		return coderSimu;
	}

	@Override
	public void setPartialSettings(IPartialSettingsGeneratorData partialSettingsData) {
		// Casts to PartialSettings, so any other partial settings type throws ClassCastException.
		// For example, a gain of 10 with an offset of 2.5 becomes 12.5.
		gain += ((PartialSettings) partialSettingsData).getGainOffset();
	}

	@Override
	public Settings cloneSettings() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares coderSimu and, in GenericSettings, the
		// salvo list and the raw buffer.
		return (Settings) clone();
	}
}
