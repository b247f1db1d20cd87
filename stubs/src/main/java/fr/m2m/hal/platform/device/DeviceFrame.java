/*
 * Plain stand-in for the device (the host): one frame of its acquisition, with its info and
 * extractor.
 */
package fr.m2m.hal.platform.device;

import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;

import java.util.Arrays;

public class DeviceFrame implements IFrame, IFrameInfo, IFrameExtractor {

	private final int id;
	private final int[] coderValues;
	private final int[] data;

	public DeviceFrame(int id, int[] coderValues, int[] data) {
		this.id = id;
		this.coderValues = coderValues;
		this.data = data;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int[] getData() {
		return data;
	}

	@Override
	public int[] getCoderValues() {
		return coderValues;
	}

	@Override
	public int[] extract(int extractionGain) {
		return Arrays.stream(data).map(value -> value * extractionGain).toArray();
	}

	/**
	 * @return this frame with the extraction gain applied to its data
	 */
	public DeviceFrame withGain(int extractionGain) {
		return new DeviceFrame(id, coderValues, extract(extractionGain));
	}
}
