package unnamed;

// Base class for controller-driven background tasks that run on their own thread.
class BaseTask implements Runnable
{
	protected final AppController controller;
	private TaskListener listener;

	public BaseTask(AppController controller)
	{
		this.controller = controller;
	}

	public final void run()
	{
		try
		{
			if (listener != null)
				listener.onStart();

			// onFinish only follows a normal return; an Exception from onStart, doWork or onFinish
			// goes to onError. Errors propagate.
			doWork();

			if (listener != null)
				listener.onFinish();
		}
		catch (Exception e)
		{
			if (listener != null)
				listener.onError(e);
		}
	}

	protected void doWork()
	{
	}

	public final void setListener(TaskListener listener)
	{
		this.listener = listener;
	}
}
