/*
 * Generic full settings hold the gain kept by Settings, a list of salvoes and a buffer of raw
 * probe data.
 */
package fr.m2m.hal.example;

import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic settings: salvoes of timeslots, and the raw data of the probe
 */
public class GenericSettings extends Settings implements IFullSettingsDataGeneric {

	private final List<ISalvoBase> salvoes;
	private final ByteBuffer rawData;

	public GenericSettings(double gain, List<ISalvoBase> salvoes, ByteBuffer rawData) {
		super(gain);
		// The list is copied, so later changes to the caller's list do not reach these settings.
		this.salvoes = new ArrayList<>(salvoes);
		// The buffer is kept as passed and is not copied.
		this.rawData = rawData;
	}

	@Override
	public List<ISalvoBase> getSalvoes() {
		// Returns the internal list itself, so changes made through it alter these settings.
		return salvoes;
	}

	public ByteBuffer getRawData() {
		return rawData;
	}
}
