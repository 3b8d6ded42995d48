package unnamed;

import java.io.InputStream;

// Fetches a remote resource in a background thread and forwards the response data to the controller.
final class RemoteLoadTask extends BaseTask implements DataListener
{
  private final String url;
  private final String dbName;

  public RemoteLoadTask(AppController controller, String url, String dbName)
  {
    super(controller);

    this.url = url;
    this.dbName = dbName;
  }

  protected final void doWork()
  {
    // Runs on the task's thread; this task is passed as the DataListener, so the response comes
    // back through onData.
    AppController.loadRemote(controller, this, url, dbName);
  }

  public final void onData(int status, String contentType, String message, InputStream data)
  {
    controller.handleResponse(status, contentType, message, data);
  }
}
