/*
 * Wraps generic settings and adds getSalvoes, which returns whatever the wrapped settings return.
 * With GenericSettings, that is its internal list.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

public class FullSettingsDataGenericAgregator extends FullSettingsDataAgregator<IFullSettingsDataGeneric>
		implements IFullSettingsDataGeneric {

	public FullSettingsDataGenericAgregator(IFullSettingsDataGeneric settings) {
		super(settings);
	}

	@Override
	public List<ISalvoBase> getSalvoes() {
		return settings.getSalvoes();
	}
}
