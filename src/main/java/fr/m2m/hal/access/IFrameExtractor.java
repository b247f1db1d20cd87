package fr.m2m.hal.access;

public interface IFrameExtractor {

	/**
	 * The frame's data with the extraction gain applied
	 */
	int[] extract(int extractionGain);
}
