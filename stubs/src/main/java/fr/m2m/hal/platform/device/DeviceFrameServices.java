/*
 * Plain stand-in for the device (the host): its data files and their review. A data file holds
 * the frame count, then for each frame its id, coder values and data.
 */
package fr.m2m.hal.platform.device;

import fr.m2m.hal.IFrame;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IMergeInput;
import fr.m2m.hal.IMergeResult;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.IFrameAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DeviceFrameServices implements IPlatformFrameServices {

	@Override
	public IFrameAccess openDataFile(File file, IGeneralPlatformProperties properties) throws IOException {
		List<IFrame> frames = new ArrayList<>(read(file));
		return () -> frames;
	}

	@Override
	public IMergeResult mergeDataFiles(File file, Iterable<IMergeInput> inputFilesAndPropertiesExtractionGain,
			IGeneralPlatformProperties properties) throws IOException {
		List<DeviceFrame> merged = new ArrayList<>();
		for (IMergeInput input : inputFilesAndPropertiesExtractionGain) {
			for (DeviceFrame frame : read(input.getFile()))
				merged.add(frame.withGain(input.getExtractionGain()));
		}
		write(file, merged);
		return merged::size;
	}

	/**
	 * Writes "name_gainN.ext" beside the file for each gain N
	 */
	@Override
	public boolean generateNewDataFiles(File file, Set<Integer> newExtractionGains,
			IGeneralPlatformProperties properties) throws IOException {
		List<DeviceFrame> frames = read(file);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		for (int gain : newExtractionGains) {
			String gainName = dot < 0 ? name + "_gain" + gain
					: name.substring(0, dot) + "_gain" + gain + name.substring(dot);
			write(file.toPath().resolveSibling(gainName).toFile(),
					frames.stream().map(frame -> frame.withGain(gain)).toList());
		}
		return !newExtractionGains.isEmpty();
	}

	static void write(File file, Collection<DeviceFrame> frames) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(frames.size());
			for (DeviceFrame frame : frames) {
				out.writeInt(frame.getId());
				writeInts(out, frame.getCoderValues());
				writeInts(out, frame.getData());
			}
		}
	}

	static List<DeviceFrame> read(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			int count = in.readInt();
			List<DeviceFrame> frames = new ArrayList<>(count);
			for (int i = 0; i < count; i++)
				frames.add(new DeviceFrame(in.readInt(), readInts(in), readInts(in)));
			return frames;
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		out.writeInt(values.length);
		for (int value : values)
			out.writeInt(value);
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readInt();
		return values;
	}
}
