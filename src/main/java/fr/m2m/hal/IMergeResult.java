/*
 * The result of a merge, giving the number of frames merged.
 */
package fr.m2m.hal;

public interface IMergeResult {

	int getFrameCount();
}
