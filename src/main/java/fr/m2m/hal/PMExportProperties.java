/*
 * Stores performance-monitoring averages as double properties under fixed keys. Each getter
 * returns 0 when its key is absent.
 */
package fr.m2m.hal;

import fr.m2m.resources.ImpactProperties;

public class PMExportProperties extends ImpactProperties {

	private final String MISSEDDATARATE_KEY = "MISSEDDATARATE";
	private final String CPU_AVG_KEY = "CPU_AVG";
	private final String RINGBUFFER_AVG_KEY = "RINGBUFFER_AVG";

	/**
	 * The run-time and build-images averages have setters only, so this class writes them but
	 * never reads them back.
	 */
	private final String RUNTIME_AVG_KEY = "RUN_AVG";
	private final String BUILDIMAGESTIME_AVG_KEY = "BUILDIMAGES_AVG";

	public double getDataLossRate() {
		return getDoubleProperty(MISSEDDATARATE_KEY, 0);
	}

	public double getCpuLoadAvg() {
		return getDoubleProperty(CPU_AVG_KEY, 0);
	}

	public double getRingBufferLoadAvg() {
		return getDoubleProperty(RINGBUFFER_AVG_KEY, 0);
	}

	public void setDataLossRate(double rate) {
		setDoubleProperty(MISSEDDATARATE_KEY, rate);
	}

	public void setCpuLoadAvg(double load) {
		setDoubleProperty(CPU_AVG_KEY, load);
	}

	public void setRingBufferLoadAvg(double load) {
		setDoubleProperty(RINGBUFFER_AVG_KEY, load);
	}

	public void setRunTimeAvg(double time) {
		setDoubleProperty(RUNTIME_AVG_KEY, time);
	}

	public void setBuildImagesTimeAvg(double time) {
		setDoubleProperty(BUILDIMAGESTIME_AVG_KEY, time);
	}

}
