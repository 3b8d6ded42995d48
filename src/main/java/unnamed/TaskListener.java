package unnamed;

// Callback interface used by controller-managed background tasks.
interface TaskListener
{
	/**
	 * onStart comes first, then onFinish, or onError if anything throws.
	 */
	void onStart();
	void onFinish();
	void onError(Exception exception);
}
