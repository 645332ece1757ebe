package unnamed;

/**
 * Base of the sample table boxes: a growable table of int rows, columns ints wide. Each box reads
 * and writes its own wire form.
 */
public abstract class IntTableBox extends VersionFlags {
	private final int columns;

	public int count;

	public int[] values;

	protected IntTableBox(String type, int columns) throws Mp4Exception {
		init(null, type, null);
		this.columns = columns;
		values = new int[16 * columns];
	}

	/**
	 * Replaces the rows with a copy of entries (columns ints a row; null for none).
	 */
	public void setValues(int[] entries, int version) {
		set(version, flags);
		count = 0;
		values = new int[16 * columns];
		for (int i = 0; entries != null && i + columns <= entries.length; i += columns) {
			int row = addRow();
			System.arraycopy(entries, i, values, row * columns, columns);
		}
	}

	public void setValue(int value, int version) {
		setValues(new int[] { value }, version);
	}

	public int get(int row, int column) {
		return values[row * columns + column];
	}

	public void put(int row, int column, int value) {
		values[row * columns + column] = value;
	}

	protected int addRow() {
		while (values.length < (count + 1) * columns) {
			values = TimeConverter.resize(values);
		}
		return count++;
	}

	public int add(int value) {
		int row = addRow();
		put(row, 0, value);
		return row;
	}
}
