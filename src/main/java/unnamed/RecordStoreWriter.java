/*
 * Runs on its own thread to save one response into a record store. Five strings go to records 1 to
 * 5 through Prefs.writeString and the payload bytes go to record 6. Any exception is stored rather
 * than thrown, so the thread that started the writer reads getError once the writer has ended.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

// Helper thread used to write persistent data into a RecordStore.
final class RecordStoreWriter extends Thread
{
    private Exception error;
    private byte[] payload;

    private final String storeName;
    private final String url;
    private final String status;
    private final String contentType;
    private final String message;
    private final String appId;
  
    public RecordStoreWriter(String storeName, String url, String status, String contentType, String message, String appId, byte[] payload)
    {
        this.storeName = storeName;
        this.url = url;
        this.status = status;
        this.contentType = contentType;
        this.message = message;
        this.appId = appId;
        this.payload = payload;
    }

    public final void run()
    {
        RecordStore recordstore = null;

        try
        {
            recordstore = RecordStore.openRecordStore(storeName, true);
            // Yields between stages so other threads get a turn during the store work.
            Thread.yield();

            Prefs.writeString(recordstore, 1, url);
            Prefs.writeString(recordstore, 2, status);
            Prefs.writeString(recordstore, 3, contentType);
            Prefs.writeString(recordstore, 4, message);
            Prefs.writeString(recordstore, 5, appId);
            Thread.yield();

            Prefs.writeBytes(recordstore, 6, payload);
            // Drops the reference so the payload array can be collected once it has been written.
            payload = null;
        }
        catch (Exception e)
        {
            error = e;
        }
        finally
        {
            // Runs even when opening failed, in which case recordstore is still null.
            AppController.closeStore(recordstore);
        }
    }

    public final Exception getError()
    {
        return error;
    }
}
