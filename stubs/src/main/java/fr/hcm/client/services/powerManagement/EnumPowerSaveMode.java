/*
 * Stand-in for the device's HCM client (outside code): its power save modes.
 */
package fr.hcm.client.services.powerManagement;

public enum EnumPowerSaveMode {
	/** Everything powered */
	PSM_None,
	/** Ultrasound part powered off */
	PSM_NoUS
}
