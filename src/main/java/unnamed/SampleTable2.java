/*
 * Box of kind 201 holding flagsB sample entries of six ints each, after a leading version int;
 * built in code, it holds one entry. allocate sizes all seven arrays from flagsB, so flagsB must
 * be set before read or write run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SampleTable2 extends Box2 {

	private int version;
	private int[] offsets;
	private int[] flags;
	private int[] sizes;
	private int[] times;
	private int[] keys;
	private int[] durations;
	private int[] counts;

	public SampleTable2(int version, int offset, int flags, int size, int time, int key, int duration, int count) {
		super(201, 1);
		this.version = version;
		allocate();
		offsets[0] = offset;
		this.flags[0] = flags;
		sizes[0] = size;
		times[0] = time;
		keys[0] = key;
		durations[0] = duration;
		counts[0] = count;
	}

	private final int allocate() {
		int count = super.flagsB;
		offsets = new int[count];
		flags = new int[count];
		sizes = new int[count];
		times = new int[count];
		keys = new int[count];
		durations = new int[count];
		counts = new int[count];
		return count;
	}

	public void read(DataInputStream input) throws IOException {

		version = input.readInt();
		int count = allocate();
		for(int i=0;i<count;i++) {
			offsets[i] = input.readInt();

			// The second int packs flags in the top 8 bits and size in the low 24, e.g. 0x02000010
			// gives flags 2 and size 16.
			int tmp = input.readInt();
			flags[i] = tmp >>> 24;
			sizes[i] = tmp & 0x00FFFFFF;

			times[i] = input.readInt();
			keys[i] = input.readInt();
			durations[i] = input.readInt();
			counts[i] = input.readInt();
		}
		// Skips any body bytes beyond the entries, e.g. a count of 12 words with 1 entry skips 48
		// - 28 = 20 bytes.
		input.skipBytes((4*super.count) - getSize());
	}

	public void write(DataOutputStream output) throws IOException {

		output.writeInt(version);
		int count = super.flagsB;
		for(int i=0;i<count;i++) {
			output.writeInt(offsets[i]);
			output.writeInt((flags[i] << 24) | (sizes[i] & 0x00FFFFFF));
			output.writeInt(times[i]);
			output.writeInt(keys[i]);
			output.writeInt(durations[i]);
			output.writeInt(counts[i]);
		}
	}

	public int getSize() { return 4 + 24*super.flagsB; }
}
