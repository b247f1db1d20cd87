/*
 * Stand-in for the application's version tools (outside code): a version id parsed from a text
 * such as "2.1.0".
 */
package fr.cea.impact.util;

public class VersionTools {

	public static class VersionId {

		private final int major;

		public VersionId(String text) {
			this.major = Integer.parseInt(text.trim().split("\\.")[0]);
		}

		public int getMajor() {
			return major;
		}
	}
}
