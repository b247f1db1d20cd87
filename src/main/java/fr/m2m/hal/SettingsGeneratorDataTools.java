/*
 * Static helpers that read salvo and timeslot settings and derive a timeslot count and delay
 * figures from them, plus thin clone wrappers that call cloneSettings on full or partial settings
 * data. The timed clone variants also measure the copy with the shared LogSettings.chrono and
 * print the elapsed milliseconds. The methods keep no state of their own beyond that shared timer,
 * and every clone variant lets CloneNotSupportedException propagate to the caller.
 */
package fr.m2m.hal;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.util.List;
import java.util.Set;

/**
 * Some useful functions
 * 
 */
public class SettingsGeneratorDataTools {

    /**
     * Accumulate Salvoes timeslots count
     * 
     * @return calculates the total number of timeslots
     */
    public static int totalTimeslotCount(IFullSettingsDataGeneric fullGeneratorData) {
        // A null salvo list yields 0, and salvoes that are neither ISalvo nor ISalvoTFM add
        // nothing. An object implementing both types is counted once, through the ISalvo branch.
        // For example, an ISalvo with 4 timeslots and an ISalvoTFM with 3 give 7.
        int retVal = 0;
        if (fullGeneratorData.getSalvoes() != null) {
            for (ISalvoBase salvoBase : fullGeneratorData.getSalvoes()) {
                if (salvoBase instanceof ISalvo) {
                    retVal += ((ISalvo) salvoBase).getTimeslotCount();

                } else if (salvoBase instanceof ISalvoTFM) {
                    retVal += ((ISalvoTFM) salvoBase).getTimeslotCount();
                }
            }
        }
        return retVal;
    }

    /**
     * Return the maximum timeslot emission delay considering all delays into a <i>timeslot</i>
     */
    public static double getDelayEmissionMax(ITimeslot timeslot) {
        // Starting from -Double.MAX_VALUE rather than 0 lets a negative delay be the result. With
        // no active emission channels the loop never runs and -Double.MAX_VALUE is returned.
        // Delays of 2.0, 5.5 and 1.0 return 5.5.
        double delayEmissionChannelMax = -Double.MAX_VALUE;
        for (Integer channelEmission : timeslot.getEmissionActiveChannels()) {
            final double delayEmission_ms = timeslot.getEmissionDelay(channelEmission);
            if (delayEmissionChannelMax < delayEmission_ms) {
                delayEmissionChannelMax = delayEmission_ms;
            }
        }
        return delayEmissionChannelMax;
    }

    /**
     * Combine the reception delays of all timeslots of a salvo
     * 
     * @return max(delay) + min(delay) over all active reception channels
     */
    public static double getDelayReceptionMax(ISalvo salvo) {
        // The maximum starts at 0.0, so it never comes out negative, while the minimum starts at
        // Double.MAX_VALUE. If no timeslot has an active reception channel, the result is 0.0 +
        // Double.MAX_VALUE.
        double delayReceptionMax = 0.0;
        double delayReceptionMin = Double.MAX_VALUE;

        for (Integer timeslotIdx : MathUtil.count(salvo.getTimeslotCount())) {
            final ITimeslot timeslot = salvo.getTimeslot(timeslotIdx);
            for (Integer channelReception : timeslot.getReceptionActiveChannels()) {
                final double delayReception_ms = timeslot.getReceptionDelay(channelReception);

                delayReceptionMax = Math.max(delayReception_ms, delayReceptionMax);
                delayReceptionMin = Math.min(delayReception_ms, delayReceptionMin);
            }
        }
        // Max and min are taken across every active channel of every timeslot and then added.
        // Delays of 3, 7 and 4 in one timeslot and 5 in another give 7 + 3 = 10.
        return delayReceptionMax + delayReceptionMin;
    }

    /**
     * Clone instance of {@link IFullSettingsData}
     * 
     * @throws CloneNotSupportedException
     */
    public static IFullSettingsData clone(IFullSettingsData fullSettingGeneratorData)
            throws CloneNotSupportedException {
        // Delegates entirely, so any CloneNotSupportedException from cloneSettings reaches the
        // caller unchanged.
        return fullSettingGeneratorData.cloneSettings();
    }

    /**
     * Clone instance of {@link IPartialSettingsGeneratorData}
     * 
     * @throws CloneNotSupportedException
     */
    public static IPartialSettingsGeneratorData clone(
            IPartialSettingsGeneratorData partialSettingsGeneratorData)
            throws CloneNotSupportedException {
        return partialSettingsGeneratorData.cloneSettings();
    }

    /**
     * Clone instance of {@link IFullSettingsData}
     * 
     * @throws CloneNotSupportedException
     */
    public static IFullSettingsData cloneWithChrono(IFullSettingsData fullSettingGeneratorData)
            throws CloneNotSupportedException {
        // LogSettings.chrono is a single static timer, so start and stop bracket only the
        // cloneSettings call. If cloneSettings throws, stop and the log line are skipped and the
        // exception propagates.
        LogSettings.chrono.start();
        final IFullSettingsData clone = fullSettingGeneratorData.cloneSettings();
        LogSettings.chrono.stop();
        LogSettings
                .printLn(LogSettings.chrono.getDeltaMsStr("Clone instance of IFullSettingGeneratorData"));
        return clone;
    }

    /**
     * Clone instance of {@link IPartialSettingsGeneratorData}
     * 
     * @throws CloneNotSupportedException
     */
    public static IPartialSettingsGeneratorData cloneWithChrono(
            IPartialSettingsGeneratorData partialSettingsGeneratorData)
            throws CloneNotSupportedException {
        LogSettings.chrono.start();
        // Same timing sequence as the full-settings variant; only the label printed with the
        // elapsed time differs.
        final IPartialSettingsGeneratorData clone = partialSettingsGeneratorData.cloneSettings();
        LogSettings.chrono.stop();
        LogSettings.printLn(LogSettings.chrono
                .getDeltaMsStr("Clone instance of IPartialSettingsGeneratorData"));
        return clone;
    }

}
