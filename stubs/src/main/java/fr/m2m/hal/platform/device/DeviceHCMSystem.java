/*
 * Plain stand-in for the device (the host): its HCM system, which keeps the power save mode set on
 * it and reports the CPU load of this JVM.
 */
package fr.m2m.hal.platform.device;

import com.sun.management.OperatingSystemMXBean;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

import java.lang.management.ManagementFactory;

public class DeviceHCMSystem implements IHCMSystem {

	private EnumPowerSaveMode powerSaveMode;

	@Override
	public void setPowerSaveMode(EnumPowerSaveMode mode) {
		powerSaveMode = mode;
	}

	public EnumPowerSaveMode getPowerSaveMode() {
		return powerSaveMode;
	}

	@Override
	public double getCPULoad() {
		return ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuLoad() * 100;
	}
}
