/*
 * Wraps one full settings object and forwards cloning, partial settings and the coder simulation
 * to it. Each partial settings therefore changes the wrapped object in place. Subclasses fix T to
 * one settings kind.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

/**
 * Keeps the settings as configured and applies each partial settings to them
 */
public abstract class FullSettingsDataAgregator<T extends IFullSettingsData> implements IFullSettingsData {

	/**
	 * The same object the caller passed, not a copy, so the caller sees every partial change.
	 */
	protected final T settings;

	protected FullSettingsDataAgregator(T settings) {
		this.settings = settings;
	}

	/**
	 * @return a clone of the settings in force
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T cloneSettings() {
		try {
			// The checked CloneNotSupportedException becomes an unchecked HALException. The cast
			// to T is unchecked, so a clone of the wrong type fails only where the result is used.
			return (T) settings.cloneSettings();
		} catch (CloneNotSupportedException e) {
			throw new HALException(e);
		}
	}

	@Override
	public void setPartialSettings(IPartialSettingsGeneratorData partialSettingsData) {
		// With Settings, a gain of 10 and an offset of 2 give 12 in the wrapped object.
		settings.setPartialSettings(partialSettingsData);
	}

	@Override
	public ICoderSimu getCoderSimu() {
		return settings.getCoderSimu();
	}
}
