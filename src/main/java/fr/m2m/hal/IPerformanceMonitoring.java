package fr.m2m.hal;

import java.io.File;

public interface IPerformanceMonitoring {

	/**
	 * Injects a call-time probe into a method of a class that is not loaded yet
	 */
	void decorateClass(String className, String methodName, Class<?>[] methodParamClasses);

	void commitAllClassDecoration();

	void start();

	void stop();

	void reset();

	PMExportProperties getPmExportPropertiesFile();

	void exportToSdtExchangeFile();

	void exportMissedDataRateToSdtExchangeFile(double missedDataRate);

	void exportToCSV(File csvFile);

	void printStat();
}
