package fr.m2m.hal;

public enum EAcquisitionStatus {
	OK,
	/** The lossless FIFO overflowed */
	DATA_LOSS
}
