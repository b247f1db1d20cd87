/*
 * Stand-in for the device's HCM client (outside code): the HCM system of a platform.
 */
package fr.hcm.client;

import fr.hcm.client.services.debug.IHCMDebug;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

public interface IHCMSystem extends IHCMDebug {

	void setPowerSaveMode(EnumPowerSaveMode mode);
}
