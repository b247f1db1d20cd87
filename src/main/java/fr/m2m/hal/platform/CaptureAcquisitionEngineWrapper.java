/*
 * Decorates another IAcquisitionEngine so that callers see a single failure type. Each interface
 * method forwards its arguments to the wrapped engine and returns its result unchanged. Any
 * Throwable raised on the way, Errors and runtime exceptions included, is converted by
 * wrapException into a HALException. The wrapper keeps no state besides the engine reference and
 * adds no synchronization or argument checks. Any ordering between calls, such as the lock and
 * unlock pairs, is left entirely to the wrapped engine.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.EAcquisitionStatus;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAutoStopCondition;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.exceptions.HALException;

import java.io.File;
import java.util.List;

/**
 * Access to the capture engine
 * 
 * 
 */
public class CaptureAcquisitionEngineWrapper implements IAcquisitionEngine {

    /**
     * IAcquisitionEngine
     */
    private final IAcquisitionEngine engine;

    /**
     * Constructor
     */
    public CaptureAcquisitionEngineWrapper(IAcquisitionEngine engine) {
        // No null check is made here. A null engine is only noticed on the first forwarded call,
        // where the resulting NullPointerException is caught and surfaces as a HALException.
        this.engine = engine;
    }

    /**
     * Wraps a Throwable inside a HALException
     */
    private HALException wrapException(Throwable t) {
        // An existing HALException is returned as is, so failures already of that type are not
        // nested a second time. For example, a HALException thrown by engine.stop() reaches the
        // caller unchanged, while an IllegalStateException becomes the cause of a new
        // HALException.
        if (t instanceof HALException) {
            return (HALException) t;

        } else {
            return new HALException(t);
        }
    }

    @Override
    public boolean doOneTrigger() {
        try {
            return engine.doOneTrigger();

        } catch (Throwable exc) {
            // Rethrowing from a method with no throws clause compiles only because HALException is
            // unchecked, so callers are not forced to catch it. The same pattern repeats in every
            // method below.
            throw wrapException(exc);
        }
    }

    @Override
    public void resetAllCoders() {
        try {
            engine.resetAllCoders();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }


    @Override
    public boolean resetCoder(int coderId) {
        try {
            // Coder operations pass coderId and value straight through with no range or sign
            // checks. What the boolean results mean is defined by the wrapped engine.
            return engine.resetCoder(coderId);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public boolean incrementCoderValue(int coderId, int value) {
        try {
            return engine.incrementCoderValue(coderId, value);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public boolean decrementCoderValue(int coderId, int value) {
        try {
            return engine.decrementCoderValue(coderId, value);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public int[] getCoderValues(int[] coderIds) {
        try {
            // The array returned by the engine is handed back without copying. Likewise, the
            // values array given to setCoderValues is passed by reference.
            return engine.getCoderValues(coderIds);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void setCoderValues(int[] values) {
        try {
            engine.setCoderValues(values);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public int getCoderValue(int coderId) {
        try {
            return engine.getCoderValue(coderId);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void setCoderValue(int coderId, int value) {
        try {
            engine.setCoderValue(coderId, value);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void start(EAcquisitionMode mode) {
        try {
            // The lifecycle calls start, pause, resume and stop add no state tracking here.
            // isStarted and isPaused therefore report the wrapped engine's answer rather than a
            // cached flag.
            engine.start(mode);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public boolean isStarted() {
        try {
            return engine.isStarted();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void enableExternalAcquisitionEvents(boolean enable) {
        try {
            engine.enableExternalAcquisitionEvents(enable);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public EAcquisitionEvent getExternalAcquisitionEvent() {
        try {
            // Events enabled through enableExternalAcquisitionEvents and read here are both
            // handled by the engine; the wrapper does not buffer them.
            return engine.getExternalAcquisitionEvent();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public EAcquisitionMode getCurrentMode() {
        try {
            return engine.getCurrentMode();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public void pause() {
        try {
            engine.pause();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public boolean isPaused() {
        try {
            return engine.isPaused();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void resume() {
        try {
            engine.resume();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void stop() {
        try {
            engine.stop();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public boolean acquisitionFileExists() {
        try {
            return engine.acquisitionFileExists();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void saveAcquisitionFile(File file) {
        try {
            // The File is forwarded as given, without checking that it exists or can be written.
            // Any failure inside the engine becomes a HALException.
            engine.saveAcquisitionFile(file);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void deleteAcquisitionFile() {
        try {
            engine.deleteAcquisitionFile();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public EAcquisitionStatus checkAcquisitionStatus() {
        try {
            return engine.checkAcquisitionStatus();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public IFrame lockVisualizationData() {
        try {
            // Lock and unlock are forwarded independently and nothing is recorded here. If this
            // call or a later one throws, the wrapper releases nothing on the caller's behalf.
            return engine.lockVisualizationData();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void unlockVisualizationData() {
        try {
            engine.unlockVisualizationData();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public IFrameInfo getVisualizationLockedFrameInfo() {
        try {
            return engine.getVisualizationLockedFrameInfo();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public IFrameExtractor getVisualizationLockedFrameExtractor() {
        try {
            return engine.getVisualizationLockedFrameExtractor();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public int getVisualizationLockedFrameId() {
        try {
            return engine.getVisualizationLockedFrameId();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public int getLosslessFrameAvailableCountMax() {
        try {
            return engine.getLosslessFrameAvailableCountMax();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public int getLosslessFrameAvailableCount() {
        try {
            return engine.getLosslessFrameAvailableCount();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public IFrame lockLosslessFrame() {
        try {
            // The lossless accessors that follow (locked id, info, extractor, mark to recording)
            // each call the engine afresh. The wrapper holds no reference to the frame returned
            // here.
            return engine.lockLosslessFrame();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public int getLosslessLockedFrameId() {
        try {
            return engine.getLosslessLockedFrameId();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public IFrameInfo getLosslessLockedFrameInfo() {
        try {
            return engine.getLosslessLockedFrameInfo();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public IFrameExtractor getLosslessLockedFrameExtractor() {
        try {
            return engine.getLosslessLockedFrameExtractor();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void markLosslessLockedFrameIdToRecording() {
        try {
            engine.markLosslessLockedFrameIdToRecording();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void removeFramesFromRecording(List<Integer> frameIds) {
        try {
            // The frameIds list is passed by reference. An empty or null list is handled, or
            // rejected, only by the engine.
            engine.removeFramesFromRecording(frameIds);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void unlockLosslessFrame() {
        try {
            engine.unlockLosslessFrame();

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public void exportAllBuffers(File destinationDir) {
        try {
            // destinationDir is forwarded without any existence or permission check.
            engine.exportAllBuffers(destinationDir);

        } catch (Throwable exc) {
            throw wrapException(exc);
        }
    }

    @Override
    public int getHardwareTimestamp() {
        try {
            // The int timestamp is returned exactly as the engine produced it, with no unit
            // conversion.
            return engine.getHardwareTimestamp();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public boolean hasDataReady() {
        try {
            return engine.hasDataReady();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public boolean isRecordStoppedAutomatically() {
        try {
            return engine.isRecordStoppedAutomatically();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public void configureAutoStopCondition(IAutoStopCondition condition) {
        try {
            // The condition is forwarded without a null check. clearAutoStopCondition and
            // isRecordStoppedAutomatically below likewise query or change only the engine's own
            // setting.
            engine.configureAutoStopCondition(condition);

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public void clearAutoStopCondition() {
        try {
            engine.clearAutoStopCondition();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public int getFrameToBeRecordedCount() {
        try {
            return engine.getFrameToBeRecordedCount();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public int getLosslessFrameProcessedCount() {
        try {
            return engine.getLosslessFrameProcessedCount();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public int getLosslessFrameUnProcessedCount() {
        try {
            return engine.getLosslessFrameUnProcessedCount();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public void logFramePoolStats() {
        try {
            engine.logFramePoolStats();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public void setFifoMaxFrameCount(int maxFrameCount) {
        try {
            // maxFrameCount is not validated here, so zero or negative values reach the engine as
            // they are. resetFifoMaxFrameCount below takes no argument, and its effect is whatever
            // the engine does.
            engine.setFifoMaxFrameCount(maxFrameCount);

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

    @Override
    public void resetFifoMaxFrameCount() {
        try {
            engine.resetFifoMaxFrameCount();

        } catch (Throwable t) {
            throw wrapException(t);
        }
    }

}
