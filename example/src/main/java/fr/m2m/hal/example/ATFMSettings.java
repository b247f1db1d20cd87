/*
 * ATFM full settings with nothing but the gain, which is passed to Settings.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

public class ATFMSettings extends Settings implements IFullSettingsDataATFM {

	public ATFMSettings(double gain) {
		super(gain);
	}
}
