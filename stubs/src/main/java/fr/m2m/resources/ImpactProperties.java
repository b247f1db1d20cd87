/*
 * Stand-in for the application's properties (outside code): java.util.Properties with double
 * values, saved to a file.
 */
package fr.m2m.resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ImpactProperties extends Properties {

	public double getDoubleProperty(String key, double defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : Double.parseDouble(value);
	}

	public void setDoubleProperty(String key, double value) {
		setProperty(key, Double.toString(value));
	}

	public void save(String path) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(path)) {
			store(fos, null);
		}
	}
}
