package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Coder simulation: what the platform adds to each coder at every trigger
 */
public interface ICoderSimu {

	int getIncrement(int coderId);
}
