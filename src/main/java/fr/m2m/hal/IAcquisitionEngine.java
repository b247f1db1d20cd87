/*
 * Contract of a platform's acquisition engine. It fires triggers, keeps coder values, and runs in
 * LIVE or RECORD mode with pause and resume. It hands out frames through two locks, one for
 * visualization and one for the lossless FIFO. Frames locked on the lossless side can be marked
 * for recording, and recording ends on stop or when an auto-stop condition is reached, after which
 * it can be saved as an acquisition file. Example.java repeats doOneTrigger, lockLosslessFrame,
 * markLosslessLockedFrameIdToRecording and unlockLosslessFrame until isRecordStoppedAutomatically
 * returns true.
 */
package fr.m2m.hal;

import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;

import java.io.File;
import java.util.List;

/**
 * The acquisition engine of a platform
 */
public interface IAcquisitionEngine {

	/**
	 * Events raised by the platform's external acquisition input
	 */
	enum EAcquisitionEvent {
		NONE, START, STOP
	}

	boolean doOneTrigger();

	void resetAllCoders();

	boolean resetCoder(int coderId);

	boolean incrementCoderValue(int coderId, int value);

	boolean decrementCoderValue(int coderId, int value);

	int[] getCoderValues(int[] coderIds);

	void setCoderValues(int[] values);

	int getCoderValue(int coderId);

	void setCoderValue(int coderId, int value);

	void start(EAcquisitionMode mode);

	boolean isStarted();

	void enableExternalAcquisitionEvents(boolean enable);

	EAcquisitionEvent getExternalAcquisitionEvent();

	EAcquisitionMode getCurrentMode();

	void pause();

	boolean isPaused();

	void resume();

	void stop();

	boolean acquisitionFileExists();

	void saveAcquisitionFile(File file);

	void deleteAcquisitionFile();

	EAcquisitionStatus checkAcquisitionStatus();

	IFrame lockVisualizationData();

	void unlockVisualizationData();

	IFrameInfo getVisualizationLockedFrameInfo();

	IFrameExtractor getVisualizationLockedFrameExtractor();

	int getVisualizationLockedFrameId();

	int getLosslessFrameAvailableCountMax();

	int getLosslessFrameAvailableCount();

	IFrame lockLosslessFrame();

	int getLosslessLockedFrameId();

	IFrameInfo getLosslessLockedFrameInfo();

	IFrameExtractor getLosslessLockedFrameExtractor();

	/**
	 * Example calls this only while a lossless frame is locked, between lockLosslessFrame and
	 * unlockLosslessFrame.
	 */
	void markLosslessLockedFrameIdToRecording();

	void removeFramesFromRecording(List<Integer> frameIds);

	void unlockLosslessFrame();

	void exportAllBuffers(File destinationDir);

	int getHardwareTimestamp();

	boolean hasDataReady();

	boolean isRecordStoppedAutomatically();

	/**
	 * The condition receives the recorded frame count. Example's condition is reached at 5.
	 */
	void configureAutoStopCondition(IAutoStopCondition condition);

	void clearAutoStopCondition();

	int getFrameToBeRecordedCount();

	int getLosslessFrameProcessedCount();

	int getLosslessFrameUnProcessedCount();

	void logFramePoolStats();

	void setFifoMaxFrameCount(int maxFrameCount);

	void resetFifoMaxFrameCount();
}
