/*
 * Plain stand-in for the device (the host): its acquisition engine. Each trigger, while started
 * and not paused, moves the coders by the settings' coder simulation and makes a frame of one
 * value per timeslot. In RECORD mode the frame also enters a bounded lossless FIFO; a frame that
 * finds it full is lost.
 */
package fr.m2m.hal.platform.device;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.EAcquisitionStatus;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAutoStopCondition;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceAcquisitionEngine implements IAcquisitionEngine {

	static final int CODER_COUNT = 2;
	static final int DEFAULT_FIFO_MAX_FRAME_COUNT = 64;

	private final DeviceSettingsGenerator settingsGenerator;
	private final long creationNs = System.nanoTime();
	private final int[] coders = new int[CODER_COUNT];
	private final ArrayDeque<DeviceFrame> fifo = new ArrayDeque<>();
	private final List<DeviceFrame> recordedFrames = new ArrayList<>();
	private int fifoMaxFrameCount = DEFAULT_FIFO_MAX_FRAME_COUNT;

	/** null while stopped */
	private EAcquisitionMode mode;
	private boolean paused;
	private boolean dataLoss;
	private boolean dataReady;
	private int frameCount;
	private int processedFrameCount;
	private DeviceFrame lastFrame;
	private DeviceFrame visualizationLockedFrame;
	private DeviceFrame losslessLockedFrame;

	private IAutoStopCondition autoStopCondition;
	private boolean recordStoppedAutomatically;

	private boolean externalEventsEnabled;
	private EAcquisitionEvent externalEvent = EAcquisitionEvent.NONE;

	public DeviceAcquisitionEngine(DeviceSettingsGenerator settingsGenerator) {
		this.settingsGenerator = settingsGenerator;
	}

	@Override
	public void start(EAcquisitionMode mode) {
		if (settingsGenerator.getSettings() == null)
			throw new IllegalStateException("No settings configured");
		this.mode = mode;
		paused = false;
		dataLoss = false;
	}

	@Override
	public boolean isStarted() {
		return mode != null;
	}

	@Override
	public EAcquisitionMode getCurrentMode() {
		return mode;
	}

	@Override
	public void pause() {
		paused = true;
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public void resume() {
		paused = false;
	}

	@Override
	public void stop() {
		mode = null;
		paused = false;
	}

	@Override
	public boolean doOneTrigger() {
		if (mode == null || paused)
			return false;

		IFullSettingsData settings = settingsGenerator.getSettings();
		ICoderSimu coderSimu = settings.getCoderSimu();
		if (coderSimu != null) {
			for (int coderId = 0; coderId < CODER_COUNT; coderId++)
				coders[coderId] += coderSimu.getIncrement(coderId);
		}
		frameCount++;
		int[] data = new int[settingsGenerator.getAcquisitionInformation(settings).getTimeslotCount()];
		for (int timeslot = 0; timeslot < data.length; timeslot++)
			data[timeslot] = frameCount + timeslot;
		lastFrame = new DeviceFrame(frameCount, coders.clone(), data);
		dataReady = true;

		if (mode == EAcquisitionMode.RECORD) {
			if (fifo.size() < fifoMaxFrameCount)
				fifo.add(lastFrame);
			else
				dataLoss = true;
		}
		return true;
	}

	@Override
	public EAcquisitionStatus checkAcquisitionStatus() {
		return dataLoss ? EAcquisitionStatus.DATA_LOSS : EAcquisitionStatus.OK;
	}

	@Override
	public int getHardwareTimestamp() {
		// The device clock counts microseconds
		return (int) ((System.nanoTime() - creationNs) / 1000);
	}

	@Override
	public boolean hasDataReady() {
		return dataReady;
	}

	// --- Coders

	private boolean isCoder(int coderId) {
		return coderId >= 0 && coderId < CODER_COUNT;
	}

	@Override
	public void resetAllCoders() {
		Arrays.fill(coders, 0);
	}

	@Override
	public boolean resetCoder(int coderId) {
		if (!isCoder(coderId))
			return false;
		coders[coderId] = 0;
		return true;
	}

	@Override
	public boolean incrementCoderValue(int coderId, int value) {
		if (!isCoder(coderId))
			return false;
		coders[coderId] += value;
		return true;
	}

	@Override
	public boolean decrementCoderValue(int coderId, int value) {
		return incrementCoderValue(coderId, -value);
	}

	@Override
	public int[] getCoderValues(int[] coderIds) {
		return Arrays.stream(coderIds).map(coderId -> coders[coderId]).toArray();
	}

	@Override
	public void setCoderValues(int[] values) {
		System.arraycopy(values, 0, coders, 0, values.length);
	}

	@Override
	public int getCoderValue(int coderId) {
		return coders[coderId];
	}

	@Override
	public void setCoderValue(int coderId, int value) {
		coders[coderId] = value;
	}

	// --- External acquisition input

	@Override
	public void enableExternalAcquisitionEvents(boolean enable) {
		externalEventsEnabled = enable;
	}

	/**
	 * Presses the device's external acquisition input: it asks to start a stopped acquisition, or
	 * to stop a started one.
	 */
	public void pressExternalInput() {
		if (externalEventsEnabled)
			externalEvent = isStarted() ? EAcquisitionEvent.STOP : EAcquisitionEvent.START;
	}

	/**
	 * @return the last event since the previous call, or NONE
	 */
	@Override
	public EAcquisitionEvent getExternalAcquisitionEvent() {
		EAcquisitionEvent event = externalEvent;
		externalEvent = EAcquisitionEvent.NONE;
		return event;
	}

	// --- Visualization

	private static int idOf(DeviceFrame frame) {
		return frame == null ? -1 : frame.getId();
	}

	@Override
	public IFrame lockVisualizationData() {
		visualizationLockedFrame = lastFrame;
		dataReady = false;
		return visualizationLockedFrame;
	}

	@Override
	public void unlockVisualizationData() {
		visualizationLockedFrame = null;
	}

	@Override
	public IFrameInfo getVisualizationLockedFrameInfo() {
		return visualizationLockedFrame;
	}

	@Override
	public IFrameExtractor getVisualizationLockedFrameExtractor() {
		return visualizationLockedFrame;
	}

	@Override
	public int getVisualizationLockedFrameId() {
		return idOf(visualizationLockedFrame);
	}

	// --- Lossless FIFO

	@Override
	public int getLosslessFrameAvailableCountMax() {
		return fifoMaxFrameCount;
	}

	@Override
	public int getLosslessFrameAvailableCount() {
		return fifo.size() - (losslessLockedFrame == null ? 0 : 1);
	}

	/**
	 * Locks the oldest frame of the FIFO, null when it is empty
	 */
	@Override
	public IFrame lockLosslessFrame() {
		losslessLockedFrame = fifo.peek();
		return losslessLockedFrame;
	}

	@Override
	public int getLosslessLockedFrameId() {
		return idOf(losslessLockedFrame);
	}

	@Override
	public IFrameInfo getLosslessLockedFrameInfo() {
		return losslessLockedFrame;
	}

	@Override
	public IFrameExtractor getLosslessLockedFrameExtractor() {
		return losslessLockedFrame;
	}

	/**
	 * Frames marked once the auto-stop condition is reached are not recorded
	 */
	@Override
	public void markLosslessLockedFrameIdToRecording() {
		if (recordStoppedAutomatically)
			return;
		recordedFrames.add(losslessLockedFrame);
		recordStoppedAutomatically = autoStopCondition != null
				&& autoStopCondition.isReached(recordedFrames.size());
	}

	@Override
	public void removeFramesFromRecording(List<Integer> frameIds) {
		recordedFrames.removeIf(frame -> frameIds.contains(frame.getId()));
	}

	/**
	 * The locked frame is processed: it leaves the FIFO
	 */
	@Override
	public void unlockLosslessFrame() {
		if (fifo.remove(losslessLockedFrame))
			processedFrameCount++;
		losslessLockedFrame = null;
	}

	@Override
	public int getLosslessFrameProcessedCount() {
		return processedFrameCount;
	}

	@Override
	public int getLosslessFrameUnProcessedCount() {
		return fifo.size();
	}

	@Override
	public void setFifoMaxFrameCount(int maxFrameCount) {
		fifoMaxFrameCount = maxFrameCount;
	}

	@Override
	public void resetFifoMaxFrameCount() {
		fifoMaxFrameCount = DEFAULT_FIFO_MAX_FRAME_COUNT;
	}

	@Override
	public void logFramePoolStats() {
		LogSettings.printLn(String.format("Frame pool: %d/%d frames in FIFO, %d processed, %d to be recorded",
				fifo.size(), fifoMaxFrameCount, processedFrameCount, recordedFrames.size()));
	}

	/**
	 * Writes the frames of the FIFO into lossless_fifo.dat in the folder
	 */
	@Override
	public void exportAllBuffers(File destinationDir) {
		try {
			DeviceFrameServices.write(new File(destinationDir, "lossless_fifo.dat"), fifo);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// --- Recording

	@Override
	public void configureAutoStopCondition(IAutoStopCondition condition) {
		autoStopCondition = condition;
		recordStoppedAutomatically = false;
	}

	@Override
	public void clearAutoStopCondition() {
		configureAutoStopCondition(null);
	}

	@Override
	public boolean isRecordStoppedAutomatically() {
		return recordStoppedAutomatically;
	}

	@Override
	public int getFrameToBeRecordedCount() {
		return recordedFrames.size();
	}

	/**
	 * The acquisition file holds the frames marked to recording
	 */
	@Override
	public boolean acquisitionFileExists() {
		return !recordedFrames.isEmpty();
	}

	@Override
	public void saveAcquisitionFile(File file) {
		try {
			DeviceFrameServices.write(file, recordedFrames);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void deleteAcquisitionFile() {
		recordedFrames.clear();
	}
}
