package fr.m2m.hal.settings.data.interfaces.base;

/**
 * A salvo of the generic settings
 */
public interface ISalvoBase {
}
