/*
 * Handles a link item's command. It records the controller's ID under a key chosen by the link
 * type, then either hands the URL to the device through platformRequest or clears the form and
 * loads the URL inside the application.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

// Opens a link: hands it to the platform (calls and external links) or loads it in the form.
public final class LinkCommandListener implements ItemCommandListener
{
    private final String url;
    private final String confirmUrl;
    private final AppController controller;

    public LinkCommandListener(AppController controller, String url, String confirmUrl)
    {
        this.controller = controller;
        
        this.url = url;
        this.confirmUrl = confirmUrl;
    }

    public final void commandAction(Command command, Item item)
    {
        boolean call = url.startsWith("tel:");

        if (call)
            Prefs.putValue("CallID", controller.getID());
        else
            Prefs.putValue("BrowseID", controller.getID());

        // && binds tighter than ||, so tel: links and links with a non-empty confirmUrl both go to
        // the platform.
        if (confirmUrl != null && confirmUrl.length() > 0 || call)
        {
            MIDlet midlet = controller.getMidlet();

            try
            {
                // platformRequest returns true when the MIDlet must exit before the request can be
                // carried out, so the application destroys itself in that case.
                if (midlet.platformRequest(url))
                    midlet.notifyDestroyed();
            }
            catch (ConnectionNotFoundException conn_e)
            {
                controller.showAlert("Warning", new StringBuffer().append("Cannot connect to ").append(url).append(".\n\n").append("Please visit or call the url manually.").toString());
            }
        } 
        else 
        {
            controller.deleteAll();
            controller.append("Please wait.");

            controller.loadUrl(url);
        } 
    }
}
