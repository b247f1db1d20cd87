/*
 * Full settings that can be cloned, updated by partial settings, and give the coder simulation the
 * acquisition engine reads on each trigger.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

public interface IFullSettingsData {

	IFullSettingsData cloneSettings() throws CloneNotSupportedException;

	/**
	 * Applies the partial settings to these settings
	 */
	void setPartialSettings(IPartialSettingsGeneratorData partialSettingsData);

	ICoderSimu getCoderSimu();
}
