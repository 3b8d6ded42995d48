/*
 * Plays the Protector MIDlet in the emulator through its own keys and checks the game by reading
 * its fields through reflection. Before each test the record stores are wiped and the game is
 * started up to its main menu. The tests drive the tank by holding keys until position fields
 * reach a value, and set positions, score or clock directly to reach a case quickly. Each then
 * checks the counters the game keeps, such as score, lives, bombs and enemies.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.DOWN;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.UP;
import static unnamed.Emulator.await;
import static unnamed.Emulator.get;
import static unnamed.Emulator.press;
import static unnamed.Emulator.screen;
import static unnamed.Emulator.set;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game MIDlet, unnamed.Protector, started from the JAD and played with the device's keys. */
public class GameIT {

  @Before
  public void startOnNewPhone() throws Exception {
    // Wiping first means no saved game, score or sound setting from an earlier test can change
    // what the menus show.
    Emulator.wipe();
    startGame();
  }

  private static void startGame() throws Exception {
    Emulator.start(Emulator.JAD, "unnamed.Protector");
    // Allows 15 seconds for the logo to give way to the menu.
    awaitMenu("MENU");
  }

  /** Exits from the menu; the MIDlet ends on the emulator's event thread. */
  private static void exitGame() throws Exception {
    press(RIGHT_SOFT);
    // The exit is done once the current MIDlet is no longer a Protector.
    await("the exit", () -> !"unnamed.Protector".equals(Emulator.midlet().getClass().getName()), 5000);
  }

  private static void awaitMenu(String title) throws Exception {
    // The same ListCanvas class shows every menu, so the title must match as well.
    await(title, () -> screen().equals("ListCanvas") && title.equals(get(Emulator.current(), "title")), 15000);
  }

  private static List<String> rows() throws Exception {
    Object menu = Emulator.current();
    Object[] items = (Object[]) get(menu, "items");
    List<String> rows = new ArrayList<>();
    // Only the first itemCount entries of items are read.
    for (int i = 0; i < (Integer) get(menu, "itemCount"); i++) {
      rows.add((String) get(items[i], "text"));
    }
    return rows;
  }

  /**
   * Assumes the selection starts on row 0: each DOWN moves it one row, and LEFT_SOFT selects.
   */
  private static void choose(int row) throws Exception {
    for (int i = 0; i < row; i++) {
      press(DOWN);
    }
    press(LEFT_SOFT);
  }

  private static Object state() throws Exception {
    return get(Emulator.midlet(), "gameState");
  }

  private static int number(String field) throws Exception {
    return (Integer) get(state(), field);
  }

  private static boolean flag(String field) throws Exception {
    return (Boolean) get(state(), field);
  }

  private static void newGame() throws Exception {
    choose(0);
    Emulator.awaitScreen("GameScreen", 5000);
  }

  /** Holds an arrow key until the player's tank reaches the given cell on that axis. */
  private static void drive(int key, String axis, int to) throws Exception {
    // The key is only pressed here, so it stays held while the tank moves; the finally releases it
    // even on a timeout, so no held key carries into later steps.
    Emulator.display().keyPressed(key);
    try {
      await(axis + " " + to, () -> (Integer) get(state(), "player." + axis) == to, 10000);
    } finally {
      Emulator.display().keyReleased(key);
    }
  }

  /** Keeps pressing a key until it has done its work; the end animations lock the keys a while. */
  private static void pressUntil(int key, String what, java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
    // Each poll presses the key and then checks, and press sleeps 200 ms, so a key locked by an
    // animation is simply pressed again.
    await(what, () -> {
      press(key);
      return done.call();
    }, millis);
  }

  /** A new game with the tank in row 9 facing right: its shots fly along the open row 10. */
  private static void newGameInFiringRow() throws Exception {
    // Reaching x 4 last leaves the tank in row 9 facing right.
    newGame();
    drive(RIGHT, "x", 3);
    drive(DOWN, "y", 9);
    drive(RIGHT, "x", 4);
  }

  @Test
  public void titleShowsLogoThenMenu() throws Exception {
    // Checks the logo screen right after a fresh start, before the menu replaces it.
    Emulator.start(Emulator.JAD, "unnamed.Protector");
    assertEquals("SplashCanvas", screen());
    awaitMenu("MENU");
    assertEquals(Arrays.asList("NEW GAME", "LEVELS", "INFO", "SOUND"), rows());
    assertEquals("SELECT", ((javax.microedition.lcdui.Command) get(Emulator.current(), "leftCommand")).getLabel());
    assertEquals("EXIT", ((javax.microedition.lcdui.Command) get(Emulator.current(), "rightCommand")).getLabel());
  }

  @Test
  public void newGameStartsLevelOne() throws Exception {
    newGame();
    assertEquals(1, number("board.level"));
    assertEquals(3, number("lives"));
    // Bombs left are the limit minus those used: 5 at the start.
    assertEquals(5, number("bombLimit") - number("bombsUsed"));
    assertEquals(2, number("enemyCount"));
    assertEquals(0, number("score"));
    int clock = number("timeTicks");
    // The clock is read a little after the game starts, so it has already counted down from at
    // most 560.
    assertTrue(clock > 500 && clock <= 560);
  }

  @Test
  public void levelsStartsTheChosenLevel() throws Exception {
    choose(1);
    awaitMenu("LEVELS");
    assertEquals(7, rows().size());
    // From row 0, UP wraps to the last of the seven rows, 6, and DOWN wraps back to 0.
    press(UP);
    assertEquals(6, get(Emulator.current(), "selectedIndex"));
    press(DOWN);
    press(RIGHT_SOFT);
    awaitMenu("MENU");
    choose(1);
    awaitMenu("LEVELS");
    // Row 3 of the levels list starts level 4.
    choose(3);
    Emulator.awaitScreen("GameScreen", 5000);
    assertEquals(4, number("board.level"));
    // Level 4 starts with three enemies where level 1 has two.
    assertEquals(3, number("enemyCount"));
    assertEquals(3, number("lives"));
    assertEquals(0, number("score"));
  }

  @Test
  public void infoShowsHighScoreAndScrollsHelp() throws Exception {
    choose(2);
    awaitMenu("INFO");
    assertEquals(Arrays.asList("HIGH SCORE", "HELP", "ABOUT US", "DISCLAIMER"), rows());
    choose(0);
    Emulator.awaitScreen("TextCanvas", 5000);
    String[] lines = (String[]) get(Emulator.current(), "lines");
    // The score lines are joined and trimmed; on a wiped phone the high score is "0".
    assertEquals("0", String.join("", Arrays.copyOf(lines, (Integer) get(Emulator.current(), "lineCount"))).trim());
    press(RIGHT_SOFT);
    awaitMenu("INFO");
    choose(1);
    Emulator.awaitScreen("TextCanvas", 5000);
    assertEquals("Help", get(Emulator.current(), "title"));
    // Two steps down and one up leave the help scrolled by one line.
    press(DOWN);
    press(DOWN);
    press(UP);
    assertEquals(1, get(Emulator.current(), "scrollOffset"));
    press(RIGHT_SOFT);
    awaitMenu("INFO");
    press(RIGHT_SOFT);
    awaitMenu("MENU");
  }

  @Test
  public void soundChoiceIsKeptAcrossRuns() throws Exception {
    // Sound is on by default; choosing row 1 of SOUND turns it off.
    assertTrue(flag("soundOn"));
    choose(3);
    awaitMenu("SOUND");
    assertEquals(0, get(Emulator.current(), "selectedIndex"));
    choose(1);
    awaitMenu("MENU");
    assertFalse(flag("soundOn"));
    // Only the @Before wipes the stores, so after exit and restart the SOUND menu opens on row 1
    // when the choice was saved.
    exitGame();
    startGame();
    choose(3);
    awaitMenu("SOUND");
    assertEquals(1, get(Emulator.current(), "selectedIndex"));
  }

  @Test
  public void tankMovesShootsAndThrowsBombsWhileEnemiesMove() throws Exception {
    newGame();
    // held against the bricks above, the tank slides towards the open side and goes on up
    set(get(state(), "player"), "x", 7);
    set(get(state(), "player"), "y", 7);
    Emulator.display().keyPressed(UP);
    await("the tank past the bricks", () -> number("player.y") == 6, 3000);
    Emulator.display().keyReleased(UP);
    // The tank has moved one column left to x 6 to get past the bricks.
    assertEquals(6, number("player.x"));
    set(get(state(), "player"), "x", 0);
    set(get(state(), "player"), "y", 6);
    // The first enemy's cell and the clock are noted before the moves that follow.
    Object enemy = ((Object[]) get(state(), "units"))[0];
    int enemyX = (Integer) get(enemy, "tileX");
    int enemyY = (Integer) get(enemy, "tileY");
    int clock = number("timeTicks");
    drive(RIGHT, "x", 3);
    press(FIRE);
    // One shot is in flight right after FIRE.
    assertEquals(1, number("bulletCount"));
    Thread.sleep(700);
    // Key code 51 is the '3' key, which throws a bomb here.
    press(51);
    assertEquals(1, number("bombsUsed"));
    // Waits up to 10 seconds for the noted enemy to leave its cell, then checks that the clock has
    // run down.
    await("an enemy move", () -> (Integer) get(enemy, "tileX") != enemyX || (Integer) get(enemy, "tileY") != enemyY, 10000);
    assertTrue(number("timeTicks") < clock);
    // an enemy steps left even while the player stands next to another enemy
    press(RIGHT_SOFT);
    awaitMenu("MENU");
    // The units are placed while the game is paused, so only the step called below moves them.
    Object[] units = (Object[]) get(state(), "units");
    set(units[0], "tileX", 10);
    set(units[0], "tileY", 9);
    set(units[1], "tileX", 15);
    set(units[1], "tileY", 3);
    set(get(state(), "player"), "x", 12);
    set(get(state(), "player"), "y", 5);
    // Calls the private step method directly on the enemy at (15, 3); it must move to x 14.
    java.lang.reflect.Method step = units[1].getClass().getDeclaredMethod("turnAndStep", int.class);
    step.setAccessible(true);
    step.invoke(units[1], 1);
    assertEquals(14, get(units[1], "tileX"));
  }

  @Test
  public void killsScoreAndEveryThirdReplacementIsStrong() throws Exception {
    newGameInFiringRow();
    for (int kills = 1; kills <= 3; kills++) {
      Object[] units = (Object[]) get(state(), "units");
      // The last unit is moved into the tank's path each round; 100 points a kill gives 100, 200
      // and 300.
      Object target = units[number("enemyCount") - 1];
      set(target, "tileX", 10);
      set(target, "tileY", 9);
      int score = 100 * kills;
      pressUntil(FIRE, "kill " + kills, () -> number("score") >= score, 20000);
      // Each kill is replaced, so the count stays at two.
      assertEquals(2, number("enemyCount"));
    }
    assertEquals(300, number("score"));
    // After three kills, one strong tank has come in as the last unit, with variant 1.
    assertEquals(1, number("strongTankCount"));
    Object[] units = (Object[]) get(state(), "units");
    assertEquals(1, get(units[number("enemyCount") - 1], "variant"));
    // a shot fired away from an enemy behind the tank leaves it alone
    set(units[0], "tileX", 1);
    set(units[0], "tileY", 9);
    set(units[1], "tileX", 15);
    set(units[1], "tileY", 3);
    // Fires until a shot is out; a score above 300 would also stop the wait, and the assert below
    // catches it.
    pressUntil(FIRE, "a shot", () -> number("bulletCount") > 0 || number("score") > 300, 5000);
    Thread.sleep(300);
    assertEquals(300, number("score"));
  }

  @Test
  public void bonusAtFiveHundredGivesTwoBombs() throws Exception {
    newGame();
    set(state(), "score", 500);
    await("the bonus", () -> flag("bonusVisible"), 5000);
    assertEquals(1, number("bonusType"));
    // a shot flying down a column left of the bonus passes it by
    set(state(), "bonusX", 10);
    set(state(), "bonusY", 15);
    set(get(state(), "player"), "x", 3);
    set(get(state(), "player"), "y", 0);
    set(get(state(), "player"), "direction", 4);
    // Fires until a shot is out, or until the bonus is gone, which the assert below would catch.
    pressUntil(FIRE, "a shot", () -> number("bulletCount") > 0 || !flag("bonusVisible"), 5000);
    await("the shot to leave", () -> number("bulletCount") == 0, 10000);
    assertTrue(flag("bonusVisible"));
    set(get(state(), "player"), "x", number("bonusX"));
    set(get(state(), "player"), "y", number("bonusY"));
    // Moving the tank onto the bonus cell picks it up, raising the bomb limit from 5 to 7.
    await("the pick-up", () -> !flag("bonusVisible"), 5000);
    assertEquals(7, number("bombLimit"));
  }

  @Test
  public void bunkerTakesTenShotsAndCompletesTheLevel() throws Exception {
    newGameInFiringRow();
    // Keeps firing along the row for up to 60 seconds until the level counts as complete.
    pressUntil(FIRE, "level complete", () -> flag("levelComplete"), 60000);
    assertTrue(number("steelHits") >= 9);
    assertTrue(number("score") >= 500);
    int lives = number("lives");
    set(get(state(), "player"), "direction", 1);
    pressUntil(LEFT_SOFT, "level 2", () -> number("board.level") == 2, 20000);
    // The next level gives one extra life.
    assertEquals(lives + 1, number("lives"));
    assertEquals(3, number("player.direction"));
    assertFalse(flag("levelComplete"));
  }

  @Test
  public void clockAtZeroEndsInGameOver() throws Exception {
    newGame();
    set(state(), "timeTicks", 3);
    await("game over", () -> flag("gameOver"), 5000);
    // The keys stay locked during the game-over animation, so LEFT_SOFT is pressed until the menu
    // returns.
    pressUntil(LEFT_SOFT, "the menu", () -> screen().equals("ListCanvas"), 20000);
    awaitMenu("MENU");
    assertEquals("NEW GAME", rows().get(0));
  }

  @Test
  public void lastBunkerFinishesTheGame() throws Exception {
    choose(1);
    awaitMenu("LEVELS");
    // Row 6 of the levels list starts the last level.
    choose(6);
    Emulator.awaitScreen("GameScreen", 5000);
    byte[][] cells = (byte[][]) get(state(), "board.cells");
    // Setting this board cell to 0 is enough for the game to count as finished rather than over.
    cells[10][19] = 0;
    await("game finished", () -> flag("gameFinished"), 5000);
    assertFalse(flag("gameOver"));
    // The finish screen keeps adding fireworks until at least 20 have been drawn.
    await("the fireworks", () -> (Integer) get(Emulator.current(), "fireworkCount") >= 20, 30000);
  }

  @Test
  public void pauseAndResumeContinueTheSameGame() throws Exception {
    newGame();
    drive(RIGHT, "x", 3);
    press(RIGHT_SOFT);
    awaitMenu("MENU");
    // While a game is paused, the first menu row reads RESUME, and choosing it keeps the tank
    // where it was.
    assertEquals("RESUME", rows().get(0));
    int clock = number("timeTicks");
    choose(0);
    Emulator.awaitScreen("GameScreen", 5000);
    assertEquals(3, number("player.x"));
    await("the clock", () -> number("timeTicks") < clock, 5000);
    // A pause from the platform returns to the menu just as the soft key does.
    MIDletBridge.getMIDletAccess().pauseApp();
    awaitMenu("MENU");
    assertEquals("RESUME", rows().get(0));
  }

  @Test
  public void exitSavesTheGameAndTheNextStartRestoresIt() throws Exception {
    newGame();
    drive(RIGHT, "x", 3);
    set(state(), "score", 300);
    press(RIGHT_SOFT);
    awaitMenu("MENU");
    exitGame();
    startGame();
    assertEquals("RESUME", rows().get(0));
    // After exit and restart, the best score holds the 300 set before leaving.
    assertEquals(300, number("bestScore"));
    assertEquals(239, number("completeBannerY"));
    choose(0);
    Emulator.awaitScreen("GameScreen", 5000);
    // The resumed game keeps the tank's column and the score.
    assertEquals(3, number("player.x"));
    assertEquals(300, number("score"));
  }
}
