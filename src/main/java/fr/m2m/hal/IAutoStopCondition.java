package fr.m2m.hal;

/**
 * Tells the acquisition engine when to stop recording.
 */
public interface IAutoStopCondition {

	boolean isReached(int recordedFrameCount);
}
