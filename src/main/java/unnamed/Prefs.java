package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Record store helpers: numbered records and single values kept under a key.
final class Prefs
{
	/**
	 * Null is written as an empty record.
	 */
	public static void writeString(RecordStore store, int record, String value) throws RecordStoreException
	{
		writeBytes(store, record, value == null ? new byte[0] : value.getBytes());
	}

	/**
	 * Sets record n, or adds a record while the store holds fewer than n.
	 */
	public static void writeBytes(RecordStore store, int record, byte[] data) throws RecordStoreException
	{
		if (store.getNumRecords() >= record)
			store.setRecord(record, data, 0, data.length);
		else
			store.addRecord(data, 0, data.length);
	}

	/**
	 * Keeps the value as record 1 of a store named by the key; failures are ignored.
	 */
	public static void putValue(String key, String value)
	{
		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore(key, true);
			writeString(store, 1, value);
		}
		catch (Exception e)
		{
		}
		finally
		{
			AppController.closeStore(store);
		}
	}
}
