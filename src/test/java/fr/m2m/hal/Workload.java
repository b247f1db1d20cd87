package fr.m2m.hal;

/**
 * Decorated by PerformanceMonitoringTest before it is loaded
 */
public class Workload {

	public static void sleep(int ms) throws InterruptedException {
		Thread.sleep(ms);
	}
}
