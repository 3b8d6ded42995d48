package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Wraps the game so that the AppController screen is shown when it starts and when it exits.
 */
public class WRAPPER
    extends Protector
    implements Lifecycle {
  private boolean started;
  /**
   * checked is static and true while the AppController screen is up; startApp and pauseApp leave
   * the game alone until quit() or restart() clears it.
   */
  private static boolean checked;
  private Displayable previous;


  /**
   * Shows the AppController exit screen for a wrapped midlet; any other midlet is ended.
   */
  public static void launchChecked(MIDlet midlet) {
    if (midlet instanceof WRAPPER) {
      checked = true;
      AppController controller = new AppController(midlet);
      Display.getDisplay(midlet).setCurrent(controller);
      controller.setAppId("YOUR_APP_ID");
      controller.setLifecycle( (WRAPPER) midlet);
      controller.showExitScreen();
    }
    else {
      midlet.notifyDestroyed();
    }
  }


  public final void quit() {
    checked = false;
    this.notifyDestroyed();
  }


  public void startApp() {
    if (started) {
      if (!checked) {
        if (previous != null) {
          Display.getDisplay(this).setCurrent(previous);
        }
        try {
          super.startApp();
        }
        catch (Exception e) {}
      }
    }
    else {
      checked = true;
      this.started = true;
      // Kept so that restart() can return to whatever was shown before the start screen.
      previous = Display.getDisplay(this).getCurrent(); // save previous displayable
      AppController appc = new AppController(this);
      Display.getDisplay(this).setCurrent(appc);
      appc.setAppId("YOUR_APP_ID");
      appc.setLifecycle(this);
      appc.showStartScreen();
    }
  }


  public void pauseApp() {
    if (!checked) {
      super.pauseApp();
    }
  }


  public final void restart() {
    // Clearing checked first lets startApp resume the game rather than show the start screen
    // again.
    checked = false;
    try {
      startApp();
    }
    catch (Exception e) {
      throw new Error(e.getMessage());
    }
  }
}
