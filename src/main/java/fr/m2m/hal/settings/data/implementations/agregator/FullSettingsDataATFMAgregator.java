/*
 * Wraps ATFM settings and delegates to them through FullSettingsDataAgregator, with T fixed to
 * IFullSettingsDataATFM.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

public class FullSettingsDataATFMAgregator extends FullSettingsDataAgregator<IFullSettingsDataATFM>
		implements IFullSettingsDataATFM {

	public FullSettingsDataATFMAgregator(IFullSettingsDataATFM settings) {
		super(settings);
	}
}
