package fr.m2m.hal.settings.data.implementations.overwritter.advanced;

import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * The settings with their coder simulation overwritten. A clone is the settings' own clone,
 * without the overwrite.
 */
public class FullSettingsDataGenericCoderSimuOverwritter extends FullSettingsDataGenericAgregator {

	private final ICoderSimu coderSimu;

	public FullSettingsDataGenericCoderSimuOverwritter(IFullSettingsDataGeneric settings, ICoderSimu coderSimu) {
		super(settings);
		this.coderSimu = coderSimu;
	}

	@Override
	public ICoderSimu getCoderSimu() {
		return coderSimu;
	}
}
