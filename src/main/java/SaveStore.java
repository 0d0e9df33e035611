import javax.microedition.rms.RecordStore;

/**
 * 存档记录
 * <p> One record in the phone's record store of the given name holds the saved progress.
 */
public final class SaveStore {
	private RecordStore store;

	public SaveStore(String name) {
		try {
			// With true the store is created when absent. If opening fails, store stays null;
			// every method below then catches the NullPointerException and falls back: isEmpty is
			// true, read gives null, write and close do nothing.
			store = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** True when nothing has been saved yet. */
	public final boolean isEmpty() {
		try {
			return store.getNumRecords() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}


	/** Returns the saved record, or null when it cannot be read. */
	public final byte[] read() {
		try {
			// Reads the first record the enumeration yields. write adds only while the store is
			// empty, so it never creates a second record.
			return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/** Replaces the saved record with data, adding it on the first save. */
	public final void write(byte[] data) {
		try {
			if (store.getNumRecords() == 0) {
				// The first save adds the record; later saves overwrite it in place.
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public final void close() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
