package unnamed;

import javax.microedition.lcdui.Command;

// Task listener that adds a command to the controller once the task finishes and reports errors to it.
final class CommandTask implements TaskListener
{
	private final AppController controller;
	private final Command command;

	public CommandTask(AppController controller, Command command)
	{
		this.controller = controller;
		this.command = command;
	}

	/**
	 * The command appears only after the task succeeds; failures go to showError instead.
	 */
	public final void onFinish()
	{
		controller.addCommand(command);
	}

	public final void onStart()
	{
	}

	public final void onError(Exception exception)
	{
		controller.showError(exception);
	}
}
