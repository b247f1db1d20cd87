package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Review of the data files recorded on a platform
 */
public interface IPlatformFrameServices {

	IFrameAccess openDataFile(File file, IGeneralPlatformProperties properties) throws IOException;

	IMergeResult mergeDataFiles(File file, Iterable<IMergeInput> inputFilesAndPropertiesExtractionGain,
			IGeneralPlatformProperties properties) throws IOException;

	/**
	 * Writes, beside the data file, one data file per new extraction gain
	 */
	boolean generateNewDataFiles(File file, Set<Integer> newExtractionGains, IGeneralPlatformProperties properties)
			throws IOException;
}
