/*
 * Collects the name and value of each FormField held in this vector into one parameter string when
 * the item command fires. It then replaces the controller's form with a waiting message and sends
 * the string as a POST body, or appends it as a query to the target URL.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

// Collects the form fields, builds the payload, and performs the GET or POST request.
public final class FormSubmitCommand extends Vector implements ItemCommandListener
{
  private final AppController controller;
  private final String method;
  private final String targetUrl;

  public FormSubmitCommand(AppController controller, String method, String targetUrl)
  {
    this.controller = controller;

    this.method = method;
    this.targetUrl = targetUrl;
  }

  public final void commandAction(Command command, Item item)
  {
    StringBuffer buffer = new StringBuffer();

    for (int i = 0; i < this.size(); i++)
    {
      Object obj;

      // Elements that are not FormField instances are skipped, so other objects can share the
      // vector without affecting the payload.
      if ((obj = this.elementAt(i)) instanceof FormField)
      {
        FormField field = (FormField)obj;
        AppController.appendParam(buffer, field.getName(), field.getValue());
      }
    }

    controller.deleteAll();
    controller.append("Please wait.");

    // Only a method equal to post, ignoring case, posts. A null or any other method loads
    // targetUrl + "?" + params.
    if (method != null && method.toLowerCase().equals("post"))
      controller.submitPost(targetUrl, buffer.toString());
    else
      controller.loadUrl(new StringBuffer().append(targetUrl).append("?").append(buffer.toString()).toString());
  }
}
