/*
 * The game's MIDlet and screen router. It owns the shared images, one reused ListCanvas menu, a
 * text screen, a splash canvas and the game canvas, and it moves between them by numeric screen
 * ids. A child id is its parent id times ten plus the chosen row (main menu 1, LEVELS 12, level
 * rows 120 to 126), so commandAction multiplies by ten on select and divides by ten on back.
 * buildScreen refills the menu, showScreen changes the display and records screenId, and
 * destroyApp saves GameState before it hands off to WRAPPER.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Protector
    extends MIDlet
    implements CommandListener {
  private Display display;
  private GameScreen gameCanvas;
  private SplashCanvas titleScreen;
  private GameState gameState;
  private Player player = null;
  /**
   * ListCanvas reads backImage, fontSheet and softKeySheet directly when it paints.
   */
  Image backImage;
  /**
   * Id of the screen last recorded by showScreen; commandAction works out the next id from it.
   */
  private int screenId;
  private boolean paused = false;
  boolean ready = false;
  /**
   * Scratch x cursor written by ListCanvas.paint while it draws glyphs.
   */
  short textX = 0;
  Image fontSheet = null;
  Image softKeySheet = null;
  /**
   * 1 on the main menu, 12 on LEVELS and 0 otherwise; ListCanvas uses it to choose a softkey frame
   * and to draw the level cells.
   */
  byte menuType = 0;
  /**
   * One ListCanvas instance serves the main, levels, info and sound menus.
   */
  private ListCanvas menu;
  private Command okCommand = new Command("OK", Command.OK, 2);
  private Command backCommand = new Command("Back", Command.CANCEL, 1);
  private Command exitCommand = new Command("EXIT", Command.CANCEL, 2);
  private Command selectCommand = new Command("SELECT", Command.OK, 1);
  private TextCanvas textScreen;


  public Protector() {
    display = Display.getDisplay(this);
    gameState = new GameState();
    // State is loaded before playMusic below, which reads gameState.soundOn.
    gameState.loadState();
    try {
      // Loading stops at the first failure, which leaves the later sheets null. icon.png is
      // created and not kept.
      backImage = Image.createImage("/back.png");
      fontSheet = Image.createImage("/txt.png");
      softKeySheet = Image.createImage("/text.png");
      Image.createImage("/icon.png");
    }
    catch (Exception error) {}
    textScreen = new TextCanvas(this, "Menu", backImage);
    textScreen.rightCommand = backCommand;
    menu = new ListCanvas(this, "title");
    menu.setCommand(exitCommand, 1);
    menu.setCommand(selectCommand, 0);
    titleScreen = new SplashCanvas(this);
    // The title screen and music start before the game canvas is built; ready is set only after
    // that canvas exists.
    showScreen(0);
    playMusic(0);
    gameCanvas = new GameScreen(this, gameState);
    ready = true;
  }


  /**
   * paused copies gameState.resumable and decides whether the main menu gets a RESUME row.
   */
  public final void refreshPauseState() {
    // The check only copies resumable into paused.
    if (gameState.resumable && paused == false) {
      paused = true;
    }
    else if (! (gameState.resumable) && paused == true) {
      paused = false;
    }
    // Rebuilds the main menu so the RESUME row matches the new paused value.
    showScreen(SCREEN_MAIN_MENU);
  }


  /**
   * Draws the given frame of a horizontal strip of w-wide frames at (x, y). With w 9 and frame 3
   * the strip is shifted 27 px left, so its columns 27..35 fill the clip. The clip is then reset
   * to a fixed 240 x 320 screen.
   */
  public static void drawClipped(Graphics g, Image image, int w, int h, int x,
                                 int y, int frame) {
    // The clip is two pixels taller than a frame.
    g.setClip(x, y, w, h + 2);
    g.drawImage(image, x - frame * w, y, 0);
    g.setClip(0, 0, 240, 320);
  }


  private void buildScreen(int id) {

    // Each case empties the menu from the front, appends the rows for its screen and sets the
    // softkeys.
    switch (id) {
      case SCREEN_MAIN_MENU: {
        menuType = 1;
        // itemCount is saved first because each removeItem lowers it.
        int count = menu.itemCount;
        for (int i = 0; i < count; i++) {
          menu.removeItem(0);
        }
        System.gc();
        try {
          menu.setTitle("MENU");
          if (paused == true) {
            menu.addItem("RESUME");
          }
          menu.addItem("NEW GAME");
          menu.addItem("LEVELS");
          menu.addItem("INFO");
          menu.addItem("SOUND");
        }
        catch (Exception error) {}
        // Going back to the main menu puts EXIT back in the right slot, because the sub-menus put
        // Back there.
        menu.setCommand(exitCommand, 1);
        menu.setCommand(selectCommand, 0);
        break;
      }

      case SCREEN_LEVELS: {
        menuType = 12;
        int count = menu.itemCount;
        for (int i = 0; i < count; i++) {
          menu.removeItem(0);
        }
        System.gc();
        try {
          menu.setTitle("LEVELS");
          for (int i = 0; i < 7; i++) {
            // Every levels row has the same text; the level comes from the row index, which gives
            // ids 120 to 126.
            menu.addItem("LEVEL ");
          }
        }
        catch (Exception error) {}
        menu.setCommand(backCommand, 1);
        menu.removeCommand(exitCommand);
        break;
      }

      case SCREEN_INFO: {
        menuType = 0;
        int count = menu.itemCount;
        for (int i = 0; i < count; i++) {
          menu.removeItem(0);
        }
        System.gc();
        menu.setTitle("INFO");
        try {
          menu.addItem("HIGH SCORE");
          menu.addItem("HELP");
          menu.addItem("ABOUT US");
          menu.addItem("DISCLAIMER");
        }
        catch (Exception error) {}
        menu.setCommand(backCommand, 1);
        menu.removeCommand(exitCommand);
        break;
      }

      case SCREEN_SOUND: {
        menuType = 0;
        int count = menu.itemCount;
        for (int i = 0; i < count; i++) {
          menu.removeItem(0);
        }
        System.gc();
        menu.setTitle("SOUND");
        try {
          menu.addItem("ON");
          menu.addItem("OFF");
        }
        catch (Exception error) {}
        // Sound on preselects ON, sound off preselects OFF.
        if (gameState.soundOn == true) {
          menu.selectedIndex = 0;
        }
        else {
          menu.selectedIndex = 1;
        }
        menu.setCommand(backCommand, 1);
        menu.removeCommand(exitCommand);
      }
    }
  }


  public final void showScreen(int id) {
    try {
      switch (id) {
        case SCREEN_TITLE:
          display.setCurrent(titleScreen);
          screenId = SCREEN_TITLE;
          break;
        case SCREEN_MAIN_MENU:
        case SCREEN_LEVELS:
        case SCREEN_INFO:
        case SCREEN_SOUND:
          buildScreen(id);
          // The main menu always opens on its first row.
          if (id == SCREEN_MAIN_MENU) {
            display.setCurrent(menu);
            menu.selectedIndex = 0;
          }
          else {
            // Every list id here is below 100, so case 0 is taken. It resets the selection except
            // on SOUND, where buildScreen's preselected row is kept.
            switch (id / 100) {
              case 0:
                display.setCurrent(menu);
                if (id != SCREEN_SOUND) {
                  menu.selectedIndex = 0;
                }
                break;
              default:
                display.setCurrent(menu);
            }
          }
          screenId = id;
          break;

        case SCREEN_GAME:
          // Id 10 is reached from the RESUME row (1 * 10 + 0). It resets the banner positions and
          // clears halted and the queued turn before the game canvas is shown again.
          gameCanvas.game.levelBannerY = -140;
          gameCanvas.game.completeBannerY = 239;
          gameCanvas.game.halted = false;
          gameCanvas.game.player.turnQueued = false;
          // pick the bonus image for the score range reached
          if (gameCanvas.game.bonusGiven[0] && gameCanvas.game.score >= 500 &&
              gameCanvas.game.score <= 900) {
            gameCanvas.bonusImage = gameCanvas.bombEnhancerImage;
          }
          else if (gameCanvas.game.bonusGiven[1] && gameCanvas.game.score >= 1000 &&
                   gameCanvas.game.score <= 1400) {
            gameCanvas.bonusImage = gameCanvas.protectImage;
          }
          else if (gameCanvas.game.bonusGiven[2] && gameCanvas.game.score >= 1500 &&
                   gameCanvas.game.score <= 2400) {
            gameCanvas.bonusImage = gameCanvas.lifeImage;
          }
          else if (gameCanvas.game.bonusGiven[3] && gameCanvas.game.score >= 2500 &&
                   gameCanvas.game.score <= 2900) {
            gameCanvas.bonusImage = gameCanvas.strongTankImage;
          }
          else if (gameCanvas.game.bonusGiven[4] && gameCanvas.game.score >= 3000) {
            gameCanvas.bonusImage = gameCanvas.powerImage;
          }
          display.setCurrent(gameCanvas);
          screenId = SCREEN_GAME;
          break;

        // Id 11 is NEW GAME picked from a main menu without RESUME; it restarts at level 1 with
        // 3 lives.
        case SCREEN_NEW_GAME:
          // Both main-menu layouts reach 11: with RESUME, row 1 is used as it is, and without it
          // row 0 is shifted by one.
          gameState.score = 0;
          gameState.halt();
          gameCanvas.resetLevel();
          gameState.gameFinished = false;
          gameState.lives = 3;
          gameState.loadLevel(1);
          display.setCurrent(gameCanvas);
          gameCanvas.running = true;
          screenId = id;
          break;

        case SCREEN_LEVELS_1:
        case SCREEN_LEVELS_2:
        case SCREEN_LEVELS_3:
        case SCREEN_LEVELS_4:
        case SCREEN_LEVELS_5:
        case SCREEN_LEVELS_6:
        case SCREEN_LEVELS_7:
          gameState.score = 0;
          gameState.halt();
          gameCanvas.resetLevel();
          // The level number is the row plus one; for example, id 123 loads level 4.
          gameState.loadLevel( (id % 120) + 1);
          gameState.lives = 3;
          display.setCurrent(gameCanvas);
          gameState.gameFinished = false;
          break;

        case SCREEN_INFO_HIGHSCORE:
        case SCREEN_INFO_HELP:
        case SCREEN_INFO_ABOUT:
        case SCREEN_INFO_DISCLAIMER:
          switch (id) {
            case SCREEN_INFO_HIGHSCORE:
              textScreen.setTitle("High Score");
              // The best score takes in the current score before it is shown.
              if (gameState.score > gameState.bestScore) {
                gameState.bestScore = gameState.score;
              }
              // A best score of zero or less is shown as 0.
              if (gameState.bestScore <= 0) {
                textScreen.wrapTextIndented(String.valueOf(0));
              }
              else {
                textScreen.wrapTextIndented(String.valueOf(gameState.bestScore));
              }
              break;

            case SCREEN_INFO_HELP:
              textScreen.setTitle("Help");
              textScreen.wrapText(
                  "This is a war of tanks. You have to destroy enemy tanks as they want to destroy your field and Emperor. The trick is to save your lives for crucial situations and move intelligently to higher levels.\nThere are 2 types of tanks.- normal and strong. On destruction of 3 normal tanks (or 1 strong tank), a strong tank will appear and with every level, their number will vary.\nTo blast enemy's :\nNormal tank : 1 bullet / 1 bomb.\nStrong tank : 2 bullets / 1 bomb.\nBunker : 10 bullets.\nTo blast your bunker : 10 bullets / 3 bullets for the Emperor.\nYou get 'Extra Benefits' on blasting special images that appear :\n1. On Scoring 500 points blast image and get 2 bombs extra.\n2. On scoring 1000 points blast image and protect yourself from enemy bombs for 10 seconds.\n3. On scoring 1500 points blast image and get 1 more life.\n4. On scoring 2500 points blast image and convert your normal tank into a Strong tank.\n5. On scoring 3000 points blast image and enemy tanks get destroyed automatically and will win points accordingly.\n\nUse Arrow keys :\n1. Up / key 2.\n2. Down / key 8.\n3. Left / key 4.\n4.Right / key 6.\nBullet shooting :\nFire key / 5 / call key.\nBomb shooting : key 3.\n\nScoring criteria :\nThe game has 7 levels. In each level, you get 5 bombs. At the start, you get 3 lives. In the succeeding levels, 1 life will be added to the remaining lives of previous level. You get 500 points on crossing each level. You will lose 1 life when your tank gets shot (in 3 bullets).\nThere are 2 types of tanks. You get :\n100 points for each Normal Tank destroyed.\n200 points for each Strong Tank destroyed.");
              break;

            case SCREEN_INFO_ABOUT:
              textScreen.setTitle("About Us");
              textScreen.wrapText(
                  "Copyright 2007. Example Game Studio.");
              break;

            case SCREEN_INFO_DISCLAIMER:
              textScreen.setTitle("Disclaimer");
              textScreen.wrapText(
                  "By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
          }
          display.setCurrent(textScreen);
          screenId = id;
          break;

        case SCREEN_SOUND_ON:
          // Id 140 is row 0 of SOUND (14 * 10). It sets the flag and goes back to the rebuilt main
          // menu instead of the sound list.
          gameState.soundOn = true;
          menu.selectedIndex = 0;
          buildScreen(SCREEN_MAIN_MENU);
          screenId = SCREEN_MAIN_MENU;
          display.setCurrent(menu);
          break;

        case SCREEN_SOUND_OFF:
          gameState.soundOn = false;
          menu.selectedIndex = 1;
          buildScreen(SCREEN_MAIN_MENU);
          screenId = SCREEN_MAIN_MENU;
          display.setCurrent(menu);
          break;
      }

    }
    catch (Exception e) {}
  }


  /**
   * Nothing runs on start; the constructor already shows the title screen.
   */
  protected void startApp() {}


  /**
   * pauseGame is skipped once halted is set, which destroyApp does first.
   */
  protected void pauseApp() {
    if (gameState.halted == false) {
      gameCanvas.pauseGame();
    }
  }


  protected void destroyApp(boolean unconditional) {
    // halted is set before the pause so that pauseApp no longer calls pauseGame during shutdown.
    gameState.halted = true;
    try {
      // A short 50 ms pause comes before the best score is updated and the state saved.
      Thread.sleep(50);
    }
    catch (Exception error) {}
    if (gameState.score > gameState.bestScore) {
      gameState.bestScore = gameState.score;
    }
    gameState.saveState();
    // launchChecked shows the exit screen when this midlet is a WRAPPER and otherwise calls
    // notifyDestroyed.
    WRAPPER.launchChecked(this);
  }


  protected final void exitApp() {
    destroyApp(true);
  }


  public void commandAction(Command c, Displayable s) {
    if ( (c == List.SELECT_COMMAND) || (c == selectCommand)) {
      // Ids 0 to 9 give 0 here, which covers the title and the main menu. Without RESUME the row
      // is shifted by one; for example, INFO at row 2 gives 1 * 10 + 3 = 13, and with RESUME, INFO
      // at row 3 also gives 13.
      switch (screenId / 10) {
        case SCREEN_MAIN_MENU / 10:
          if (paused == true) {
            showScreen(screenId * 10 + menu.selectedIndex);
          }
          else {
            showScreen(screenId * 10 + (menu.selectedIndex + 1));
          }
          break;
        default:
          // Both branches append the row to the current id; for example, LEVELS row 4 gives 124,
          // which is level 5.
          switch (screenId / 100) {
            case SCREEN_MAIN_MENU / 100:
              showScreen(screenId * 10 + menu.selectedIndex);
              break;
            default:
              showScreen(screenId * 10 + menu.selectedIndex);
              break;
          }
          break;
      }
    }
    else if (c == backCommand || c == okCommand) {
      // Back and OK drop the last digit: 124 gives 12, 13 gives 1, 10 gives the main menu, and 1
      // gives the title.
      showScreen(screenId / 10);
    }
    else if (c == exitCommand) {
      // EXIT runs the full shutdown, which saves state before the exit screen.
      destroyApp(true);
    }
  }


  /**
   * Plays tune no only while gameState.soundOn is true, which SOUND ON sets. Tunes 0, 2, 3 and 4
   * release any current player before starting a new one, so at most one plays; 5 and 6 only stop
   * it. Other numbers do nothing, and load failures are ignored.
   */
  public final void playMusic(int no) {
    if (gameState.soundOn == true) {
      switch (no) {
        case 0:
          try {
            // The old player is stopped and deallocated before a new one is created, so only one
            // keeps its resources.
            if (player != null) {
              player.stop();
              player.deallocate();
              player = null;
              System.gc();
            }
            // The tune is read from a jar resource as a MIDI stream and starts at once.
            player = Manager.createPlayer(getClass().
                                          getResourceAsStream("/welcome.mid"),
                                          "audio/midi");
            player.start();
          }
          catch (Exception error) {}
          break;

        case 2:
          try {
            if (player != null) {
              player.stop();
              player.deallocate();
              player = null;
              System.gc();
            }
            player = Manager.createPlayer(getClass().
                                          getResourceAsStream("/Level.MID"),
                                          "audio/midi");
            player.start();
          }
          catch (Exception error) {}
          break;

        case 3:
          try {
            if (player != null) {
              player.stop();
              player.deallocate();
              player = null;
              System.gc();
            }
            player = Manager.createPlayer(getClass().
                                          getResourceAsStream("/over.mid"),
                                          "audio/midi");
            player.start();
          }
          catch (Exception error) {}
          break;

        case 4:
          try {
            if (player != null) {
              player.stop();
              player.deallocate();
              player = null;
              System.gc();
            }
            player = Manager.createPlayer(getClass().
                                          getResourceAsStream("/Cong.MID"),
                                          "audio/midi");
            player.start();
          }
          catch (Exception error) {}
          break;

        case 5:
          try {
            if (player != null) {
              player.stop();
              player.deallocate();
              player.stop();
              player = null;
              System.gc();
            }
          }
          catch (Exception error) {}
          break;

        case 6:
          try {
            if (player != null) {
              player.stop();
              player.deallocate();
              player = null;
              System.gc();
            }
          }
          catch (Exception error) {}
      }
    }
  }


  /**
   * Screen ids nest by decimal digit: each child is its parent times ten plus the row index.
   */
  private static final int SCREEN_TITLE = 0;
  private static final int SCREEN_MAIN_MENU = 1;
  private static final int SCREEN_INFO = 13;
  private static final int SCREEN_INFO_HIGHSCORE = 130;
  private static final int SCREEN_INFO_HELP = 131;
  private static final int SCREEN_INFO_ABOUT = 132;
  private static final int SCREEN_INFO_DISCLAIMER = 133;
  private static final int SCREEN_LEVELS = 12;
  private static final int SCREEN_LEVELS_1 = 120;
  private static final int SCREEN_LEVELS_2 = 121;
  private static final int SCREEN_LEVELS_3 = 122;
  private static final int SCREEN_LEVELS_4 = 123;
  private static final int SCREEN_LEVELS_5 = 124;
  private static final int SCREEN_LEVELS_6 = 125;
  private static final int SCREEN_LEVELS_7 = 126;
  private static final int SCREEN_SOUND_ON = 140;
  private static final int SCREEN_SOUND_OFF = 141;
  private static final int SCREEN_SOUND = 14;
  private static final int SCREEN_NEW_GAME = 11;
  private static final int SCREEN_GAME = 10;
}
