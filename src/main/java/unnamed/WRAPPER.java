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
   * controllerShown is static and true while the AppController screen is up; startApp and
   * pauseApp leave the game alone until quit() or restart() clears it.
   */
  private static boolean controllerShown;
  private Displayable previous;


  /**
   * Shows the AppController exit screen for a wrapped midlet; any other midlet is ended.
   */
  public static void launchChecked(MIDlet midlet) {
    if (midlet instanceof WRAPPER) {
      controllerShown = true;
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
    controllerShown = false;
    this.notifyDestroyed();
  }


  public void startApp() {
    if (started) {
      if (!controllerShown) {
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
      controllerShown = true;
      this.started = true;
      // Kept so that restart() can return to whatever was shown before the start screen.
      previous = Display.getDisplay(this).getCurrent(); // save previous displayable
      AppController controller = new AppController(this);
      Display.getDisplay(this).setCurrent(controller);
      controller.setAppId("YOUR_APP_ID");
      controller.setLifecycle(this);
      controller.showStartScreen();
    }
  }


  public void pauseApp() {
    if (!controllerShown) {
      super.pauseApp();
    }
  }


  public final void restart() {
    // Clearing controllerShown first lets startApp resume the game rather than show the start
    // screen again.
    controllerShown = false;
    try {
      startApp();
    }
    catch (Exception e) {
      throw new Error(e.getMessage());
    }
  }
}
