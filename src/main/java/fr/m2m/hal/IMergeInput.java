/*
 * One merge input, pairing a data file with its extraction gain.
 */
package fr.m2m.hal;

import java.io.File;

public interface IMergeInput {

	File getFile();

	int getExtractionGain();
}
