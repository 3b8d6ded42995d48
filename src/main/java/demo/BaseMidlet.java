/*
 * A minimal MIDlet that shows one form with an Exit command. startApp builds the form only once
 * and shows the same form on every later start, and choosing Exit goes through destroyApp, which
 * ends the midlet.
 */
package demo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

class BaseMidlet
    extends MIDlet
    implements CommandListener {

  private Form form;
  private Command exitCommand = new Command("Exit", Command.ITEM, 1);


  protected void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }


  protected void pauseApp() {
  }


  protected void startApp() {
    if (form == null) {
      form = new Form("Test App");
      form.append("This is a test app.");
      form.addCommand(exitCommand);
      form.setCommandListener(this);
    }
    Display.getDisplay(this).setCurrent(form);
  }


  /**
   * Only the form's own exit command is handled; any other command is ignored.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == exitCommand)
      destroyApp(false);
  }
}
