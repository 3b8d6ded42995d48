package unnamed;

/**
 * Notifies the owner of every start and end before passing the event on. With no next listener,
 * errors go to owner.handleError instead of being dropped.
 */
final class ListenerChain
  implements TaskListener
{
  private final AppController owner;
  private final TaskListener next;
  public ListenerChain(AppController paramidlet, TaskListener paramTaskListener)
  {
    this.owner = paramidlet;
    this.next = paramTaskListener;
  }
  public final void onFinish() {
    this.owner.taskEnded();
    if (this.next != null)
      this.next.onFinish();
  }
  public final void onError(Exception paramException) {
    this.owner.taskEnded();
    if (this.next != null)
      this.next.onError(paramException);
    else
      this.owner.handleError(paramException);
  }
  public final void onStart() {
    this.owner.taskStarted();
    if (this.next != null)
      this.next.onStart();
  }
}
