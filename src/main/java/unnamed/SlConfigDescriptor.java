/*
 * Reads and writes a bit-packed descriptor in this order: a 31-bit header of fixed-width fields
 * and six counts; three presence flags, each followed by its optional field; six lists of 4-bit
 * values whose lengths come from the header, with lists A, B, C and F putting a flag bit before
 * each value; and finally a byte-aligned 8-bit trailer count. parse and write walk the fields in
 * the same order, and computeSize returns the matching size in bits.
 */
package unnamed;

public class SlConfigDescriptor {
	public int objectTypeId;
	public int streamType;

	public int streamId;
	private int countA;
	private int countB;
	private int countC;
	private int countD;
	private int countE;
	private int countF;

	private boolean hasTimeResolution;
	private int timeResolution;
	private boolean hasPadding;
	private int paddingBits;
	private boolean hasExtra;
	private int extraBits;
	private boolean extraFlag;

	private boolean[] flagsA;
	private byte[] valuesA;
	private boolean[] flagsB;
	private byte[] valuesB;
	private boolean[] flagsC;
	private byte[] valuesC;
	private byte[] valuesD;
	private byte[] valuesE;
	private boolean[] flagsF;
	private byte[] valuesF;

	private int trailerCount;

	/**
	 * With empty arrays and zero counts, write emits only the header, the three false flags and a
	 * zero trailer count.
	 */
	public SlConfigDescriptor() {
		flagsA = new boolean[0];
		valuesA = new byte[0];
		flagsB = new boolean[0];
		valuesB = new byte[0];
		flagsC = new boolean[0];
		valuesC = new byte[0];
		valuesD = new byte[0];
		valuesE = new byte[0];
		flagsF = new boolean[0];
		valuesF = new byte[0];
	}

	public SlConfigDescriptor(BitStream bs) {
		parse(bs);
	}

	public void parse(BitStream bs) {
		objectTypeId = bs.readBits(4);
		streamType = bs.readBits(2);
		streamId = bs.readBits(4);
		countA = bs.readBits(4);
		countB = bs.readBits(4);
		countC = bs.readBits(4);
		countD = bs.readBits(2);
		countE = bs.readBits(3);
		// The count widths cap the lists at 15 entries for A, B, C and F, 3 for D and 7 for E.
		countF = bs.readBits(4);

		// The arrays are sized from the counts read just above, so the loops below stay within
		// their bounds.
		flagsA = new boolean[countA];
		valuesA = new byte[countA];
		flagsB = new boolean[countB];
		valuesB = new byte[countB];
		flagsC = new boolean[countC];
		valuesC = new byte[countC];
		valuesD = new byte[countD];
		valuesE = new byte[countE];
		flagsF = new boolean[countF];
		valuesF = new byte[countF];

		hasTimeResolution = bs.readBoolean();
		if (hasTimeResolution) {
			timeResolution = bs.readBits(4);
		}
		hasPadding = bs.readBoolean();
		if (hasPadding) {
			paddingBits = bs.readBits(4);
		}
		hasExtra = bs.readBoolean();
		if (hasExtra) {
			extraBits = bs.readBits(2);
			extraFlag = bs.readBoolean();
		}

		for (int i = 0; i < countA; i++) {
			flagsA[i] = bs.readBoolean();
			valuesA[i] = (byte)bs.readBits(4);
		}
		for (int i = 0; i < countB; i++) {
			flagsB[i] = bs.readBoolean();
			valuesB[i] = (byte)bs.readBits(4);
		}
		for (int i = 0; i < countC; i++) {
			flagsC[i] = bs.readBoolean();
			valuesC[i] = (byte)bs.readBits(4);
		}
		for (int i = 0; i < countD; i++) {
			valuesD[i] = (byte)bs.readBits(4);
		}
		for (int i = 0; i < countE; i++) {
			valuesE[i] = (byte)bs.readBits(4);
		}
		for (int i = 0; i < countF; i++) {
			flagsF[i] = bs.readBoolean();
			valuesF[i] = (byte)bs.readBits(4);
		}

		// computeSize rounds up to a whole byte at this same point, before the 8-bit trailer
		// count.
		bs.resetBits();

		trailerCount = bs.readBits(8);

		// The trailer bytes are read and discarded; only their number is kept.
		for (int i = 0; i < trailerCount; i++) {
			bs.readBits(8);
		}
	}

	/**
	 * Mirrors parse field for field, and each array must hold at least as many entries as its
	 * count.
	 */
	public void write(BitStream bs) {
		bs.writeBitsValue(this.objectTypeId, 4);
		bs.writeBitsValue(this.streamType, 2);
		bs.writeBitsValue(this.streamId, 4);
		bs.writeBitsValue(this.countA, 4);
		bs.writeBitsValue(this.countB, 4);
		bs.writeBitsValue(this.countC, 4);
		bs.writeBitsValue(this.countD, 2);
		bs.writeBitsValue(this.countE, 3);
		bs.writeBitsValue(this.countF, 4);
		bs.writeBoolean(this.hasTimeResolution);
		if (hasTimeResolution) {
			bs.writeBitsValue(this.timeResolution, 4);
		}
		bs.writeBoolean(this.hasPadding);
		if (hasPadding) {
			bs.writeBitsValue(this.paddingBits, 4);
		}
		bs.writeBoolean(this.hasExtra);
		if (hasExtra) {
			bs.writeBitsValue(this.extraBits, 2);
			bs.writeBoolean(this.extraFlag);
		}
		for (int i = 0; i < countA; i++) {
			bs.writeBoolean(this.flagsA[i]);
			bs.writeBitsValue(valuesA[i], 4);
		}
		for (int i = 0; i < countB; i++) {
			bs.writeBoolean(this.flagsB[i]);
			bs.writeBitsValue(valuesB[i], 4);
		}
		for (int i = 0; i < countC; i++) {
			bs.writeBoolean(this.flagsC[i]);
			bs.writeBitsValue(valuesC[i], 4);
		}
		for (int i = 0; i < countD; i++) {
			bs.writeBitsValue(valuesD[i], 4);
		}
		for (int i = 0; i < countE; i++) {
			bs.writeBitsValue(valuesE[i], 4);
		}
		for (int i = 0; i < countF; i++) {
			bs.writeBoolean(this.flagsF[i]);
			bs.writeBitsValue(valuesF[i], 4);
		}

		bs.resetBits();
		// The trailer count is always written as 0, so trailer bytes that parse skipped are not
		// written back.
		bs.writeBitsValue(0, 8);
	}

	public int computeSize() {
		/// 34bits
		int nBits = 34;
		// The base 34 bits are the 31 header bits plus the three presence flags. Each flag that is
		// set adds its field's width: 4, 4 and 3 bits.
		if (this.hasTimeResolution) {
			nBits += 4;
		}
		if (this.hasPadding) {
			nBits += 4;
		}
		if (this.hasExtra) {
			nBits += 3;
		}
		// Flagged lists take 5 bits per entry, and lists D and E take 4.
		nBits += 5 * (countA + countB + countC + this.countF);
		nBits += 4 * (countD + countE);

		// round up to a byte boundary, then add the trailer byte
		nBits += 7;
		nBits &= ~7;

		// Example: with no optional fields and only countA at 1, the total is 34 + 5 = 39 bits,
		// rounded up to 40, plus 8 for 48 bits.
		int trailerBits = nBits + 8;
		return trailerBits;
	}

	/**
	 * Returns the entry counts of lists A to D plus the number of true flags in A to C; lists E
	 * and F count nowhere. Example: countA 2 with one flag set and countD 1 gives 2 + 1 + 1 = 4.
	 */
	public int countSetFlags() {
		int count = 0;

		count += this.countA;
		for (int i = 0; i < countA; i++) {
			if (this.flagsA[i]) {
				count++;
			}
		}
		count += this.countB;
		for (int i = 0; i < countB; i++) {
			if (this.flagsB[i]) {
				count++;
			}
		}
		count += this.countC;
		for (int i = 0; i < countC; i++) {
			if (this.flagsC[i]) {
				count++;
			}
		}
		count += this.countD;

		return count;
	}
}
