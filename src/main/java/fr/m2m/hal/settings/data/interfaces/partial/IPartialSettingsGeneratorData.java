/*
 * Partial settings that can be cloned before being applied to full settings.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

public interface IPartialSettingsGeneratorData {

	IPartialSettingsGeneratorData cloneSettings() throws CloneNotSupportedException;
}
