package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built MIDlet suite in MicroEmulator, headless on the 240x320 device, and drives it
 * with key presses as a user would. Record stores are files under the test's own home folder.
 */
final class Emulator {

  static final String JAD = "target/protector.jad";
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  /** Forgets every record store, as on a new phone. */
  static void wipe() throws Exception {
    Path home = new File(System.getProperty("user.home"), ".microemulator").toPath();
    if (Files.exists(home)) {
      Files.walk(home).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }
  }

  /** Starts the JAD's first MIDlet, or the named one with the JAD's attributes. */
  static void start(String jad, String midlet) {
    List<String> args = new ArrayList<>(Arrays.asList("--device", "org/microemu/device/large/device.xml", "--rms", "file"));
    if (midlet == null) {
      args.add(jad);
    } else {
      args.addAll(Arrays.asList("--appclasspath", "target/protector.jar", midlet, "--propertiesjad", jad));
    }
    Headless.main(args.toArray(new String[0]));
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    return display().getCurrent();
  }

  static String screen() {
    Displayable d = current();
    return d == null ? "none" : d.getClass().getSimpleName();
  }

  static void press(int key) throws InterruptedException {
    display().keyPressed(key);
    display().keyReleased(key);
    Thread.sleep(200);
  }

  /** Holds a key down for the given time, as the game moves the tank while a key is held. */
  static void hold(int key, long millis) throws InterruptedException {
    display().keyPressed(key);
    Thread.sleep(millis);
    display().keyReleased(key);
  }

  static void await(String what, Callable<Boolean> condition, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ")");
      }
      Thread.sleep(50);
    }
  }

  static void awaitScreen(String name, long millis) throws Exception {
    await(name, () -> screen().equals(name), millis);
  }

  /** Reads a field of the MIDlet's own objects, which live in the emulator's class loader. */
  static Object get(Object owner, String path) throws Exception {
    Object value = owner;
    for (String name : path.split("\\.")) {
      value = field(value.getClass(), name).get(value);
    }
    return value;
  }

  static void set(Object owner, String name, Object value) throws Exception {
    field(owner.getClass(), name).set(owner, value);
  }

  private static Field field(Class<?> type, String name) throws NoSuchFieldException {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  static Object midlet() {
    return MIDletBridge.getCurrentMIDlet();
  }
}
