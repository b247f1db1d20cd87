/*
 * Plain stand-in for the device (the host): its settings generator. It keeps the settings it is
 * configured with and the partial settings received since; HAL's agregator applies those.
 */
package fr.m2m.hal.platform.device;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.SettingsGeneratorDataTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.xstream.ByteBufferConverter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceSettingsGenerator implements ISettingsGenerator {

	private IFullSettingsData settings;
	private final List<IPartialSettingsGeneratorData> partialSettings = new ArrayList<>();

	@Override
	public void configure(IFullSettingsData fullSettingsData) {
		settings = fullSettingsData;
		partialSettings.clear();
	}

	@Override
	public void configurePartial(IPartialSettingsGeneratorData partialSettingsData) {
		partialSettings.add(partialSettingsData);
	}

	@Override
	public void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsDataList) {
		partialSettings.addAll(partialSettingsDataList);
	}

	/**
	 * A generic acquisition fires every timeslot of its salvoes at each trigger, an ATFM one a single
	 * full matrix shot.
	 */
	@Override
	public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettingsData) {
		int timeslotCount = fullSettingsData instanceof IFullSettingsDataGeneric
				? SettingsGeneratorDataTools.totalTimeslotCount((IFullSettingsDataGeneric) fullSettingsData)
				: 1;
		return () -> timeslotCount;
	}

	/**
	 * Writes the settings and the partial settings received since into SettingsGenerator.xml
	 */
	@Override
	public void exportSettings(File folder) throws IOException {
		XStream xstream = new XStream(new DomDriver());
		xstream.registerConverter(new ByteBufferConverter());
		try (FileWriter writer = new FileWriter(new File(folder, "SettingsGenerator.xml"))) {
			xstream.toXML(new Object[] { settings, partialSettings }, writer);
		}
	}

	IFullSettingsData getSettings() {
		return settings;
	}
}
