/*
 * Tells the owning AppController when a task starts or ends, then passes the event on to the
 * wrapped listener. If there is no wrapped listener, an error goes to the owner's handleError
 * instead.
 */
package unnamed;

final class ListenerChain
  implements TaskListener
{
  private final AppController owner;
  private final TaskListener next;
  public ListenerChain(AppController owner, TaskListener next)
  {
    this.owner = owner;
    this.next = next;
  }
  public final void onFinish() {
    this.owner.taskEnded();
    if (this.next != null)
      this.next.onFinish();
  }
  public final void onError(Exception exception) {
    this.owner.taskEnded();
    if (this.next != null)
      this.next.onError(exception);
    else
      this.owner.handleError(exception);
  }
  public final void onStart() {
    this.owner.taskStarted();
    if (this.next != null)
      this.next.onStart();
  }
}
