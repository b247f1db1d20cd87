package fr.m2m.hal.settings.data.implementations.overwritter.advanced;

import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * The settings with their coder simulation overwritten. A clone is the settings' own clone,
 * without the overwrite.
 */
public class FullSettingsDataATFMCoderSimuOverwritter extends FullSettingsDataATFMAgregator {

	private final ICoderSimu coderSimu;

	public FullSettingsDataATFMCoderSimuOverwritter(IFullSettingsDataATFM settings, ICoderSimu coderSimu) {
		super(settings);
		this.coderSimu = coderSimu;
	}

	@Override
	public ICoderSimu getCoderSimu() {
		return coderSimu;
	}
}
