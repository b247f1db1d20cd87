package fr.m2m.hal.access;

import fr.m2m.hal.IFrame;

import java.util.List;

/**
 * The frames of a data file
 */
public interface IFrameAccess {

	List<IFrame> getFrames();
}
