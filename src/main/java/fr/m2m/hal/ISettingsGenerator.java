package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Turns the settings into the platform's configuration
 */
public interface ISettingsGenerator {

	void configure(IFullSettingsData fullSettingsData);

	void configurePartial(IPartialSettingsGeneratorData partialSettingsData);

	void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsDataList);

	IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettingsData);

	/**
	 * Writes the generator's settings into the folder
	 */
	void exportSettings(File folder) throws IOException;
}
