package unnamed;

// Lets the AppController hand control back to the midlet it wraps.
public interface Lifecycle
{
	/**
	 * Ends the midlet; called from the exit screen.
	 */
	void quit();

	/**
	 * Carries on with the midlet; called from the start screen.
	 */
	void restart();
}
