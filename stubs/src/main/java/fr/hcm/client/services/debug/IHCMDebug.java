/*
 * Stand-in for the device's HCM client (outside code): its debug service.
 */
package fr.hcm.client.services.debug;

public interface IHCMDebug {

	/**
	 * @return the CPU load in percent
	 */
	double getCPULoad();
}
