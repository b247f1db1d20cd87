package fr.m2m.hal;

public enum EAcquisitionMode {
	/** Frames are only visualized */
	LIVE,
	/** Frames also go to the lossless FIFO, from which they are recorded */
	RECORD
}
