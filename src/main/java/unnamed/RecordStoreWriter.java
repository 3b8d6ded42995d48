package unnamed;

import javax.microedition.rms.RecordStore;

// Helper thread used to write persistent data into a RecordStore.
final class RecordStoreWriter extends Thread
{
    private Exception error;
    private byte[] payload;

    private final String storeName;
    private final String url;
    private final String value2;
    private final String value3;
    private final String value4;
    private final String value5;
  
    public RecordStoreWriter(String storeName, String url, String value2, String value3, String value4, String value5, byte[] payload)
    {
        this.storeName = storeName;
        this.url = url;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.payload = payload;
    }

    public final void run()
    {
        RecordStore recordstore = null;

        try
        {
            // Creates the store if missing. Records 1 to 6 are written in fixed order; a failure
            // leaves earlier ones written.
            recordstore = RecordStore.openRecordStore(storeName, true);
            Thread.yield();

            Prefs.writeString(recordstore, 1, url);
            Prefs.writeString(recordstore, 2, value2);
            Prefs.writeString(recordstore, 3, value3);
            Prefs.writeString(recordstore, 4, value4);
            Prefs.writeString(recordstore, 5, value5);
            Thread.yield();

            Prefs.writeBytes(recordstore, 6, payload);
            // Drops the reference so the written payload can be collected.
            payload = null;
        }
        catch (Exception e)
        {
            // Kept for getError, which is only meaningful once this thread has finished.
            error = e;
        }
        finally
        {
            // Runs even when opening failed, in which case closeStore receives null.
            AppController.closeStore(recordstore);
        }
    }

    public final Exception getError()
    {
        return error;
    }
}
