/*
 * Runs the wrapper MIDlet and the demo against an ad server started as a separate Java process on
 * a free local port. Each test gets a copy of the JAD whose Ad-Server-URL points at that port.
 * Helpers read the current Form's items and commands and trigger them as the device would: item
 * commands go straight to the item's listener, and screen commands go through the display. Record
 * stores are wiped before each test, so any kept page comes from that test alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;
import static unnamed.Emulator.get;
import static unnamed.Emulator.screen;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The ad wrapper and the demo, started from the JAD with the stand-in ad server on a local port. */
public class WrapperIT {

  private Process server;
  private int port;
  private String jad;

  @Before
  public void startServer() throws Exception {
    Emulator.wipe();
    // Binding port 0 gets a free port from the system; the socket is closed so the server can take
    // it.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // One JAD per port keeps runs that overlap from overwriting each other's server address.
    jad = "target/test-" + port + ".jad";
    String text = new String(Files.readAllBytes(Paths.get(Emulator.JAD)), "UTF-8");
    Files.write(Paths.get(jad), text.replaceAll("Ad-Server-URL: \\S+", "Ad-Server-URL: http://localhost:" + port + "/").getBytes("UTF-8"));
    // The server is run from its source file, with its output in a log named after the port.
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", String.valueOf(port))
        .redirectErrorStream(true).redirectOutput(new File("target/adserver-" + port + ".log")).start();
    // Waits up to 30 seconds until the server accepts a connection.
    await("the ad server", () -> {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return true;
      } catch (java.io.IOException e) {
        return false;
      }
    }, 30000);
  }

  @After
  public void stopServer() throws Exception {
    server.destroy();
    // Waiting for the end frees the port; a test also calls this to take the server offline.
    server.waitFor();
  }

  private static Form page() {
    return (Form) Emulator.current();
  }

  private static String text() {
    StringBuilder all = new StringBuilder();
    Form form = page();
    for (int i = 0; i < form.size(); i++) {
      Item item = form.get(i);
      // StringItems are matched by their text and other items, such as text fields, by their
      // label.
      all.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('\n');
    }
    return all.toString();
  }

  private static void awaitText(String words) throws Exception {
    try {
      // Matches only while the wrapper form is current, so an alert on top fails the wait.
      await(words, () -> screen().equals("AppController") && text().contains(words), 15000);
    } catch (AssertionError e) {
      // On a timeout, the message shows the page text seen at the end.
      throw new AssertionError(e.getMessage() + " in\n" + (screen().equals("AppController") ? text() : ""));
    }
  }

  private static Item item(String label) {
    Form form = page();
    for (int i = 0; i < form.size(); i++) {
      Item item = form.get(i);
      if (label.equals(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel())) {
        return item;
      }
    }
    throw new AssertionError("no item " + label + " in\n" + text());
  }

  /** Selects a link or button: its item command goes to the listener the page gave it. */
  private static void activate(String label) throws Exception {
    Item item = item(label);
    ((ItemCommandListener) get(item, "commandListener")).commandAction((Command) get(item, "defaultCommand"), item);
  }

  private static Command command(String label) throws Exception {
    // getCommands is not public on the emulator's Displayable, so it is reached by reflection.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    for (Object c : (Vector<?>) commands.invoke(Emulator.current())) {
      if (((Command) c).getLabel().equals(label)) {
        return (Command) c;
      }
    }
    return null;
  }

  private static void choose(String label) throws Exception {
    // Page commands appear only after the page loads, so this waits for them first.
    await("command " + label, () -> command(label) != null, 15000);
    Emulator.display().commandAction(command(label), Emulator.current());
  }

  private static String alert() throws Exception {
    await("an alert", () -> screen().equals("Alert"), 15000);
    return ((Alert) Emulator.current()).getString();
  }

  private static String midletName() {
    return MIDletBridge.getCurrentMIDlet().getClass().getName();
  }

  @Test
  public void startScreenLoadsThenContinueStartsTheGame() throws Exception {
    Emulator.start(jad, null);
    assertEquals("unnamed.WRAPPER", midletName());
    // The first MIDlet in the JAD shows the wait text at once, before the page arrives.
    assertEquals("Please wait.", text().trim());
    awaitText("Welcome, app YOUR_APP_ID!");
    choose("Continue");
    // The logo may already have given way to the menu.
    await("the title", () -> screen().equals("SplashCanvas") || screen().equals("ListCanvas"), 5000);
    await("the menu", () -> screen().equals("ListCanvas"), 15000);
  }

  @Test
  public void exitScreenShowsOnLeavingAndItsExitEndsTheMidlet() throws Exception {
    Emulator.start(jad, null);
    choose("Continue");
    await("the menu", () -> screen().equals("ListCanvas"), 15000);
    // Leaving the game from its menu brings up the exit screen.
    Emulator.press(Emulator.RIGHT_SOFT);
    awaitText("Goodbye, app YOUR_APP_ID.");
    choose("Exit");
    await("the end", () -> !midletName().equals("unnamed.WRAPPER"), 5000);
  }

  @Test
  public void linksLoadInPlaceOrGoToThePhone() throws Exception {
    Emulator.start(jad, null);
    awaitText("Send");
    // "More offers" loads its page into the same form.
    activate("More offers");
    awaitText("Today's offers for app YOUR_APP_ID");
    Emulator.start(jad, null);
    awaitText("Send");
    activate("Call us");
    // Each phone link leaves the app id as record 1 of its own store, which the test opens itself.
    RecordStore calls = RecordStore.openRecordStore("CallID", false);
    assertEquals("YOUR_APP_ID", new String(calls.getRecord(1)));
    calls.closeRecordStore();
    activate("Visit the shop");
    RecordStore browse = RecordStore.openRecordStore("BrowseID", false);
    assertEquals("YOUR_APP_ID", new String(browse.getRecord(1)));
    browse.closeRecordStore();
  }

  @Test
  public void formsSendTheirFieldsByGetAndPost() throws Exception {
    Emulator.start(jad, null);
    awaitText("Send");
    ((TextField) item("Your name")).setString("Ann Lee & co");
    activate("Send");
    awaitText("Received by GET:\nname = Ann Lee & co");
    Emulator.start(jad, null);
    choose("Continue");
    await("the menu", () -> screen().equals("ListCanvas"), 15000);
    Emulator.press(Emulator.RIGHT_SOFT);
    awaitText("Goodbye");
    ((TextField) item("Your e-mail")).setString("ann@example.org");
    activate("Send");
    // The unfilled comment field is still sent, with an empty value.
    awaitText("Received by POST:\nemail = ann@example.org\ncomment =\n");
  }

  @Test
  public void pageCommandShowsItsHintAndLoadsItsPage() throws Exception {
    Emulator.start(jad, null);
    awaitText("Welcome");
    choose("News");
    // The hint is shown at once, before the page has loaded.
    assertEquals("Loading the news...", text().trim());
    awaitText("No news for app YOUR_APP_ID.");
  }

  @Test
  public void errorsShowAnAlertAndTheStartScreenStillGoesOn() throws Exception {
    Emulator.start(jad, null);
    awaitText("Send");
    activate("Broken link");
    // A 404 from a link shows an alert with the status.
    assertTrue(alert().contains("404"));
    stopServer();
    // Stopping the server and wiping the stores leaves no server and no kept page, so the start
    // screen fails.
    Emulator.wipe();
    Emulator.start(jad, null);
    assertTrue(alert().startsWith("Cannot load the page"));
    Emulator.display().commandAction(Alert.DISMISS_COMMAND, Emulator.current());
    await("the start screen", () -> screen().equals("AppController"), 10000);
    // After the alert is dismissed, the start screen has its Continue command back.
    assertNotNull(command("Continue"));
  }

  @Test
  public void startPageIsKeptForOfflineUse() throws Exception {
    Emulator.start(jad, null);
    awaitText("Welcome, app YOUR_APP_ID!");
    // The pause gives the page time to be written before the next start.
    Thread.sleep(1000);
    Emulator.start(jad, null);
    awaitText("Welcome, app YOUR_APP_ID!");
    Thread.sleep(1000);
    stopServer();
    // Offline, the kept start page is shown instead of an alert.
    Emulator.start(jad, null);
    awaitText("Welcome, app YOUR_APP_ID!");
    assertNotEquals("Alert", screen());
  }

  @Test
  public void demoShowsStartTestAppThenExitScreen() throws Exception {
    Emulator.start(jad, "demo.Test");
    // The demo is started by name with the JAD's attributes; it shows "null" in place of the app
    // id.
    awaitText("Welcome, app null!");
    choose("Continue");
    await("Test App", () -> page().getTitle() != null && page().getTitle().equals("Test App"), 5000);
    choose("Exit");
    awaitText("Goodbye, app null.");
    choose("Exit");
    await("the end", () -> !midletName().equals("demo.Test"), 5000);
  }
}
