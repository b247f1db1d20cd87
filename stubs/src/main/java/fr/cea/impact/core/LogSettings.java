/*
 * Stand-in for the application's logging settings (outside code): prints to the standard output
 * and times with one shared chrono.
 */
package fr.cea.impact.core;

import java.util.Locale;

public class LogSettings {

	public static final Chrono chrono = new Chrono();

	public static void printLn(String text) {
		System.out.println(text);
	}

	public static class Chrono {

		private long startNs;
		private long stopNs;

		public void start() {
			startNs = System.nanoTime();
		}

		public void stop() {
			stopNs = System.nanoTime();
		}

		/**
		 * @return the label with the milliseconds measured between start and stop
		 */
		public String getDeltaMsStr(String label) {
			return String.format(Locale.ENGLISH, "%s: %.3f ms", label, (stopNs - startNs) / 1_000_000.0);
		}
	}
}
