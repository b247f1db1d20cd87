/*
 * A partial setting that carries one gain offset, which Settings.setPartialSettings adds to the
 * current gain.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

/**
 * A change of the gain of the full settings
 */
public class PartialSettings implements IPartialSettingsGeneratorData, Cloneable {

	private final double gainOffset;

	public PartialSettings(double gainOffset) {
		this.gainOffset = gainOffset;
	}

	public double getGainOffset() {
		return gainOffset;
	}

	@Override
	public PartialSettings cloneSettings() throws CloneNotSupportedException {
		// Object.clone is allowed because the class is Cloneable. The copy is shallow, which is
		// enough because the only field is a double.
		return (PartialSettings) clone();
	}

	@Override
	public String toString() {
		return "gain offset " + gainOffset;
	}
}
