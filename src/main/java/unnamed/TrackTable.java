package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

// ============================================================================
// TrackTable
// Manages the section table
// ============================================================================
public class TrackTable implements TrackStore {
    private int count = 0;
    private int pendingCount = 0;
    private Hashtable entries = new Hashtable(89);

    /**
      Puts an entry into the section map.
     */
    public synchronized void put(int sectionId, Controller factory) {
	// put() replaces an existing entry for the same id, yet count still grows. count tracks
	// insertions, not distinct ids.
	entries.put(new Integer(sectionId), factory);
	count++;
    }

    /**
      Looks up a section in the section map.
     */
    public synchronized Controller get(int sectionId) {
	return (Controller) entries.get(new Integer(sectionId));
    }

    /**
      Flushes pending data in the section map.
     */
    public synchronized boolean  flush() {
	Enumeration e = entries.elements();
	while (e.hasMoreElements()) {
	    Controller entry = (Controller) e.nextElement();
		entry.flushPending();
	}

	// commit() later subtracts this snapshot, so entries added between flush() and commit() stay
	// counted. Example: count 5, flush, two puts (7), commit leaves 2.
	pendingCount = count;
	return (count != 0);
    }

    /**
      Creates a data entry for processing.
     */
    public synchronized PendingEntry createEntry
					    (int sectionId) {
	PendingEntry entry = new PendingEntry();

	// Every value is later cast to Controller in flush() and commit(), so PendingEntry must
	// be one too.
	entries.put(new Integer(sectionId), entry);
	count++;
	return entry;
    }

    /**
      Removes a section entry.
     */
    public synchronized void remove(int sectionId) {
	entries.remove(new Integer(sectionId));
	count++;
    }

    /**
      Commits pending data in the section map.
     */
    public synchronized void commit() {
	Enumeration e = entries.elements();
	while (e.hasMoreElements()) {
	    Controller entry = (Controller) e.nextElement();
	    entry.commitPending();
	}

	count -= pendingCount;
    }
}
