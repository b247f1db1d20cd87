/*
 * Firmware tools that give access to the platform tools.
 */
package fr.m2m.hal.fw.tools;

import fr.m2m.hal.platform.IPlatformTools;

public interface IHALFirmwareTools {

	IPlatformTools getPlatformTools();
}
