/*
 * Runs the plain form midlet behind AppController screens. The first start and any non-forced
 * destroy show a controller screen instead of the form. The controller calls back through
 * Lifecycle: quit becomes a forced destroy that ends the midlet, and restart shows the base form.
 */
package demo;

import javax.microedition.lcdui.Display;

import unnamed.AppController;
import unnamed.Lifecycle;

public class Test
    extends BaseMidlet
    implements Lifecycle {
  private boolean firstStart = true;


  public final void quit() {
    super.destroyApp(true);
  }


  public final void restart() {
    super.startApp();
  }


  protected void startApp() {
    // firstStart is cleared after the start screen is shown, so every later platform start goes
    // straight to the base form.
    if (this.firstStart) {
      AppController controller = new AppController(this);
      controller.setLifecycle(this);
      controller.showStartScreen();
      Display.getDisplay(this).setCurrent(controller);
      this.firstStart = false;
    }
    else {
      super.startApp();
    }
  }


  protected void destroyApp(boolean unconditional) {
    // A non-forced destroy keeps the midlet running and shows the exit screen; only the forced
    // call from quit ends it.
    if (!unconditional) {
      AppController controller = new AppController(this);
      controller.setLifecycle(this);
      controller.showExitScreen();
      Display.getDisplay(this).setCurrent(controller);
    }
    else {
      this.notifyDestroyed();
    }
  }
}
