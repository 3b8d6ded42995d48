/*
 * Loads text pages over HTTP on background threads and rebuilds this form from them. showScreen
 * and loadUrl build a GET task and submitPost a POST task, each started on a new thread. The
 * static request method connects and hands the status, content type, message and body to a
 * DataListener; handleResponse then turns a 200 body into form items and menu commands. The tasks
 * counter, changed only inside the synchronized taskStarted and taskEnded, keeps a loading ticker
 * up while any task runs. The lifecycle must be set before a start or exit command is chosen, and
 * the app id goes into every screen URL.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Ad screen: loads pages from the ad server named by the Ad-Server-URL attribute and shows them.
 * A page is one item a line, its fields split by '|': text, link, form, field, submit and menu.
 */
public class AppController extends Form implements CommandListener
{
	/**
	 * Supplies the Ad-Server-URL attribute and the Display that alerts are shown on.
	 */
	private final MIDlet midlet;
	private String appId;
	private Lifecycle lifecycle;
	/**
	 * The command of the last start or exit screen; showError adds it so the user can still go on
	 * after a failed load.
	 */
	private Command screenCommand;
	/**
	 * Number of tasks now running; read and changed only in the two synchronized methods.
	 */
	private int tasks;

	public AppController(MIDlet midlet)
	{
		super("");
		this.midlet = midlet;
		// The form handles its own commands: the start and exit commands and the menu commands
		// that pages add.
		setCommandListener(this);
	}

	public final void setAppId(String appId)
	{
		this.appId = appId;
	}

	public final void setLifecycle(Lifecycle lifecycle)
	{
		this.lifecycle = lifecycle;
	}

	public final MIDlet getMidlet()
	{
		return midlet;
	}

	public final String getID()
	{
		return appId;
	}

	public final void showStartScreen()
	{
		showScreen("start", "Continue");
	}

	public final void showExitScreen()
	{
		showScreen("exit", "Exit");
	}

	// The page is kept in a store named by its key; its command appears once the page has loaded.
	private void showScreen(String key, String label)
	{
		deleteAll();
		append("Please wait.");
		screenCommand = new MenuCommand(key, Command.SCREEN, 1, null, null, label);

		// Nothing is put between the server attribute and the key, so the attribute must end in a
		// slash; with key "start" and id X the request goes to the attribute followed by
		// "start?appId=X". The key is also passed as the store name, which lets request keep the
		// page and fall back to it offline.
		RemoteLoadTask task = new RemoteLoadTask(this, server() + key + "?appId=" + appId, key);
		task.setListener(new ListenerChain(this, new CommandTask(this, screenCommand)));
		// The connection is made on its own thread, so the event thread never waits on the
		// network.
		new Thread(task).start();
	}

	private String server()
	{
		return midlet.getAppProperty("Ad-Server-URL");
	}

	public final void loadUrl(String url)
	{
		// With a null store name, a linked page is neither kept nor replaced by a kept copy when
		// the network fails.
		RemoteLoadTask task = new RemoteLoadTask(this, url, null);
		task.setListener(new ListenerChain(this, null));
		new Thread(task).start();
	}

	public final void submitPost(String url, String body)
	{
		PostTask task = new PostTask(this, url, body);
		task.setListener(new ListenerChain(this, null));
		new Thread(task).start();
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		// Only MenuCommand carries a key, so any other command is ignored here.
		if (!(command instanceof MenuCommand))
			return;

		MenuCommand menu = (MenuCommand)command;

		// The keys "start" and "exit" hand control back to the lifecycle; any other key is a page
		// command, whose hint replaces the page while server() plus its path loads.
		if ("start".equals(menu.getKey()))
			lifecycle.restart();
		else if ("exit".equals(menu.getKey()))
			lifecycle.quit();
		else
		{
			deleteAll();
			append(menu.getHint());
			loadUrl(server() + menu.getPath());
		}
	}

	public final void showAlert(String title, String text)
	{
		Alert alert = new Alert(title, text, null, AlertType.WARNING);
		// With FOREVER the alert stays until the user dismisses it, and setCurrent then returns to
		// this form.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert, this);
	}

	// The start or exit page could not be had: the screen's command still lets the user go on.
	public final void showError(Exception exception)
	{
		handleError(exception);
		// Unlike handleError, this also restores the screen command the failed screen would have
		// shown.
		addCommand(screenCommand);
	}

	public final void handleError(Exception exception)
	{
		showAlert("Error", "Cannot load the page: " + exception.getMessage());
	}

	public final synchronized void taskStarted()
	{
		// Post-increment sets the ticker only on the 0 to 1 step, and taskEnded clears it only on
		// 1 to 0. Two overlapping loads therefore keep one ticker until both have ended, and each
		// start needs exactly one end.
		if (tasks++ == 0)
			setTicker(new Ticker("Loading..."));
	}

	public final synchronized void taskEnded()
	{
		if (--tasks == 0)
			setTicker(null);
	}

	/**
	 * Appends name=value in form-urlencoded style, with '&' before every pair but the first.
	 * Letters, digits and "-_.*" pass, a space becomes '+', and every other UTF-8 byte becomes
	 * %XX. For example "a b&" gives "a+b%26".
	 */
	public static void appendParam(StringBuffer buffer, String name, String value)
	{
		if (buffer.length() > 0)
			buffer.append('&');

		buffer.append(name).append('=');

		byte[] bytes;

		try
		{
			bytes = value.getBytes("UTF-8");
		}
		catch (IOException e)
		{
			// getBytes throws UnsupportedEncodingException, an IOException, when UTF-8 is missing;
			// the platform encoding is used instead.
			bytes = value.getBytes();
		}

		for (int i = 0; i < bytes.length; i++)
		{
			// Bytes are signed, so the mask maps, say, -61 to 195, which gives "%C3" and keeps b
			// >> 4 within 0..15.
			int b = bytes[i] & 0xff;

			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) >= 0)
				buffer.append((char)b);
			else if (b == ' ')
				buffer.append('+');
			else
				buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
		}
	}

	public static void loadRemote(AppController controller, DataListener listener, String url, String dbName)
	{
		request(controller, listener, url, dbName, null);
	}

	/**
	 * GET, or POST when a body is given. A page that loads with 200 is kept in the dbName store;
	 * when the server can't be reached the kept page is handed on instead.
	 */
	private static void request(AppController controller, DataListener listener, String url, String dbName, String body)
	{
		HttpConnection connection = null;

		try
		{
			connection = (HttpConnection)Connector.open(url);

			// Method and headers can only be set before the output stream opens, and the body must
			// be written before getResponseCode sends the request.
			if (body != null)
			{
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			// Only a 200 answer keeps its body; any other status reaches the listener with an
			// empty stream.
			byte[] data = status == HttpConnection.HTTP_OK ? readAll(connection.openInputStream()) : new byte[0];

			// Only a 200 page with a store name is kept, together with its url, status, type,
			// message and app id.
			if (status == HttpConnection.HTTP_OK && dbName != null)
				new RecordStoreWriter(dbName, url, String.valueOf(status), connection.getType(), connection.getResponseMessage(), controller.getID(), data).start();

			// The listener runs on this thread before the connection is closed.
			listener.onData(status, connection.getType(), connection.getResponseMessage(), new ByteArrayInputStream(data));
		}
		catch (IOException e)
		{
			// On a network failure a kept page is handed on if one can be read; otherwise the
			// error goes up unchecked as a RuntimeException.
			if (dbName == null || !handOnKept(listener, dbName))
				throw new RuntimeException(e.toString());
		}
		finally
		{
			try
			{
				// Errors on close are dropped so they cannot hide the result already delivered.
				if (connection != null)
					connection.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	// Records as RecordStoreWriter writes them: url, status, content type, message, app id, body.
	private static boolean handOnKept(DataListener listener, String dbName)
	{
		RecordStore store = null;

		try
		{
			// Passing false means a missing store throws, and the catch below turns that into
			// false.
			store = RecordStore.openRecordStore(dbName, false);

			// Fewer than six records means no complete page has been kept.
			if (store.getNumRecords() < 6)
				return false;

			// The status is parsed from text; a record that is not a number lands in the catch and
			// yields false.
			listener.onData(Integer.parseInt(new String(store.getRecord(2))), new String(store.getRecord(3)), new String(store.getRecord(4)), new ByteArrayInputStream(store.getRecord(6)));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			closeStore(store);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];

		// Reads in 512-byte chunks until read returns -1, or 0, and closes the stream itself.
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);

		in.close();
		return out.toByteArray();
	}

	public final void handleResponse(int status, String contentType, String message, InputStream data)
	{
		// On a non-200 status the current page stays as it was.
		if (status != HttpConnection.HTTP_OK)
		{
			showAlert("Error", "The server answered " + status + " " + message);
			return;
		}

		String page;

		try
		{
			page = new String(readAll(data), "UTF-8");
		}
		catch (IOException e)
		{
			handleError(e);
			return;
		}

		// The form is cleared only after the body has been decoded, so a decoding error leaves the
		// old page in place.
		deleteAll();
		FormSubmitCommand form = null;

		// Each pass takes the text up to the next '\n', or to the end; a trailing newline adds no
		// empty line, since start then equals the length. For example "text|Hi\nsubmit|Go" gives
		// two lines.
		for (int start = 0, end; start < page.length(); start = end + 1)
		{
			end = page.indexOf('\n', start);

			if (end < 0)
				end = page.length();

			// Trimming drops a '\r' from CRLF lines; a blank line splits to one empty field and
			// matches no kind.
			String[] fields = split(page.substring(start, end).trim());

			// Each kind reads fixed field positions, so a line shorter than its kind needs throws.
			// A link takes label and target plus an optional fourth field, and a menu line needs
			// five fields.
			if (fields[0].equals("text"))
				append(fields[1]);
			else if (fields[0].equals("link"))
				append(commandItem(fields[1], Item.HYPERLINK, new LinkCommandListener(this, fields[2], fields.length > 3 ? fields[3] : "")));
			else if (fields[0].equals("form"))
				form = new FormSubmitCommand(this, fields[1], fields[2]);
			else if (fields[0].equals("field"))
			{
				FormField field = new FormField(fields[1], fields[2]);
				append(field);
				form.addElement(field);
			}
			else if (fields[0].equals("submit"))
				append(commandItem(fields[1], Item.BUTTON, form));
			else if (fields[0].equals("menu"))
				addCommand(new MenuCommand(fields[1], Command.SCREEN, 1, fields[3], fields[4], fields[2]));
		}
	}

	private static StringItem commandItem(String label, int appearance, ItemCommandListener listener)
	{
		StringItem item = new StringItem(null, label, appearance);
		// A default command named after the item makes selecting it call the given listener.
		item.setDefaultCommand(new Command(label, Command.ITEM, 1));
		item.setItemCommandListener(listener);
		return item;
	}

	// Splits a page line at '|', keeping empty fields.
	private static String[] split(String line)
	{
		Vector fields = new Vector();
		int start = 0;

		// "a||b|" splits to "a", "", "b" and "": each '|' ends a field, and the tail after the
		// last one is added below.
		for (int end; (end = line.indexOf('|', start)) >= 0; start = end + 1)
			fields.addElement(line.substring(start, end));

		fields.addElement(line.substring(start));
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}

	public static void closeStore(RecordStore store)
	{
		try
		{
			// Takes null, so it can be called in a finally before the store was opened; close
			// errors are dropped.
			if (store != null)
				store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	// Sends a form by POST; the answer page is shown like any other.
	private static final class PostTask extends BaseTask implements DataListener
	{
		private final String url;
		private final String body;

		PostTask(AppController controller, String url, String body)
		{
			super(controller);
			this.url = url;
			this.body = body;
		}

		protected final void doWork()
		{
			// A null store name means answers to forms are never kept.
			request(controller, this, url, null, body);
		}

		public final void onData(int status, String contentType, String message, InputStream data)
		{
			// Runs on the task's thread, as request hands the answer to this listener.
			controller.handleResponse(status, contentType, message, data);
		}
	}
}
