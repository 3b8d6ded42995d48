/*
 * Runs the tank game on a full-screen canvas with two cooperating paths. The constructor starts a
 * loop thread. While running and not halted, each pass applies the player's queued move, places
 * score bonuses, checks for level completion and defeat, reopens the fire window and lets enemies
 * act, then requests a repaint. paint draws the HUD and board, resolves shot collisions, moves
 * every shot and damages the player, or plays the end animations while halted. keyPressed queues
 * turns and creates shots. The running, halted and inputLocked flags and this object's monitor
 * coordinate the thread with input and visibility, and GameState holds the shared data, with
 * enemies packed at the front of GameState.units.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the constructor can hand this same object to its own game-loop thread;
 * all game state is reached through the shared GameState.
 */
public final class GameScreen extends FullCanvas implements Runnable {

   /**
    * Owner used for music, screen changes, exiting, pause-state refreshes, the ready flag and the
    * soft-key image sheet.
    */
   private Protector protector;
   /**
    * Shared state read and written by the loop thread, keyPressed and paint without locking.
    */
   GameState game;
   private BoundedRandom random = new BoundedRandom();
   /**
    * The run loop keeps going only while the thread running it is the one stored here.
    */
   private Thread thread;
   /**
    * Counts loop ticks for the fire window: starting at 4, the first pass sets canFire and resets
    * it to 1, then 2, 3, 4 pass before canFire is set again, so a shot is allowed at most every
    * fourth tick.
    */
   private int fireTick = 4;
   /**
    * Pre-incremented for each enemy shot, so ids start at 1 and stay apart from the -1 that marks
    * an enemy with no shot in flight.
    */
   private int shotNumber = 0;
   /**
    * When true the loop runs game logic and repaints; when false it waits on this monitor. Set by
    * resetLevel and showNotify, cleared by hideNotify, by the exit key and by paint once an end
    * animation is over.
    */
   boolean running = false;
   /**
    * Flips on each game-over frame, so the lightning image is drawn only on every other frame.
    */
   private boolean flashToggle = true;
   /**
    * Opened by the loop's fire window and closed by the first bullet or bomb fired in it.
    */
   private boolean canFire = true;
   /**
    * Set when a level ends or the game is lost, so keyPressed ignores keys during the end
    * animation; cleared when the loop goes to wait.
    */
   private boolean inputLocked = false;
   /**
    * Flips on every spawn, so new enemies alternate between AI modes 3 and 2.
    */
   private boolean nextSpawnChasesPlayer = true;
   /**
    * Sprites are loaded once by the constructor and shared by every frame; bonusImage points at
    * whichever bonus sprite is on the field.
    */
   private Image bloodImage = null;
   private Image lightningImage = null;
   private Image fireImage1 = null;
   private Image fireImage2 = null;
   private Image tankImage = null;
   private Image stripImage = null;
   private Image numbersImage = null;
   private Image bulletImage = null;
   private Image bombImage = null;
   Image bombEnhancerImage = null;
   Image protectImage = null;
   Image lifeImage = null;
   Image strongTankImage = null;
   Image powerImage = null;
   Image bonusImage = null;
   private Image levelImage = null;
   private Image bombIcon = null;
   private Image lifeIcon = null;
   private Image clockIcon = null;
   private Font font;
   /**
    * Set by resetLevel. The first fort break of a level while it is true adds 500 points and plays
    * music 2, then clears it.
    */
   private boolean bonusPending = false;
   /**
    * Horizontal position of the sliding game-over image. From resetLevel's -97 it gains 4 per
    * frame; see the trace in paint.
    */
   private int gameTextX = 128;
   /**
    * Enemies act on every third loop tick: starting at 2 they act at once and reset to 0, then 1
    * and 2 pass before they act again.
    */
   private int enemyFireTick = 2;
   /**
    * Must be a multiple of 4 for the loop to place a firework during the finale.
    */
   private int fireworkTick = 4;
   /**
    * Number of firework positions chosen so far; the finale ends at 20.
    */
   private int fireworkCount = 0;
   /**
    * Vertical position of the finale tank, moving up 3 px per frame from 208; fireworks start once
    * it is at or above -39.
    */
   private int tankY = 208;
   private int fireworkX;
   private int fireworkY;
   private Image gameImage = null;
   private Image scoreImage = null;
   private Image scoreBarImage = null;
   private Image overImage = null;
   private Image completeImage = null;
   /**
    * Seven drops of the level-complete animation. Each starts at y 115 and drop i falls i px per
    * frame, so drop 0 stays put.
    */
   private int[] bloodX = {11, 35, 62, 93, 119, 148, 159};
   private int[] bloodY = {115, 115, 115, 115, 115, 115, 115};
   /**
    * Ticks spent unable to move in the held direction; at 8 the tank is nudged sideways. Cleared
    * when the tank is nudged or a key is released.
    */
   private int blockedTicks = 0;
   /**
    * Horizontal position of the sliding over image, losing 4 px per frame from 240.
    */
   private int overTextX = 240;
   /**
    * Frames the finished game-over text is held, up to 45, before the loop is stopped.
    */
   private int endDelay = 0;
   /**
    * Frames the drops have fallen; at 10 the level-complete animation stops the loop.
    */
   private int bloodTicks;
   /**
    * Fireworks are drawn when this reaches 5 and it then restarts at 0, so one appears every sixth
    * halted frame.
    */
   private int fireworkDelay = 5;

   /**
    * Prepares per-level state before a level starts and sets running, but the loop only notices
    * once wakeUp notifies it, which the next-level key path does. Score, lives and level number
    * are left to the caller.
    */
   final public void resetLevel() {
      this.protector.playMusic(5);
      this.bonusPending = true;
      // Start positions for the game-over slide traced in paint.
      this.gameTextX = -97;
      this.overTextX = 240;
      // Banner start positions. paint adds 5 to the level banner and takes 3 from the complete
      // banner each frame, so the level banner reaches -5 after 27 frames, when the complete
      // banner is at 158.
      this.game.levelBannerY = -140;
      this.game.completeBannerY = 239;
      this.bloodTicks = 0;
      this.fireworkDelay = 5;
      this.tankY = 208;
      this.endDelay = 0;
      this.fireworkCount = 0;
      this.fireworkTick = 4;
      for(int i = 0; i <= 6; i++) {
         this.bloodY[i] = 115;
      }

      this.inputLocked = false;
      this.game.gameOver = false;
      this.game.levelComplete = false;
      this.game.gameFinished = false;
      this.inputLocked = false;

      // One flag per score band in run, so each of the five bonuses can appear once per level.
      for(int i = 0; i <= 4; i++) {
         this.game.bonusGiven[i] = false;
      }

      // Uses the old enemyCount, before it is zeroed further down, so the previous level's tanks
      // lose their AI mode, hit count and shot link. Empty slots are skipped.
      for(int i = 0; i <= this.game.enemyCount - 1; i++) {
         if(GameState.units[i] != null) {
            GameState.units[i].aiMode = 0;
            GameState.units[i].hits = 0;
            GameState.units[i].bulletIndex = -1;
         }
      }

      this.game.invincible = false;
      this.game.bonusVisible = false;
      this.running = true;
      this.game.playerHits = 0;
      this.game.resumable = true;
      this.game.strongTankLimit = 0;
      this.game.strongTankCount = 0;
      this.game.spawnsSinceStrong = 0;
      this.game.bonusX = 0;
      this.game.bonusY = 0;
      // Shot counts drop to zero. Old array entries stay, but every loop is bounded by these
      // counts, so they are no longer reached.
      this.game.bulletCount = 0;
      this.game.enemyBulletCount = 0;
      this.game.enemyCount = 0;
      this.game.lastHitCount = 0;
      this.game.bombCount = 0;
      this.game.bombsUsed = 0;
      this.game.bombLimit = 0;
      this.game.bonusStartTime = 0;
      this.game.timeLeft = 0;
      this.game.timeTicks = 0;
      this.game.bonusType = 0;
      this.game.shieldStartTime = 0;
      // spawnEnemy allows a strong tank only when spawnsSinceStrong exceeds this value minus one,
      // so with 3 at least three spawns must pass between strong tanks.
      this.game.strongTankInterval = 3;
      this.game.fortHits = 0;
      this.game.steelHits = 0;
      this.game.fortWallHits = 0;
      this.game.player.armor = 0;
      this.game.stopped = false;
      // Matches the right-facing direction that the next-level key path gives the player.
      this.game.direction = 3;
   }

   /**
    * Frees every enemy's shot link so each can fire again on resume, then marks the game stopped.
    * Relies on units 0 to enemyCount-1 all being set.
    */
   final public void pauseGame() {
      for(int i = 0; i <= this.game.enemyCount - 1; i++) {
         GameState.units[i].bulletIndex = -1;
      }

      this.game.stopped = true;
      this.protector.refreshPauseState();
   }

   /**
    * Like pauseGame, but also marks the game as not resumable and leaves the enemies' shot links
    * alone.
    */
   private void stop() {
      this.game.resumable = false;
      this.game.stopped = true;
      this.protector.refreshPauseState();
   }

   /**
    * Loads every image and the font and then starts the loop. The thread is started last, so it
    * never runs against missing images. If any load throws, the empty catch also skips the start
    * and the screen never animates.
    */
   public GameScreen(Protector protector, GameState game) {
      this.protector = protector;
      this.game = game;
      try {
         this.bulletImage = Image.createImage("/goli.png");
         this.bombImage = Image.createImage("/bomb.png");
         this.bombEnhancerImage = Image.createImage("/bombinhancer.png");
         this.protectImage = Image.createImage("/protect.png");
         this.lifeImage = Image.createImage("/life.png");
         this.strongTankImage = Image.createImage("/strongtank.png");
         this.powerImage = Image.createImage("/power.png");
         this.gameImage = Image.createImage("/game.png");
         this.overImage = Image.createImage("/over.png");
         this.levelImage = Image.createImage("/leval.png");
         this.completeImage = Image.createImage("/COMPLETE.png");
         Image.createImage("/cong.png");
         this.clockIcon = Image.createImage("/clock.png");
         this.bombIcon = Image.createImage("/bombIcon.png");
         this.lifeIcon = Image.createImage("/lifeIcon.png");
         this.numbersImage = Image.createImage("/numbers.png");
         this.lightningImage = Image.createImage("/bijli.png");
         this.bloodImage = Image.createImage("/blood.png");
         this.tankImage = Image.createImage("/tank.png");
         this.stripImage = Image.createImage("/strip.png");
         this.fireImage1 = Image.createImage("/tankFire1.png");
         this.fireImage2 = Image.createImage("/tankFire2.png");
         this.scoreImage = Image.createImage("/score.png");
         this.scoreBarImage = Image.createImage("/score1.png");
         this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         this.thread = new Thread(this);
         this.thread.start();
      } catch (Exception e) {
      }
   }

   // Clears destructible cells along the path of an exploding shot.
   private void destroyWalls(int x, int y, int direction, Counters shot, int cell) {
      // A shot hitting at (x, y) clears cells valued 1, 2 or 6 in its direction of travel for at
      // most four steps, going on only while the current or previous cell still holds one of those
      // values. A hit cell of 2 or 6 stops it after the first step. Bombs (type 3) also clear a
      // cell behind or beside. Nearby rows or columns are cleared mostly for value 1. An index
      // leaving the board throws, and the catch simply ends the clearing.
      try {
         if(direction == 1) {
            // Leftward: with x = 10 the loop visits columns 10, 9, 8 and 7, also clearing the
            // column before each, so it can reach column 6.
            int limit = x - 4;
            for(int pos = x; pos > limit && (this.game.board.cells[y][pos] == 1 || this.game.board.cells[y][pos - 1] == 1 || this.game.board.cells[y][pos] == 2
                  || this.game.board.cells[y][pos - 1] == 2 || this.game.board.cells[y][pos] == 6 || this.game.board.cells[y][pos - 1] == 6); pos--) {
               if(this.game.board.cells[y][pos] == 1 || this.game.board.cells[y][pos] == 2) {
                  this.game.board.cells[y][pos] = 0;
               }

               if(this.game.board.cells[y][pos - 1] == 1 || this.game.board.cells[y][pos - 1] == 2 || this.game.board.cells[y][pos - 1] == 6) {
                  this.game.board.cells[y][pos - 1] = 0;
               }

               // When the struck cell was 2 or 6, only the first pair of cells is cleared, so such
               // blocks wear down one step per hit.
               if(cell == 6 || cell == 2) {
                  return;
               }

               // A bomb also clears the cell just behind the current position when it holds 1, 2
               // or 6.
               if(shot.type == 3
                     && (this.game.board.cells[y][pos + 1] == 1 || this.game.board.cells[y][pos + 1] == 2 || this.game.board.cells[y][pos + 1] == 6)) {
                  this.game.board.cells[y][pos + 1] = 0;
               }

               // The row above is cleared when either of its two cells holds 1, 2 or 6; the second
               // cell is only written while its column is below 22.
               if(this.game.board.cells[y - 1][pos] == 1 || this.game.board.cells[y - 1][pos - 1] == 1 || this.game.board.cells[y - 1][pos] == 6
                     || this.game.board.cells[y - 1][pos - 1] == 6 || this.game.board.cells[y - 1][pos] == 2
                     || this.game.board.cells[y - 1][pos - 1] == 2) {
                  this.game.board.cells[y - 1][pos] = 0;
                  if(pos - 1 < 22) {
                     this.game.board.cells[y - 1][pos - 1] = 0;
                  }
               }

               // The row below is cleared only for value 1.
               if(this.game.board.cells[y + 1][pos] == 1 || this.game.board.cells[y + 1][pos - 1] == 1) {
                  this.game.board.cells[y + 1][pos] = 0;
                  if(pos - 1 < 22) {
                     this.game.board.cells[y + 1][pos - 1] = 0;
                  }
               }
            }
         }

         if(direction == 2) {
            // Upward along column x, rows y down to y-3. Here the current cell is cleared whatever
            // it holds.
            int limit = y - 4;
            for(int pos = y; pos > limit && (this.game.board.cells[pos][x] == 1 || this.game.board.cells[pos - 1][x] == 1 || this.game.board.cells[pos][x] == 2
                  || this.game.board.cells[pos - 1][x] == 2 || this.game.board.cells[pos][x] == 6 || this.game.board.cells[pos - 1][x] == 6); pos--) {
               this.game.board.cells[pos][x] = 0;
               if(this.game.board.cells[pos - 1][x] == 1 || this.game.board.cells[pos - 1][x] == 2) {
                  this.game.board.cells[pos - 1][x] = 0;
               }

               if(cell == 6 || cell == 2) {
                  return;
               }

               // A bomb also clears the cell below the current one, whatever it holds.
               if(shot.type == 3) {
                  this.game.board.cells[pos + 1][x] = 0;
               }

               // The columns to the right and left are cleared for value 1; the upper cell of each
               // pair only while pos-1 is above 0.
               if(this.game.board.cells[pos][x + 1] == 1 || this.game.board.cells[pos - 1][x + 1] == 1) {
                  this.game.board.cells[pos][x + 1] = 0;
                  if(pos - 1 > 0 && this.game.board.cells[pos - 1][x + 1] == 1) {
                     this.game.board.cells[pos - 1][x + 1] = 0;
                  }
               }

               if(this.game.board.cells[pos][x - 1] == 1 || this.game.board.cells[pos - 1][x - 1] == 1) {
                  this.game.board.cells[pos][x - 1] = 0;
                  if(pos - 1 > 0) {
                     this.game.board.cells[pos - 1][x - 1] = 0;
                  }
               }
            }
         }

         if(direction == 3) {
            // Rightward, columns x to x+3. A bomb clears the cell below, and the rows above and
            // below are cleared for value 1.
            int limit = x + 4;
            for(int pos = x; pos < limit && (this.game.board.cells[y][pos] == 1 || this.game.board.cells[y][pos - 1] == 1 || this.game.board.cells[y][pos] == 2
                  || this.game.board.cells[y][pos - 1] == 2 || this.game.board.cells[y][pos] == 6 || this.game.board.cells[y][pos - 1] == 6); pos++) {
               this.game.board.cells[y][pos] = 0;
               if(this.game.board.cells[y][pos - 1] == 1 || this.game.board.cells[y][pos - 1] == 2) {
                  this.game.board.cells[y][pos - 1] = 0;
               }

               if(cell == 6 || cell == 2) {
                  return;
               }

               if(shot.type == 3) {
                  this.game.board.cells[y + 1][pos] = 0;
               }

               if(this.game.board.cells[y - 1][pos] == 1 || this.game.board.cells[y - 1][pos - 1] == 1) {
                  this.game.board.cells[y - 1][pos] = 0;
                  if(pos - 1 > 0) {
                     this.game.board.cells[y - 1][pos - 1] = 0;
                  }
               }

               if(this.game.board.cells[y + 1][pos] == 1 || this.game.board.cells[y + 1][pos - 1] == 1) {
                  this.game.board.cells[y + 1][pos] = 0;
                  if(pos - 1 > 0) {
                     this.game.board.cells[y + 1][pos - 1] = 0;
                  }
               }
            }
         }

         if(direction == 4) {
            // Downward, rows y to y+3. The columns to each side are cleared for value 1, with the
            // upper cell only while pos-1 is below 28.
            int limit = y + 4;
            for(int pos = y; pos < limit && (this.game.board.cells[pos][x] == 1 || this.game.board.cells[pos - 1][x] == 1 || this.game.board.cells[pos][x] == 2
                  || this.game.board.cells[pos - 1][x] == 2 || this.game.board.cells[pos][x] == 6 || this.game.board.cells[pos - 1][x] == 6); pos++) {
               this.game.board.cells[pos][x] = 0;
               if(this.game.board.cells[pos - 1][x] == 1 || this.game.board.cells[pos - 1][x] == 2) {
                  this.game.board.cells[pos - 1][x] = 0;
               }

               if(cell == 6 || cell == 2) {
                  return;
               }

               if(shot.type == 3) {
                  this.game.board.cells[pos + 1][x] = 0;
               }

               if(this.game.board.cells[pos][x - 1] == 1 || this.game.board.cells[pos - 1][x - 1] == 1) {
                  this.game.board.cells[pos][x - 1] = 0;
                  if(pos - 1 < 28) {
                     this.game.board.cells[pos - 1][x - 1] = 0;
                  }
               }

               if(this.game.board.cells[pos][x + 1] == 1 || this.game.board.cells[pos - 1][x + 1] == 1) {
                  this.game.board.cells[pos][x + 1] = 0;
                  if(pos - 1 < 28) {
                     this.game.board.cells[pos - 1][x + 1] = 0;
                  }
               }
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Creates one enemy shot at the tank's position plus one cell on each axis, moving in the
    * tank's facing direction. Type 0 makes it an ordinary shot that cannot break type-2 cells the
    * way bombs do.
    */
   private void enemyFire(TankSprite enemy) {
      try {
         // Enemy shots are capped at 20 in flight. Recording the shot's own number in bulletIndex
         // stops this enemy from firing again until that shot is released.
         if(this.game.enemyBulletCount < 20) {
            this.game.enemyBullets[this.game.enemyBulletCount] = new Counters();
            this.game.enemyBullets[this.game.enemyBulletCount].index = ++this.shotNumber;
            this.game.enemyBullets[this.game.enemyBulletCount].x = enemy.getX() + 1;
            this.game.enemyBullets[this.game.enemyBulletCount].y = enemy.getY() + 1;
            this.game.enemyBullets[this.game.enemyBulletCount].direction = enemy.direction;
            this.game.enemyBullets[this.game.enemyBulletCount].type = 0;
            enemy.bulletIndex = this.shotNumber;
            this.game.enemyBulletCount++;
         }
      } catch (Exception e) {
      }
   }

   /**
    * Any key release stops the held movement, since the loop moves the player only while a turn is
    * queued, and restarts the count toward the sideways nudge.
    */
   public final void keyReleased(int keyCode) {
      this.game.player.turnQueued = false;
      this.blockedTicks = 0;
   }

   /**
    * Keys count only once the owner is ready and no end animation is running. Key codes -6 and -7
    * are handled first, then direction keys, then fire and bomb.
    */
   public final void keyPressed(int keyCode) {
      try {
         if(this.protector.ready && !this.inputLocked) {
            int gameAction = this.getGameAction(keyCode);
            // The two tests pass unless the game has ended and the key is -7 or -6. With -7 the
            // outer else stops the game and exits; with -6 the inner else clears halted and stops
            // the game.
            if(!this.game.gameFinished && !this.game.gameOver || keyCode != -7) {
               if(!this.game.gameFinished && !this.game.gameOver || keyCode != -6) {
                  // Next level. The level number goes up before resetLevel and loadLevel, so the
                  // new number is loaded, and the extra life is added after the reset. wakeUp is
                  // needed because the loop is waiting: paint cleared running when the animation
                  // ended. For example, finishing level 3 loads level 4 with one more life.
                  if(this.game.levelComplete && keyCode == -6) {
                     this.bonusPending = true;
                     this.game.board.level++;
                     this.resetLevel();
                     this.game.lives++;
                     this.game.loadLevel(this.game.board.level);
                     this.game.player.setDirection(3);
                     this.repaint();
                     this.wakeUp();
                     this.game.halted = false;
                  } else if(this.game.levelComplete && keyCode == -7 || keyCode == -7) {
                     // Leaving play stops the loop, frees the enemies' shots, keeps the higher
                     // score as best, saves the game and asks the owner for screen 1.
                     this.bonusPending = false;
                     this.running = false;
                     this.pauseGame();
                     if(this.game.score > this.game.bestScore) {
                        this.game.bestScore = this.game.score;
                     }

                     this.game.saveState();
                     this.protector.showScreen(1);
                  }
               } else {
                  this.game.halted = false;
                  this.stop();
               }
            } else {
               this.stop();
               this.protector.exitApp();
            }

            // Arrow key codes and the 4, 2, 6, 8 keys set direction 1 left, 2 up, 3 right and 4
            // down, which match how moveBullet steps shots. The turn stays queued until release,
            // so holding a key keeps the tank moving.
            if(keyCode == -3 || keyCode == KEY_NUM4) {
               this.game.direction = 1;
               this.game.player.turnQueued = true;
               return;
            }

            if(keyCode == -1 || keyCode == KEY_NUM2) {
               this.game.direction = 2;
               this.game.player.turnQueued = true;
               return;
            }

            if(keyCode == -4 || keyCode == KEY_NUM6) {
               this.game.direction = 3;
               this.game.player.turnQueued = true;
               return;
            }

            if(keyCode == -2 || keyCode == KEY_NUM8) {
               this.game.direction = 4;
               this.game.player.turnQueued = true;
               return;
            }

            // Only one shot is allowed per fire window, and at most 20 can be in flight.
            if(gameAction == FIRE) {
               // The bullet starts one cell in from the player's corner and keeps the player's
               // facing direction; index records its slot when it was created.
               if(this.game.bulletCount < 20 && this.canFire) {
                  this.game.bullets[this.game.bulletCount] = new Counters();
                  this.game.bullets[this.game.bulletCount].index = this.game.bulletCount;
                  this.game.bullets[this.game.bulletCount].x = this.game.player.x + 1;
                  this.game.bullets[this.game.bulletCount].y = this.game.player.y + 1;
                  this.game.bullets[this.game.bulletCount].direction = this.game.player.direction;
                  this.game.bullets[this.game.bulletCount].type = 0;
                  this.game.bulletCount++;
                  this.canFire = false;
                  return;
               }
            } else if(keyCode == KEY_NUM3 && this.game.bombsUsed < this.game.bombLimit && this.canFire) {
               this.game.bombs[this.game.bombCount] = new Counters();
               this.game.bombs[this.game.bombCount].index = this.game.bombCount;
               this.game.bombs[this.game.bombCount].x = this.game.player.x + 1;
               this.game.bombs[this.game.bombCount].y = this.game.player.y + 1;
               this.game.bombs[this.game.bombCount].direction = this.game.player.direction;
               this.game.bombs[this.game.bombCount].type = 3;
               this.game.bombCount++;
               this.game.bombsUsed++;
               this.canFire = false;
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Wakes the loop thread from its wait; notify must hold this object's monitor, hence the
    * synchronized block.
    */
   private void wakeUp() {
      try {
         synchronized(this) {
            this.notify();
         }
      } catch (Exception e) {
      }
   }

   // True when any cell of the fort area no longer holds the expected value.
   private boolean isFortBreached(int firstRow, int lastRow, int column, int column1, int column2, int value) {
      // Tests a fixed area of rows 8 to 12. Each row's cell in column must equal value, and so
      // must the four corner cells at rows 8 and 12 in column1 and column2. With (19, 20, 21, 2),
      // clearing cells[10][19] to 0 makes this true. If a board access throws, the flag found so
      // far is returned.
      boolean breached = false;
      try {
         for(int row = 8; row <= 12; row++) {
            if(this.game.board.cells[row][column] != value) {
               return true;
            }

            if(this.game.board.cells[8][column1] != value || this.game.board.cells[8][column2] != value || this.game.board.cells[12][column1] != value || this.game.board.cells[12][column2] != value) {
               breached = true;
            }
         }
         return breached;
      } catch (Exception e) {
      }
      return breached;
   }

   /**
    * Keeps drawing random positions until the cell there and the next two cells on the diagonal,
    * (x+1, y+1) and (x+2, y+2), are all empty (0).
    */
   private void placeBonus() {
      do {
         this.game.bonusX = this.random.nextInRange(2, 20);
         this.game.bonusY = this.random.nextInRange(10, 20);
      } while(this.game.board.cellAt(this.game.bonusX, this.game.bonusY) != 0 || this.game.board.cellAt(this.game.bonusX + 1, this.game.bonusY + 1) != 0 || this.game.board.cellAt(this.game.bonusX + 2, this.game.bonusY + 2) != 0);
   }

   /**
    * Each pass does game logic only if running and not halted, repaints while running, and waits
    * on the monitor when not running. It then sleeps 20 ms while halted so end animations move
    * faster, and 150 ms otherwise. Any exception ends the thread through the outer catch.
    */
   public final void run() {
      try {
         Thread current = Thread.currentThread();
         while(current == this.thread) {
            if(this.running) {
               if(!this.game.halted) {
                  // The player moves only while a direction key is held and its turn is queued;
                  // facing is applied first so the tank turns even when blocked.
                  if(this.game.player.turnQueued) {
                     this.game.player.setDirection(this.game.direction);
                     int direction = this.game.direction;
                     int blocked = 0;
                     // count enemies directly in front of the player
                     switch(direction) {
                     case 1:
                        blocked = 0;
                        // Counts an enemy when it shares one of the player's two rows and its
                        // right edge (getX()+1) is exactly one column left of the player. For
                        // example, a player at x 10 is blocked by an enemy at x 8. Only a count of
                        // zero matters.
                        for(int i = 0; i <= this.game.enemyCount - 1; i++) {
                           for(int row = this.game.player.y; row <= this.game.player.y + 1; row++) {
                              if((row == GameState.units[i].getY() || row - 1 == GameState.units[i].getY())
                                    && this.game.player.x - (GameState.units[i].getX() + 1) > 0
                                    && this.game.player.x - (GameState.units[i].getX() + 1) < 2) {
                                 blocked++;
                              }
                           }
                        }
                        break;
                     case 2:
                        blocked = 0;
                        // Upward: blocked when the enemy's bottom row (getY()+1) is exactly one
                        // row above the player and it shares one of the player's columns.
                        for(int i = 0; i <= this.game.enemyCount - 1; i++) {
                           for(int column = this.game.player.x; column <= this.game.player.x + 1; column++) {
                              if((column == GameState.units[i].getX() || column - 1 == GameState.units[i].getX() || column - 1 == GameState.units[i].getX())
                                    && this.game.player.y - (GameState.units[i].getY() + 1) > 0
                                    && this.game.player.y - (GameState.units[i].getY() + 1) < 2) {
                                 blocked++;
                              }
                           }
                        }
                        break;
                     case 3:
                        blocked = 0;
                        // Rightward: blocked when the enemy's left column is exactly one past the
                        // player's right edge. For example, a player at x 10 (right edge 11) is
                        // blocked by an enemy at x 12.
                        for(int i = 0; i <= this.game.enemyCount - 1; i++) {
                           for(int row = this.game.player.y; row <= this.game.player.y + 1; row++) {
                              if((row == GameState.units[i].getY() || row - 1 == GameState.units[i].getY()
                                    || row - 1 == GameState.units[i].getY()) && GameState.units[i].getX() - (this.game.player.x + 1) > 0
                                    && GameState.units[i].getX() - (this.game.player.x + 1) < 2) {
                                 blocked++;
                              }
                           }
                        }
                        break;
                     case 4:
                        blocked = 0;
                        // Downward: blocked when the enemy's top row is exactly one below the
                        // player's bottom row (y+1).
                        for(int i = 0; i <= this.game.enemyCount - 1; i++) {
                           for(int column = this.game.player.x; column <= this.game.player.x + 1; column++) {
                              if((column == GameState.units[i].getX() || column - 1 == GameState.units[i].getX() || column - 1 == GameState.units[i].getX())
                                    && GameState.units[i].getY() - (this.game.player.y + 1) > 0
                                    && GameState.units[i].getY() - (this.game.player.y + 1) < 2) {
                                 blocked++;
                              }
                           }
                        }
                        break;
                     default:
                        break;
                     }

                     // With no enemy ahead, the tank steps if canMove allows it; otherwise the
                     // stuck count grows.
                     if(blocked == 0) {
                        if(this.game.player.canMove(this.game.direction)) {
                           this.game.player.update();
                        } else {
                           this.blockedTicks++;
                        }

                        // after being stuck for a while, shift the tank sideways
                        if(this.blockedTicks == 8) {
                           switch(this.game.direction) {
                           case 1:
                              if(this.game.board.cellAt(this.game.player.x - 1, this.game.player.y) == 0
                                    || this.game.board.cellAt(this.game.player.x - 1, this.game.player.y) == 3) {
                                 if(this.game.board.cellAt(this.game.player.x - 1, this.game.player.y + 1) == 0
                                       || this.game.board.cellAt(this.game.player.x - 1, this.game.player.y + 1) == 3) {
                                    break;
                                 }
                                 this.game.player.y = this.game.player.y - 1;
                                 break;
                              }
                              this.game.player.y = this.game.player.y + 1;
                              break;
                           case 2:
                              if(this.game.board.cellAt(this.game.player.x, this.game.player.y - 1) == 0
                                    || this.game.board.cellAt(this.game.player.x, this.game.player.y - 1) == 3) {
                                 if(this.game.board.cellAt(this.game.player.x + 2, this.game.player.y - 1) == 0
                                       || this.game.board.cellAt(this.game.player.x + 2, this.game.player.y - 1) == 3) {
                                    break;
                                 }
                                 this.game.player.x = this.game.player.x - 1;
                                 break;
                              }
                              this.game.player.x = this.game.player.x + 1;
                              break;
                           case 3:
                              if(this.game.board.cellAt(this.game.player.x + 3, this.game.player.y) == 0
                                    || this.game.board.cellAt(this.game.player.x + 3, this.game.player.y) == 3) {
                                 if(this.game.board.cellAt(this.game.player.x + 3, this.game.player.y + 2) == 0
                                       || this.game.board.cellAt(this.game.player.x + 3, this.game.player.y + 2) == 3) {
                                    break;
                                 }
                                 this.game.player.y = this.game.player.y - 1;
                                 break;
                              }
                              this.game.player.y = this.game.player.y + 1;
                              break;
                           case 4:
                              if(this.game.board.cellAt(this.game.player.x, this.game.player.y + 3) == 0
                                    || this.game.board.cellAt(this.game.player.x, this.game.player.y + 3) == 3) {
                                 if(this.game.board.cellAt(this.game.player.x + 2, this.game.player.y + 3) == 0
                                       || this.game.board.cellAt(this.game.player.x + 2, this.game.player.y + 3) == 3) {
                                    break;
                                 }
                                 this.game.player.x = this.game.player.x - 1;
                                 break;
                              }
                              this.game.player.x = this.game.player.x + 1;
                              break;
                           default:
                              break;
                           }
                           this.blockedTicks = 0;
                        }
                     }
                  }

                  // bonuses appear once each when the score reaches certain ranges
                  if(this.game.score >= 500 && this.game.score <= 900 && !this.game.bonusGiven[0]) {
                     this.placeBonus();
                     this.game.bonusVisible = true;
                     this.bonusImage = this.bombEnhancerImage;
                     this.game.bonusType = 1;
                     this.game.bonusStartTime = this.game.timeLeft;
                     this.game.bonusGiven[0] = true;
                  } else if(this.game.score >= 1000 && this.game.score <= 1400 && !this.game.bonusGiven[1]) {
                     this.placeBonus();
                     this.game.bonusVisible = true;
                     this.bonusImage = this.protectImage;
                     this.game.bonusType = 2;
                     this.game.bonusStartTime = this.game.timeLeft;
                     this.game.bonusGiven[1] = true;
                  } else if(this.game.score >= 1500 && this.game.score <= 1900 && !this.game.bonusGiven[2]) {
                     this.placeBonus();
                     this.game.bonusVisible = true;
                     this.bonusImage = this.lifeImage;
                     this.game.bonusType = 3;
                     this.game.bonusStartTime = this.game.timeLeft;
                     this.game.bonusGiven[2] = true;
                  } else if(this.game.score >= 2500 && this.game.score <= 2900 && !this.game.bonusGiven[3]) {
                     this.placeBonus();
                     this.game.bonusVisible = true;
                     this.bonusImage = this.strongTankImage;
                     this.game.bonusType = 4;
                     this.game.bonusStartTime = this.game.timeLeft;
                     this.game.bonusGiven[3] = true;
                  } else if(this.game.score >= 3000 && this.game.score <= 3500 && !this.game.bonusGiven[4]) {
                     this.placeBonus();
                     this.game.bonusVisible = true;
                     this.bonusImage = this.powerImage;
                     this.game.bonusType = 5;
                     this.game.bonusStartTime = this.game.timeLeft;
                     this.game.bonusGiven[4] = true;
                  }

                  // A bonus left alone disappears 10 time units after it appeared, for example at
                  // timeLeft 70 when placed at 80. timeLeft changes once every four paints, so
                  // this exact test still sees each value.
                  if(this.game.bonusStartTime - 10 == this.game.timeLeft && this.game.bonusType > 0) {
                     this.game.bonusVisible = false;
                     this.game.bonusType = 0;
                  }

                  // The shield from bonus type 2 ends 10 time units after applyBonus set
                  // shieldStartTime.
                  if(this.game.shieldStartTime - 10 == this.game.timeLeft) {
                     this.game.invincible = false;
                     this.game.bonusType = 0;
                  }

                  // Breaking the block of value-2 cells in columns 19 to 21 completes the level;
                  // checkBulletHits lets bombs, or any shot after nine absorbed hits, break such
                  // cells. On level 7 this finishes the game with 500 points. Otherwise the first
                  // break after resetLevel gives 500 points.
                  if(this.isFortBreached(8, 12, 19, 20, 21, 2)) {
                     if(this.game.board.level == 7) {
                        this.game.gameFinished = true;
                        this.game.score = this.game.score + 500;
                        this.protector.playMusic(4);
                     } else if(this.bonusPending) {
                        this.game.score = this.game.score + 500;
                        this.bonusPending = false;
                        this.game.levelComplete = true;
                        this.protector.playMusic(2);
                     } else {
                        this.game.levelComplete = true;
                     }

                     // A new best score is saved as decimal text through writeRecord under id 3 in
                     // the record store. Storage failures are ignored, so play goes on either way.
                     if(this.game.score > this.game.bestScore) {
                        this.game.bestScore = this.game.score;
                        try {
                           RecordStore store = RecordStore.openRecordStore("AstProtector$40", true);
                           this.game.writeRecord(store, String.valueOf(this.game.bestScore).getBytes(), 3);
                           store.closeRecordStore();
                        } catch (Exception e) {
                        }
                     }

                     // Halting switches paint to the end animation and stops the game logic;
                     // locking input keeps keys out until the loop waits.
                     this.game.playerHits = 0;
                     this.game.halted = true;
                     this.inputLocked = true;
                  }

                  // Defeat happens with no lives left, three fort hits from paint, or the timer
                  // reaching zero. gameOver is not set if the level was completed or the game
                  // finished in this same pass, so the win animation takes precedence.
                  if(this.game.lives < 1 || this.game.fortHits >= 3 || this.game.timeTicks <= 0) {
                     this.game.resumable = false;
                     this.game.playerHits = 0;
                     if(!this.game.levelComplete && !this.game.gameFinished) {
                        this.game.gameOver = true;
                     }

                     this.protector.playMusic(3);
                     if(this.game.score > this.game.bestScore) {
                        this.game.bestScore = this.game.score;
                        try {
                           RecordStore store = RecordStore.openRecordStore("AstProtector$40", true);
                           this.game.writeRecord(store, String.valueOf(this.game.bestScore).getBytes(), 3);
                           store.closeRecordStore();
                        } catch (Exception e) {
                        }
                     }

                     this.inputLocked = true;
                     this.game.halted = true;
                  }

                  // The fire window traced at the fireTick field.
                  if(this.fireTick % 4 == 0) {
                     this.canFire = true;
                     this.fireTick = 1;
                  } else {
                     this.fireTick++;
                  }

                  if(this.enemyFireTick == 2) {
                     // update moves each enemy toward its AI target and returns true when it wants
                     // to fire. Only enemies with no shot in flight (bulletIndex -1) get a new
                     // one.
                     for(int i = 0; i <= this.game.enemyCount - 1; i++) {
                        if(GameState.units[i].update(this.game.player.x, this.game.player.y) && GameState.units[i].bulletIndex == -1) {
                           this.enemyFire(GameState.units[i]);
                        }
                     }
                     this.enemyFireTick = 0;
                  } else {
                     this.enemyFireTick++;
                  }
               }

               // Repainting on halted passes too is what drives the end animations, which all
               // advance inside paint.
               this.repaint();
            } else {
               // Not running: input is unlocked and the thread waits. running is checked while
               // holding the monitor, and showNotify and the next-level path set it before
               // notifying under the same monitor, so a wake-up cannot slip in between the check
               // and the wait.
               this.inputLocked = false;
               try {
                  synchronized(this) {
                     if(!this.running) {
                        this.wait();
                     }
                  }
                  // Cleared after waking so a resumed or new level runs game logic again.
                  this.game.halted = false;
               } catch (Exception e) {
               }
            }

            try {
               if(this.game.halted) {
                  // During the finale, once the tank has left the top and fewer than 20 are
                  // placed, each halted pass picks a new random firework spot on the 240 by 320
                  // screen.
                  if(this.game.gameFinished && this.fireworkTick % 4 == 0 && this.fireworkCount < 20 && this.tankY <= -39) {
                     this.fireworkX = this.random.nextInRange(2, 240);
                     this.fireworkY = this.random.nextInRange(2, 320);
                     this.fireworkCount++;
                  }
                  Thread.sleep(20L);
                  // Skips the normal 150 ms sleep, so halted passes run every 20 ms.
                  continue;
               }
               Thread.sleep(150L);
            } catch (Exception e) {
            }
         }
      } catch (Exception e) {
      }
   }

   public final void hideNotify() {
      // When the canvas is hidden the loop stops running game logic and waits on its next pass.
      this.running = false;
   }

   /**
    * Synchronized like the loop's check of running, so setting running and notifying cannot fall
    * between that check and the wait.
    */
   public final synchronized void showNotify() {
      this.running = true;
      this.wakeUp();
   }

   /**
    * Closes the gap at index by moving each later shot down one and clearing the old last slot;
    * the caller must lower its own count. For example, with count 4 and index 1, slots 2 and 3
    * move to 1 and 2, and slot 3 becomes null. When index is the last entry nothing moves, and the
    * lowered count hides the slot.
    */
   private static void removeAt(int index, Counters[] shots, int count) {
      try {
         for(int i = index + 1; i <= count - 1; i++) {
            shots[i - 1] = shots[i];
            if(i == count - 1) {
               shots[i] = null;
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Same compaction for GameState.units; the caller decrements enemyCount afterwards.
    */
   private void removeEnemy(int index) {
      try {
         for(int i = index + 1; i <= this.game.enemyCount - 1; i++) {
            GameState.units[i - 1] = GameState.units[i];
            if(i == this.game.enemyCount - 1) {
               GameState.units[i] = null;
            }
         }
      } catch (Exception e) {
      }
   }

   // Draws a shot and advances it; returns true once it leaves the field.
   private boolean moveBullet(Graphics graphics, Counters shot, int kind, boolean own) {
      // A shot already at the edge of the field is reported finished without being drawn.
      // Otherwise it is drawn at its current cell and then moved one cell, so the image shows
      // where it was before the step. kind 3 selects the bomb image.
      boolean finished = false;
      try {
         // The grid maps 11 px per column and 13 px per row, with fixed pixel offsets for each
         // direction. For example, a right-moving shot at (5, 3) is drawn at (71, 55).
         switch(shot.direction) {
         // Left and up stop at 0, right and down at 22. For example, a left-moving shot at x 0
         // returns true and the caller removes it.
         case 1:
            if(shot.x > 0) {
               if(kind == 3) {
                  graphics.drawImage(this.bombImage, shot.x * 11, shot.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.bulletImage, shot.x * 11, shot.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
               }
               shot.x--;
               finished = false;
               break;
            }
            finished = true;
            break;
         case 2:
            if(shot.y > 0) {
               if(kind == 3) {
                  graphics.drawImage(this.bombImage, shot.x * 11, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.bulletImage, shot.x * 11, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
               }
               shot.y--;
               finished = false;
               break;
            }
            finished = true;
            break;
         case 3:
            if(shot.x < 22) {
               if(kind == 3) {
                  graphics.drawImage(this.bombImage, shot.x * 11 + 16, shot.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.bulletImage, shot.x * 11 + 16, shot.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
               }
               shot.x++;
               finished = false;
               break;
            }
            finished = true;
            break;
         case 4:
            if(shot.y < 22) {
               if(kind == 3) {
                  graphics.drawImage(this.bombImage, shot.x * 11, shot.y * 13 + 28, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.bulletImage, shot.x * 11, shot.y * 13 + 28, Graphics.TOP | Graphics.LEFT);
               }
               shot.y++;
               finished = false;
               break;
            }
            finished = true;
            break;
         default:
            break;
         }
      } catch (Exception e) {
      }
      return finished;
   }

   /**
    * Resolves at most one enemy shot per frame: the first shot that hits something is handled and
    * the method returns. Cells valued 1 or 4 stop a shot; for horizontal shots a 4 in the next
    * column also counts, and for vertical shots the rows above and below are checked.
    */
   private void checkEnemyBulletHits(Graphics graphics) {
      try {
         for(int i = 0; i <= this.game.enemyBulletCount - 1; i++) {
            boolean hitWall = false;
            switch(this.game.enemyBullets[i].direction) {
            case 1:
            case 3:
               if(this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x] != 1 && this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x] != 4
                     && this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x + 1] != 4) {
                  break;
               }
               hitWall = true;
               break;
            case 2:
            case 4:
               if(this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x] != 1 && this.game.board.cells[this.game.enemyBullets[i].y - 1][this.game.enemyBullets[i].x] != 1
                     && this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x] != 4
                     && this.game.board.cells[this.game.enemyBullets[i].y - 1][this.game.enemyBullets[i].x] != 4
                     && this.game.board.cells[this.game.enemyBullets[i].y + 1][this.game.enemyBullets[i].x] != 4) {
                  break;
               }
               hitWall = true;
               break;
            default:
               break;
            }

            // releaseEnemyBullet must run before removeAt, because it reads the shot's id from the
            // slot that removeAt overwrites.
            if(hitWall) {
               graphics.drawImage(this.fireImage1, this.game.enemyBullets[i].x * 11, this.game.enemyBullets[i].y * 13, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.fireImage2, this.game.enemyBullets[i].x * 11, this.game.enemyBullets[i].y * 13, Graphics.TOP | Graphics.LEFT);
               this.destroyWalls(this.game.enemyBullets[i].x, this.game.enemyBullets[i].y, this.game.enemyBullets[i].direction, this.game.enemyBullets[i], this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x]);
               this.releaseEnemyBullet(i);
               removeAt(i, this.game.enemyBullets, this.game.enemyBulletCount);
               if(this.game.enemyBulletCount > 0) {
                  this.game.enemyBulletCount = this.game.enemyBulletCount - 1;
               }
               return;
            }

            // Cells valued 6 absorb the first ten enemy hits (fortWallHits 0 to 9), showing only
            // the explosion. From the eleventh hit on, the next branch breaks them with
            // destroyWalls.
            if(this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x] == 6 && this.game.fortWallHits <= 9) {
               graphics.drawImage(this.fireImage1, this.game.enemyBullets[i].x * 11, this.game.enemyBullets[i].y * 13, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.fireImage2, this.game.enemyBullets[i].x * 11, this.game.enemyBullets[i].y * 13, Graphics.TOP | Graphics.LEFT);
               this.game.fortWallHits++;
               this.releaseEnemyBullet(i);
               removeAt(i, this.game.enemyBullets, this.game.enemyBulletCount);
               if(this.game.enemyBulletCount > 0) {
                  this.game.enemyBulletCount = this.game.enemyBulletCount - 1;
               }
               return;
            }

            if((this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x] == 6 || this.game.board.cells[this.game.enemyBullets[i].y - 1][this.game.enemyBullets[i].x - 1] == 6)
                  && this.game.fortWallHits > 9) {
               graphics.drawImage(this.fireImage1, this.game.enemyBullets[i].x * 11, this.game.enemyBullets[i].y * 13, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.fireImage2, this.game.enemyBullets[i].x * 11, this.game.enemyBullets[i].y * 13, Graphics.TOP | Graphics.LEFT);
               this.destroyWalls(this.game.enemyBullets[i].x, this.game.enemyBullets[i].y, this.game.enemyBullets[i].direction, this.game.enemyBullets[i], this.game.board.cells[this.game.enemyBullets[i].y][this.game.enemyBullets[i].x]);
               this.releaseEnemyBullet(i);
               removeAt(i, this.game.enemyBullets, this.game.enemyBulletCount);
               if(this.game.enemyBulletCount > 0) {
                  this.game.enemyBulletCount = this.game.enemyBulletCount - 1;
               }
               return;
            }
         }
      } catch (Exception e) {
      }
   }

   // Handles the player's shots hitting the bonus, walls and enemy tanks.
   private void checkBulletHits(Graphics graphics, Counters[] shots, int count) {
      // count is a local copy that is refreshed from the game's counter after each removal, so the
      // loop bound follows the shrinking array. Each shot is checked in turn for the bonus,
      // ordinary walls, type-2 cells, enemy tanks and the field edge. Wall and type-2 hits return
      // at once, ending the scan for this frame.
      try {
         int index = 0;
         while(index <= count - 1) {
            int current = index;
            // The type is read before any removal shifts a later shot into this slot.
            int type = shots[index].type;
            switch(shots[current].direction) {
            case 1:
               // A shot takes the bonus when the bonus is visible and the shot, or the cell before
               // it, lines up with the bonus's rows and the column at bonusX+2. The bonus is
               // applied and the shot removed, from the bullet or the bomb counter as its type
               // says.
               if(this.game.bonusY > shots[current].y && this.game.bonusY > shots[current].y - 1 || this.game.bonusY + 1 < shots[current].y && this.game.bonusY + 1 < shots[current].y - 1
                     || this.game.bonusX + 2 != shots[current].x && this.game.bonusX + 2 != shots[current].x - 1 || !this.game.bonusVisible) {
                  break;
               }
               this.applyBonus();
               this.game.bonusVisible = false;
               removeAt(index, shots, count);
               if(type == 0) {
                  if(this.game.bulletCount > 0) {
                     this.game.bulletCount = this.game.bulletCount - 1;
                  }
                  count = this.game.bulletCount;
                  break;
               }
               this.game.bombCount = this.game.bombCount - 1;
               count = this.game.bombCount;
               break;
            case 2:
               // Upward shots are matched on the bonus's columns and a row just below it. The same
               // pickup and removal follow.
               if(this.game.bonusX > shots[current].x && this.game.bonusX > shots[current].x - 1 || 1 + this.game.bonusX < shots[current].x && 1 + this.game.bonusX < shots[current].x - 1
                     || this.game.bonusY + 1 != shots[current].y && this.game.bonusY + 2 != shots[current].y - 1 || !this.game.bonusVisible) {
                  break;
               }
               this.applyBonus();
               this.game.bonusVisible = false;
               removeAt(index, shots, count);
               if(type == 0) {
                  if(this.game.bulletCount > 0) {
                     this.game.bulletCount = this.game.bulletCount - 1;
                  }
                  count = this.game.bulletCount;
                  break;
               }
               this.game.bombCount = this.game.bombCount - 1;
               count = this.game.bombCount;
               break;
            case 3:
               if(this.game.bonusY > shots[current].y && this.game.bonusY > shots[current].y - 1 || this.game.bonusY + 1 < shots[current].y && this.game.bonusY + 1 < shots[current].y - 1
                     || this.game.bonusX != shots[current].x && this.game.bonusX != shots[current].x - 1 || !this.game.bonusVisible) {
                  break;
               }
               this.applyBonus();
               this.game.bonusVisible = false;
               removeAt(index, shots, count);
               if(type == 0) {
                  if(this.game.bulletCount > 0) {
                     this.game.bulletCount = this.game.bulletCount - 1;
                  }
                  count = this.game.bulletCount;
                  break;
               }
               this.game.bombCount = this.game.bombCount - 1;
               count = this.game.bombCount;
               break;
            case 4:
               if(this.game.bonusX > shots[current].x && this.game.bonusX > shots[current].x - 1 || 1 + this.game.bonusX < shots[current].x
                     && 1 + this.game.bonusX < shots[current].x - 1 || this.game.bonusY != shots[current].y && this.game.bonusY != shots[current].y - 1 || !this.game.bonusVisible) {
                  break;
               }
               this.applyBonus();
               this.game.bonusVisible = false;
               removeAt(index, shots, count);
               if(type == 0) {
                  if(this.game.bulletCount > 0) {
                     this.game.bulletCount = this.game.bulletCount - 1;
                  }
                  count = this.game.bulletCount;
                  break;
               }
               this.game.bombCount = this.game.bombCount - 1;
               count = this.game.bombCount;
               break;
            default:
               break;
            }

            // Horizontal shots are stopped by value 1 or 4 at the shot's cell or the column before
            // it, or by 4 in the column after; vertical shots check the rows above and below.
            int shotType = shots[index].type;
            boolean hitWall = false;
            switch(shots[index].direction) {
            case 1:
            case 3:
               if(this.game.board.cells[shots[index].y][shots[index].x] != 1 && this.game.board.cells[shots[index].y][shots[index].x - 1] != 1
                     && this.game.board.cells[shots[index].y][shots[index].x] != 4 && this.game.board.cells[shots[index].y][shots[index].x - 1] != 4
                     && this.game.board.cells[shots[index].y][shots[index].x + 1] != 4) {
                  break;
               }
               hitWall = true;
               break;
            case 2:
            case 4:
               if(this.game.board.cells[shots[index].y][shots[index].x] != 1 && this.game.board.cells[shots[index].y - 1][shots[index].x] != 1
                     && this.game.board.cells[shots[index].y][shots[index].x] != 4 && this.game.board.cells[shots[index].y - 1][shots[index].x] != 4
                     && this.game.board.cells[shots[index].y + 1][shots[index].x] != 4) {
                  break;
               }
               hitWall = true;
               break;
            default:
               break;
            }

            if(hitWall) {
               graphics.drawImage(this.fireImage1, shots[index].x * 11, shots[index].y * 13, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.fireImage2, shots[index].x * 11, shots[index].y * 13, Graphics.TOP | Graphics.LEFT);
               this.destroyWalls(shots[index].x, shots[index].y, shots[index].direction, shots[index], this.game.board.cells[shots[index].y][shots[index].x]);
               removeAt(index, shots, count);
               if(shotType == 0) {
                  if(this.game.bulletCount > 0) {
                     this.game.bulletCount = this.game.bulletCount - 1;
                  }
                  return;
               }
               this.game.bombCount = this.game.bombCount - 1;
               return;
            }

            // Type-2 cells: bombs always break them through destroyWalls. The first nine ordinary
            // bullets to hit such cells are absorbed and counted in steelHits, 0 up to 9; from the
            // tenth on, ordinary bullets break them too.
            if(this.game.board.cells[shots[index].y][shots[index].x] != 2 && this.game.board.cells[shots[index].y - 1][shots[index].x - 1] != 2
                  || shotType != 3 && this.game.steelHits < 9) {
               if(this.game.board.cells[shots[index].y][shots[index].x] != 2 && this.game.board.cells[shots[index].y - 1][shots[index].x - 1] != 2 || this.game.steelHits >= 9) {
                  // After a shot is removed, the next shot shifts into the same slot and is tested
                  // against the remaining enemies, until the slot runs past the shrinking count.
                  for(int enemyIndex = 0; enemyIndex <= this.game.enemyCount - 1 && current <= count - 1; enemyIndex++) {
                     switch(shots[current].direction) {
                     case 1:
                        // Horizontal shots hit a tank covering columns getX() to getX()+1 and rows
                        // getY() to getY()+1. Vertical shots use getY() to getY()+2.
                        if(shots[current].y >= GameState.units[enemyIndex].getY() && shots[current].y <= GameState.units[enemyIndex].getY() + 1
                              && shots[current].x <= GameState.units[enemyIndex].getX() + 1 && shots[current].x >= GameState.units[enemyIndex].getX()) {
                           // A variant-1 tank survives its first ordinary bullet, which only
                           // raises hits. Bombs, and any later bullet, destroy it. Kills score 200
                           // for variant 1 and 100 otherwise. spawnEnemy adds a replacement right
                           // away, so enemyCount ends where it was.
                           if(shots[current].type != 3 && GameState.units[enemyIndex].variant == 1 && GameState.units[enemyIndex].hits == 0) {
                              GameState.units[enemyIndex].hits = GameState.units[enemyIndex].hits + 1;
                           } else {
                              if(GameState.units[enemyIndex].variant == 1) {
                                 this.game.score = this.game.score + 200;
                              } else {
                                 this.game.score = this.game.score + 100;
                              }
                              this.game.lastHitCount = GameState.units[enemyIndex].hits;
                              graphics.drawImage(this.fireImage1, shots[current].x * 11 + 8, shots[current].y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                              graphics.drawImage(this.fireImage2, shots[current].x * 11 + 8, shots[current].y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                              this.removeEnemy(enemyIndex);
                              this.game.enemyCount = this.game.enemyCount - 1;
                              this.spawnEnemy();
                           }
                           shotType = shots[current].type;
                           removeAt(current, shots, count);
                           if(shotType == 0) {
                              if(this.game.bulletCount > 0) {
                                 this.game.bulletCount = this.game.bulletCount - 1;
                              }
                              count = this.game.bulletCount;
                              break;
                           }
                           this.game.bombCount = this.game.bombCount - 1;
                           count = this.game.bombCount;
                        }
                        break;
                     case 2:
                        if(shots[current].x >= GameState.units[enemyIndex].getX() && shots[current].x <= 1 + GameState.units[enemyIndex].getX()
                              && shots[current].y <= GameState.units[enemyIndex].getY() + 1 && shots[current].y >= GameState.units[enemyIndex].getY()) {
                           if(shots[current].type != 3 && GameState.units[enemyIndex].variant == 1 && GameState.units[enemyIndex].hits == 0) {
                              GameState.units[enemyIndex].hits = GameState.units[enemyIndex].hits + 1;
                           } else {
                              if(GameState.units[enemyIndex].variant == 1) {
                                 this.game.score = this.game.score + 200;
                              } else {
                                 this.game.score = this.game.score + 100;
                              }
                              this.game.lastHitCount = GameState.units[enemyIndex].hits;
                              graphics.drawImage(this.fireImage1, shots[current].x * 11 + 8, shots[current].y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                              graphics.drawImage(this.fireImage2, shots[current].x * 11 + 8, shots[current].y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                              this.removeEnemy(enemyIndex);
                              this.game.enemyCount = this.game.enemyCount - 1;
                              this.spawnEnemy();
                           }
                           shotType = shots[current].type;
                           removeAt(current, shots, count);
                           if(shotType == 0) {
                              if(this.game.bulletCount > 0) {
                                 this.game.bulletCount = this.game.bulletCount - 1;
                              }
                              count = this.game.bulletCount;
                              break;
                           }
                           this.game.bombCount = this.game.bombCount - 1;
                           count = this.game.bombCount;
                        }
                        break;
                     case 3:
                        if(shots[current].y >= GameState.units[enemyIndex].getY() && shots[current].y <= GameState.units[enemyIndex].getY() + 2
                              && shots[current].x >= GameState.units[enemyIndex].getX() && shots[current].x <= GameState.units[enemyIndex].getX() + 1) {
                           if(shots[current].type != 3 && GameState.units[enemyIndex].variant == 1 && GameState.units[enemyIndex].hits == 0) {
                              GameState.units[enemyIndex].hits = GameState.units[enemyIndex].hits + 1;
                           } else {
                              if(GameState.units[enemyIndex].variant == 1) {
                                 this.game.score = this.game.score + 200;
                              } else {
                                 this.game.score = this.game.score + 100;
                              }
                              this.game.lastHitCount = GameState.units[enemyIndex].hits;
                              graphics.drawImage(this.fireImage1, shots[current].x * 11 + 8, shots[current].y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                              graphics.drawImage(this.fireImage2, shots[current].x * 11 + 8, shots[current].y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                              this.removeEnemy(enemyIndex);
                              this.game.enemyCount = this.game.enemyCount - 1;
                              this.spawnEnemy();
                           }
                           shotType = shots[current].type;
                           removeAt(current, shots, count);
                           if(shotType == 0) {
                              if(this.game.bulletCount > 0) {
                                 this.game.bulletCount = this.game.bulletCount - 1;
                              }
                              count = this.game.bulletCount;
                              break;
                           }
                           this.game.bombCount = this.game.bombCount - 1;
                           count = this.game.bombCount;
                        }
                        break;
                     case 4:
                        if(shots[current].x >= GameState.units[enemyIndex].getX() && shots[current].x <= 1 + GameState.units[enemyIndex].getX()
                              && shots[current].y >= GameState.units[enemyIndex].getY() && shots[current].y <= GameState.units[enemyIndex].getY() + 2) {
                           if(shots[current].type != 3 && GameState.units[enemyIndex].variant == 1 && GameState.units[enemyIndex].hits == 0) {
                              GameState.units[enemyIndex].hits = GameState.units[enemyIndex].hits + 1;
                           } else {
                              if(GameState.units[enemyIndex].variant == 1) {
                                 this.game.score = this.game.score + 200;
                              } else {
                                 this.game.score = this.game.score + 100;
                              }
                              this.game.lastHitCount = GameState.units[enemyIndex].hits;
                              graphics.drawImage(this.fireImage1, shots[current].x * 11 + 8, shots[current].y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                              graphics.drawImage(this.fireImage2, shots[current].x * 11 + 8, shots[current].y * 13 + 12, Graphics.TOP | Graphics.LEFT);
                              this.removeEnemy(enemyIndex);
                              this.game.enemyCount = this.game.enemyCount - 1;
                              this.spawnEnemy();
                           }
                           shotType = shots[current].type;
                           removeAt(current, shots, count);
                           if(shotType == 0) {
                              if(this.game.bulletCount > 0) {
                                 this.game.bulletCount = this.game.bulletCount - 1;
                              }
                              count = this.game.bulletCount;
                              break;
                           }
                           this.game.bombCount = this.game.bombCount - 1;
                           count = this.game.bombCount;
                        }
                        break;
                     default:
                        break;
                     }
                  }

                  // Shots reaching the field's border (x at or below 0, x or y at 22 or more, or y
                  // below 1) are dropped here as well as in moveBullet.
                  if(index <= count - 1 && (shots[index].x <= 0 || shots[index].y < 1 || shots[index].x >= 22 || shots[index].y >= 22)) {
                     removeAt(index, shots, count);
                     if(shotType == 0) {
                        if(this.game.bulletCount > 0) {
                           this.game.bulletCount = this.game.bulletCount - 1;
                        }
                        count = this.game.bulletCount;
                     } else {
                        this.game.bombCount = this.game.bombCount - 1;
                        count = this.game.bombCount;
                     }
                  }

                  index++;
                  continue;
               }

               // An absorbed hit on a type-2 cell: the explosion is shown and the shot removed,
               // with no cell cleared.
               graphics.drawImage(this.fireImage1, shots[index].x * 11, shots[index].y * 13, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.fireImage2, shots[index].x * 11, shots[index].y * 13, Graphics.TOP | Graphics.LEFT);
               removeAt(index, shots, count);
               this.game.steelHits = this.game.steelHits + 1;
               if(shotType == 0) {
                  if(this.game.bulletCount > 0) {
                     this.game.bulletCount = this.game.bulletCount - 1;
                  }
                  return;
               }
               this.game.bombCount = this.game.bombCount - 1;
               return;
            }

            // A breaking hit on a type-2 cell clears cells through destroyWalls; for the cells in
            // columns 19 to 21 this is what run's fort check then detects.
            graphics.drawImage(this.fireImage1, shots[index].x * 11, shots[index].y * 13, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.fireImage2, shots[index].x * 11, shots[index].y * 13, Graphics.TOP | Graphics.LEFT);
            this.destroyWalls(shots[index].x, shots[index].y, shots[index].direction, shots[index], this.game.board.cells[shots[index].y][shots[index].x]);
            removeAt(index, shots, count);
            if(shotType == 0) {
               if(this.game.bulletCount > 0) {
                  this.game.bulletCount = this.game.bulletCount - 1;
               }
               return;
            }
            this.game.bombCount = this.game.bombCount - 1;
            return;
         }
      } catch (Exception e) {
      }
   }

   /**
    * Reached when a player shot hits the bonus or the player drives over it. bonusType is left as
    * it is here; run's expiry check resets it.
    */
   private void applyBonus() {
      if(this.game.bonusType == 1) {
         this.game.bombLimit = this.game.bombLimit + 2;
         return;
      }

      if(this.game.bonusType == 3) {
         this.game.lives++;
         return;
      }

      if(this.game.bonusType == 2) {
         // The shield starts at the current displayed time; run ends it 10 units later.
         this.game.shieldStartTime = this.game.timeLeft;
         this.game.invincible = true;
         return;
      }

      if(this.game.bonusType == 4) {
         // Armor lets the next damaging shot be absorbed: hitsPlayer only marks armorHits on that
         // hit.
         this.game.player.armor = 1;
         return;
      }

      if(this.game.bonusType == 5) {
         // destroys every enemy on the field and awards their points
         int last = this.game.enemyCount - 1;
         for(int i = 0; i <= last; i++) {
            if(GameState.units[i].variant == 1) {
               this.game.score = this.game.score + 200;
            } else {
               this.game.score = this.game.score + 100;
            }
         }

         // Instead of emptying the field, the count drops to 2 and the first two tanks are reused
         // at (18, 6) and (18, 13), next to spawnEnemy's two spawn points. For example, 3 normal
         // and 2 variant-1 tanks give 700 points and leave two tanks. This needs objects in slots
         // 0 and 1.
         this.game.enemyCount = 2;
         if(this.game.board.level == 7) {
            GameState.units[0].variant = 1;
            GameState.units[1].variant = 1;
         } else {
            GameState.units[0].variant = 0;
            GameState.units[1].variant = 0;
         }

         GameState.units[0].tileX = 18;
         GameState.units[0].tileY = 6;
         GameState.units[1].tileX = 18;
         GameState.units[1].tileY = 13;
      }
   }

   // Returns true when an enemy shot damages the player.
   private boolean hitsPlayer(Graphics graphics, Counters shot, int index) {
      // Shots pass through while invincible. A hit needs the shot inside the player's
      // three-by-three cell box, x to x+2 and y to y+2. With fresh armor the first hit only sets
      // armorHits; the next hit removes the armor and counts. The shot is freed and removed
      // whenever it lands, damaging or not. index must be the shot's slot in enemyBullets.
      boolean hit = false;
      try {
         if(!this.game.invincible) {
            switch(shot.direction) {
            case 1:
               if(this.game.player.y <= shot.y && this.game.player.y + 2 >= shot.y && shot.x <= this.game.player.x + 2 && shot.x >= this.game.player.x) {
                  if(this.game.player.armor == 1 && this.game.player.armorHits == 0) {
                     this.game.player.armorHits = this.game.player.armorHits + 1;
                  } else {
                     this.game.player.armorHits = 0;
                     this.game.player.armor = 0;
                     graphics.drawImage(this.fireImage1, shot.x * 11, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     graphics.drawImage(this.fireImage2, shot.x * 11, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     hit = true;
                  }
                  this.releaseEnemyBullet(index);
                  removeAt(index, this.game.enemyBullets, this.game.enemyBulletCount);
                  if(this.game.enemyBulletCount > 0) {
                     this.game.enemyBulletCount--;
                  }
               }
               break;
            case 2:
               if(this.game.player.x <= shot.x && 2 + this.game.player.x >= shot.x && shot.y <= this.game.player.y + 2 && shot.y >= this.game.player.y) {
                  if(this.game.player.armor == 1 && this.game.player.armorHits == 0) {
                     this.game.player.armorHits = this.game.player.armorHits + 1;
                  } else {
                     this.game.player.armorHits = 0;
                     this.game.player.armor = 0;
                     graphics.drawImage(this.fireImage1, shot.x * 11 + 8, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     graphics.drawImage(this.fireImage2, shot.x * 11 + 8, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     hit = true;
                  }
                  this.releaseEnemyBullet(index);
                  removeAt(index, this.game.enemyBullets, this.game.enemyBulletCount);
                  if(this.game.enemyBulletCount > 0) {
                     this.game.enemyBulletCount--;
                  }
               }
               break;
            case 3:
               if(this.game.player.y <= shot.y && this.game.player.y + 2 >= shot.y && shot.x >= this.game.player.x && shot.x <= this.game.player.x + 2) {
                  if(this.game.player.armor == 1 && this.game.player.armorHits == 0) {
                     this.game.player.armorHits = this.game.player.armorHits + 1;
                  } else {
                     this.game.player.armorHits = 0;
                     this.game.player.armor = 0;
                     graphics.drawImage(this.fireImage1, shot.x * 11 + 8, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     graphics.drawImage(this.fireImage2, shot.x * 11 + 8, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     hit = true;
                  }
                  this.releaseEnemyBullet(index);
                  removeAt(index, this.game.enemyBullets, this.game.enemyBulletCount);
                  if(this.game.enemyBulletCount > 0) {
                     this.game.enemyBulletCount--;
                  }
               }
               break;
            case 4:
               if(this.game.player.x <= shot.x && 2 + this.game.player.x >= shot.x && shot.y >= this.game.player.y && shot.y <= this.game.player.y + 2) {
                  if(this.game.player.armor == 1 && this.game.player.armorHits == 0) {
                     this.game.player.armorHits = this.game.player.armorHits + 1;
                  } else {
                     this.game.player.armorHits = 0;
                     this.game.player.armor = 0;
                     graphics.drawImage(this.fireImage1, shot.x * 11 + 8, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     graphics.drawImage(this.fireImage2, shot.x * 11 + 8, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                     hit = true;
                  }
                  this.releaseEnemyBullet(index);
                  removeAt(index, this.game.enemyBullets, this.game.enemyBulletCount);
                  if(this.game.enemyBulletCount > 0) {
                     this.game.enemyBulletCount--;
                  }
               }
               break;
            default:
               break;
            }
         }
      } catch (Exception e) {
      }
      return hit;
   }

   /**
    * Adds a new tank at the end of units, counting the spawn first. It tries (18, 5), then (18,
    * 13), then a random free spot. It then alternates the AI mode, decides whether the tank is
    * strong, and lets the tank act once at once.
    */
   private void spawnEnemy() {
      try {
         int spawnX = 18;
         this.game.spawnsSinceStrong++;
         this.game.enemyCount = this.game.enemyCount + 1;
         GameState.units[this.game.enemyCount - 1] = new TankSprite(this.game);

         // check whether the upper spawn point is occupied
         int occupied = 0;
         // The upper area is columns 16 to 22 and rows 3 to 7. It counts as taken if the player is
         // inside it or any earlier tank (not the new one) is.
         if(this.game.player.y < 3 || this.game.player.y > 7 || this.game.player.x < 16 || this.game.player.x > 22) {
            for(int i = 0; i < this.game.enemyCount - 1; i++) {
               if(GameState.units[i].getY() >= 3 && GameState.units[i].getY() <= 7 && GameState.units[i].getX() >= 16 && GameState.units[i].getX() <= 22) {
                  occupied = 1;
                  break;
               }
            }
         } else {
            occupied = 1;
         }

         int spawnY;
         // A spawn row of 0 marks the upper point as taken, meaning the lower point must be tried.
         if((spawnY = occupied > 0 ? 0 : 5) == 0) {
            // check whether the lower spawn point is occupied
            int lowerOccupied = 0;
            // The lower area is columns 16 to 22 and rows 13 to 15, and is tested the same way.
            if(this.game.player.y < 13 || this.game.player.y > 15 || this.game.player.x < 16 || this.game.player.x > 22) {
               for(int i = 0; i < this.game.enemyCount - 1; i++) {
                  if(GameState.units[i].getY() >= 13 && GameState.units[i].getY() <= 15 && GameState.units[i].getX() >= 16 && GameState.units[i].getX() <= 22
                        || this.game.player.y >= 17 && this.game.player.y <= 22 && this.game.player.x >= 23 && this.game.player.x <= 22) {
                     lowerOccupied = 1;
                     break;
                  }
               }
            } else {
               lowerOccupied = 1;
            }
            spawnY = lowerOccupied > 0 ? 0 : 13;
         }

         if(spawnY == 0) {
            // both spawn points are taken: pick a free random spot away from the player
            boolean found = false;
            // The fallback loop draws positions from 10 to 20 until the whole three-by-three block
            // there is empty (nine cells of 0). It also needs at least two tanks counting the new
            // one, a column at least 4 away from the first tank, a row at least 4 away from the
            // player, and either the column at least 4 from the player or the row at least 4 from
            // the first tank.
            while(!found) {
               spawnX = this.random.nextInRange(10, 20);
               spawnY = this.random.nextInRange(10, 20);
               int freeCells = 0;
               for(int column = spawnX; column < spawnX + 3; column++) {
                  for(int row = spawnY; row < spawnY + 3; row++) {
                     if(this.game.board.cellAt(column, row) == 0) {
                        freeCells++;
                     }
                  }
               }

               if(freeCells >= 9 && 0 <= this.game.enemyCount - 2 && Math.abs(spawnX - GameState.units[0].getX()) >= 4
                     && (Math.abs(spawnX - this.game.player.x) >= 4 || Math.abs(spawnY - GameState.units[0].getY()) >= 4)
                     && Math.abs(spawnY - this.game.player.y) >= 4) {
                  found = true;
               }
            }
         }

         int aiMode;
         // The AI mode alternates between 3 (heads for the player) and 2 (for the fort) on each spawn.
         if(this.nextSpawnChasesPlayer) {
            this.nextSpawnChasesPlayer = false;
            aiMode = 3;
         } else {
            this.nextSpawnChasesPlayer = true;
            aiMode = 2;
         }

         // Every level-7 spawn is placed with final argument 1, the same argument used for strong
         // tanks below, and is counted in strongTankCount.
         if(this.game.board.level == 7) {
            GameState.units[this.game.enemyCount - 1].place(spawnX, spawnY, 1, this.game.board, aiMode, 1);
            this.game.strongTankCount = this.game.strongTankCount + 1;
            if(GameState.units[this.game.enemyCount - 1].update(this.game.player.x, this.game.player.y)) {
               this.enemyFire(GameState.units[this.game.enemyCount - 1]);
            }
            return;
         }

         // With an interval of 3, spawnsSinceStrong runs 1, 2, 3; the third spawn passes 3 > 2 and
         // becomes strong if the limit allows, and the count restarts at 0.
         if(this.game.strongTankCount < this.game.strongTankLimit && this.game.spawnsSinceStrong > this.game.strongTankInterval - 1) {
            GameState.units[this.game.enemyCount - 1].place(spawnX, spawnY, 1, this.game.board, aiMode, 1);
            this.game.strongTankCount = this.game.strongTankCount + 1;
            this.game.spawnsSinceStrong = 0;
         } else {
            GameState.units[this.game.enemyCount - 1].place(spawnX, spawnY, 1, this.game.board, aiMode, 0);
         }

         // The new tank acts once right away and fires if update returns true.
         if(GameState.units[this.game.enemyCount - 1].update(this.game.player.x, this.game.player.y)) {
            this.enemyFire(GameState.units[this.game.enemyCount - 1]);
         }
      } catch (Exception e) {
      }
   }

   // Lets the enemy that fired the given shot fire again.
   private void releaseEnemyBullet(int index) {
      // Clears bulletIndex on the tank whose recorded shot id matches this shot, so it may fire
      // again. If that tank has been removed, nothing matches.
      try {
         for(int i = 0; i <= this.game.enemyCount - 1; i++) {
            if(GameState.units[i].bulletIndex == this.game.enemyBullets[index].index) {
               GameState.units[i].bulletIndex = -1;
            }
         }
      } catch (Exception e) {
      }
   }

   // Draws a number right-aligned using the digit strip image.
   private static void drawNumber(Graphics graphics, int x, int y, int value, int digits, Image image) {
      // Digits are drawn right to left. Each one clips an 8 by 13 window and shifts the strip left
      // by digit times 8 (digit << 3). For example, 305 with three digits at x 50 draws 5 at 66, 0
      // at 58 and 3 at 50. The clip is reset to the full 240 by 320 screen afterwards.
      int digitX = x + 8 * (digits - 1);
      for(int i = 0; i < digits; i++) {
         int digit = value % 10;
         graphics.setClip(digitX, y, 8, 13);
         graphics.drawImage(image, digitX - (digit << 3), y, Graphics.TOP | Graphics.LEFT);
         value /= 10;
         digitX -= 8;
      }

      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Also advances the game: the timer counts down once per paint, collisions are resolved and
    * shots are moved here. While halted it draws and steps whichever end animation applies; each
    * animation ends by clearing running, after which the loop waits.
    */
   public final void paint(Graphics graphics) {
      try {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         if(this.game.halted) {
            // Frees every enemy's shot link while an end screen is up.
            for(int i = 0; i <= this.game.enemyCount - 1; i++) {
               GameState.units[i].bulletIndex = -1;
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            if(this.game.gameOver) {
               if(this.flashToggle) {
                  graphics.drawImage(this.lightningImage, 50, 150, Graphics.TOP | Graphics.LEFT);
                  this.flashToggle = false;
               } else {
                  this.flashToggle = true;
               }

               graphics.drawImage(this.overImage, this.overTextX + 30, 105, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.gameImage, this.gameTextX - 40, 105, Graphics.TOP | Graphics.LEFT);
               // The two images slide until either reaches its stop. From -97 and 240 both arrive
               // after 41 frames (gameTextX 67, overTextX 76), drawn at 106 and 27. The 132 wrap
               // is never reached from -97.
               if(this.overTextX != 76 && this.gameTextX != 67) {
                  this.gameTextX += 4;
                  this.overTextX -= 4;
                  if(this.gameTextX == 132) {
                     this.gameTextX = -93;
                  }
               } else if(this.endDelay < 45) {
                  this.endDelay++;
               } else {
                  graphics.setColor(0, 0, 0);
                  graphics.fillRect(0, 0, 240, 320);
                  graphics.drawImage(this.overImage, this.overTextX + 30, 105, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(this.gameImage, this.gameTextX - 40, 105, Graphics.TOP | Graphics.LEFT);
                  this.running = false;
                  this.game.halted = false;
               }
            } else if(this.game.levelComplete) {
               graphics.drawImage(this.levelImage, 0, this.game.levelBannerY, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.completeImage, 0, this.game.completeBannerY, Graphics.TOP | Graphics.LEFT);
               // When the level banner reaches -5, after 27 frames from -140, the drops fall for
               // 11 frames (bloodTicks 0 to 10) before running is cleared. Once the loop waits,
               // input is unlocked, so key -6 can start the next level.
               if(this.game.levelBannerY == -5) {
                  for(int i = 0; i < 7; i++) {
                     graphics.drawImage(this.bloodImage, this.bloodX[i], this.bloodY[i], Graphics.TOP | Graphics.LEFT);
                     this.bloodY[i] = this.bloodY[i] + i;
                  }

                  if(this.bloodTicks == 10) {
                     this.running = false;
                  } else {
                     this.bloodTicks++;
                  }
               } else {
                  this.game.levelBannerY = this.game.levelBannerY + 5;
                  this.game.completeBannerY = this.game.completeBannerY - 3;
               }
            } else if(this.game.gameFinished) {
               // The tank rises 3 px per frame; from 208 it is drawn for the last time at -38 and
               // then sits at -41. From then on only the strip and the fireworks show.
               if(this.tankY >= -39) {
                  graphics.drawImage(this.tankImage, 35, this.tankY, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(this.stripImage, 5, this.tankY + 39, Graphics.TOP | Graphics.LEFT);
                  this.tankY -= 3;
               } else if(this.tankY <= -39) {
                  graphics.drawImage(this.stripImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                  // A firework is drawn every sixth frame at the spot the loop last picked.
                  if(this.fireworkCount <= 20) {
                     if(this.fireworkDelay == 5) {
                        graphics.drawImage(this.fireImage1, this.fireworkX, this.fireworkY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(this.fireImage2, this.fireworkX, this.fireworkY, Graphics.TOP | Graphics.LEFT);
                        this.fireworkDelay = 0;
                     } else {
                        this.fireworkDelay++;
                     }
                  }
               }

               // After 20 fireworks have been placed, the screen is cleared to the strip and the
               // loop is stopped.
               if(this.fireworkCount >= 20) {
                  graphics.setColor(0, 0, 0);
                  graphics.fillRect(0, 0, 240, 320);
                  graphics.drawImage(this.stripImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                  this.running = false;
               }
            }

            graphics.setColor(0, 0, 0);
            String scoreText = String.valueOf(this.game.score);
            int length = scoreText.length();
            drawNumber(graphics, 1, 5, this.game.score, length, this.numbersImage);
            // While only a level is complete, one pair of soft-key labels is drawn. On game over
            // or finish another pair is drawn, and the game is marked stopped and not resumable.
            if(!this.game.gameOver && !this.game.gameFinished) {
               Protector.drawClipped(graphics, this.protector.softKeySheet, 35, 19, 2, 296, 0);
               Protector.drawClipped(graphics, this.protector.softKeySheet, 35, 19, 206, 296, 2);
               return;
            }

            graphics.setColor(255, 255, 255);
            Protector.drawClipped(graphics, this.protector.softKeySheet, 35, 19, 2, 296, 3);
            Protector.drawClipped(graphics, this.protector.softKeySheet, 35, 19, 210, 296, 4);
            this.game.resumable = false;
            this.game.stopped = true;
            return;
         }

         graphics.setColor(0, 0, 0);
         graphics.setFont(this.font);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(255, 255, 255);
         graphics.setFont(this.font);
         graphics.drawImage(this.scoreImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(this.scoreBarImage, 0, 298, Graphics.TOP | Graphics.LEFT);
         String scoreText = String.valueOf(this.game.score);
         int length = scoreText.length();
         drawNumber(graphics, 50, 2, this.game.score, length, this.numbersImage);
         graphics.drawImage(this.lifeIcon, 132, 2, Graphics.TOP | Graphics.LEFT);
         graphics.drawString("x " + this.game.lives, 153, 0, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(this.clockIcon, 190, 2, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(this.bombIcon, 13, 300, Graphics.TOP | Graphics.LEFT);
         // Bombs left is the allowance minus the bombs already fired this level.
         int bombsLeft = this.game.bombLimit - this.game.bombsUsed;
         graphics.drawString("x " + bombsLeft, 39, 300, Graphics.TOP | Graphics.LEFT);
         // The displayed time is timeTicks / 4 rounded up. For example, 10 ticks shows 3, then the
         // count drops to 9. So one displayed unit lasts four paints.
         this.game.timeLeft = this.game.timeTicks / 4;
         if(this.game.timeTicks % 4 != 0) {
            this.game.timeLeft++;
         }

         this.game.timeTicks--;
         graphics.drawString(" " + this.game.timeLeft, 210, 0, Graphics.TOP | Graphics.LEFT);
         this.game.board.draw(graphics);
         if(this.game.bonusVisible) {
            graphics.drawImage(this.bonusImage, this.game.bonusX * 11, this.game.bonusY * 13 + 8, Graphics.TOP | Graphics.LEFT);
         }

         // Driving over the bonus also collects it. The player's pixel position must fall within
         // one column left to two columns right of the bonus, and two rows above to one row below
         // its top. For example, a bonus at (5, 10) accepts player columns 4 to 7 and rows 9 to
         // 12.
         int bonusLeft = this.game.bonusX * 11;
         int bonusTop = this.game.bonusY * 13 + 13;
         if(this.game.player.x * 11 >= bonusLeft - 11 && this.game.player.x * 11 <= bonusLeft + 22 && this.game.player.y * 13 >= bonusTop - 26
               && this.game.player.y * 13 <= bonusTop + 13 && this.game.bonusVisible) {
            this.applyBonus();
            this.game.bonusVisible = false;
         }

         // Collisions are resolved at the positions from the end of the previous frame, before any
         // shot moves.
         this.checkBulletHits(graphics, this.game.bullets, this.game.bulletCount);
         this.checkBulletHits(graphics, this.game.bombs, this.game.bombCount);
         this.checkEnemyBulletHits(graphics);

         for(int i = 0; i <= this.game.bulletCount - 1; i++) {
            if(this.moveBullet(graphics, this.game.bullets[i], 1, true)) {
               removeAt(i, this.game.bullets, this.game.bulletCount);
               if(this.game.bulletCount > 0) {
                  this.game.bulletCount = this.game.bulletCount - 1;
               }
            }
         }

         // Bombs that reach the edge are removed the same way as bullets.
         for(int i = 0; i <= this.game.bombCount - 1; i++) {
            if(this.moveBullet(graphics, this.game.bombs[i], 3, true)) {
               removeAt(i, this.game.bombs, this.game.bombCount);
               this.game.bombCount = this.game.bombCount - 1;
            }
         }

         // Enemy shots that leave the field free their shooter. The rest may strike the fort or
         // the player.
         for(int i = 0; i <= this.game.enemyBulletCount - 1; i++) {
            if(this.moveBullet(graphics, this.game.enemyBullets[i], 1, false)) {
               this.releaseEnemyBullet(i);
               removeAt(i, this.game.enemyBullets, this.game.enemyBulletCount);
               if(this.game.enemyBulletCount > 0) {
                  this.game.enemyBulletCount = this.game.enemyBulletCount - 1;
               }
               continue;
            }

            Counters shot = this.game.enemyBullets[i];
            try {
               // enemy shot reaching the player's fort
               if(8 <= shot.y && 11 >= shot.y && shot.x <= 2 && this.game.fortHits <= 3 && this.isFortBreached(8, 12, 2, 0, 1, 6)) {
                  this.game.fortHits++;
                  graphics.drawImage(this.fireImage1, shot.x * 11, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(this.fireImage2, shot.x * 11, shot.y * 13 + 8, Graphics.TOP | Graphics.LEFT);
                  this.releaseEnemyBullet(i);
                  removeAt(i, this.game.enemyBullets, this.game.enemyBulletCount);
                  if(this.game.enemyBulletCount > 0) {
                     this.game.enemyBulletCount--;
                  }
                  continue;
               }
            } catch (Exception e) {
            }

            // Three damaging hits cost a life and move the player back to (1, 5) facing right.
            // With no lives left only the hit count resets, and run ends the game because lives
            // are below 1.
            if(this.hitsPlayer(graphics, this.game.enemyBullets[i], i)) {
               this.game.playerHits++;
               if(this.game.playerHits >= 3) {
                  if(this.game.lives >= 1) {
                     this.game.lives--;
                     this.game.player.setPosition(1, 5);
                     this.game.player.setDirection(3);
                     this.game.direction = 3;
                     this.game.player.update();
                  }
                  this.game.playerHits = 0;
               }
            }
         }

         for(int i = 0; i < this.game.enemyCount; i++) {
            GameState.units[i].paint(graphics);
         }

         // Each direction selects a base frame (0, 2, 4 or 6) and two flame positions. animToggle
         // alternates between the base frame and the next one, giving a two-frame animation.
         Player2 player = this.game.player;
         player.flashX1 = 0;
         player.flashX2 = 0;
         player.flashY1 = 0;
         player.flashY2 = 0;
         try {
            switch(player.direction) {
            case 1:
               player.frame = 0;
               player.flashX1 = player.x * 11 + 3;
               player.flashX2 = player.x * 11 + 5;
               player.flashY1 = player.y * 13 + 4;
               player.flashY2 = player.y * 13 + 9;
               break;
            case 2:
               player.frame = 2;
               player.flashX1 = player.x * 11 + 6;
               player.flashX2 = player.x * 11 + 1;
               player.flashY1 = player.y * 13;
               player.flashY2 = player.y * 13 + 4;
               break;
            case 3:
               player.frame = 4;
               player.flashX1 = player.x * 11 - 6;
               player.flashX2 = player.x * 11 - 9;
               player.flashY1 = player.y * 13;
               player.flashY2 = player.y * 13 - 4;
               break;
            case 4:
               player.frame = 6;
               player.flashX1 = player.x * 11;
               player.flashX2 = player.x * 11 + 6;
               player.flashY1 = player.y * 13 + 6;
               player.flashY2 = player.y * 13 + 9;
               break;
            default:
               break;
            }

            // Plain frames without armor, strong frames with unused armor, and strong frames with
            // flames once armorHits shows the armor has taken a hit.
            if(player.animToggle) {
               if(player.armor == 0 && player.armorHits == 0) {
                  graphics.drawImage(player.frames[player.frame], player.x * 11, player.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
               } else if(player.armor == 1 && player.armorHits == 0) {
                  graphics.drawImage(TankSprite.strongFrames[player.frame], player.x * 11, player.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(TankSprite.strongFrames[player.frame], player.x * 11, player.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(TankSprite.fireImage1, player.flashX1, player.flashY1 + 16, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(TankSprite.fireImage2, player.flashX2, player.flashY2 + 16, Graphics.TOP | Graphics.LEFT);
               }
               player.animToggle = false;
               return;
            }

            if(player.armor == 0 && player.armorHits == 0) {
               graphics.drawImage(player.frames[player.frame + 1], player.x * 11, player.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
            } else if(player.armor == 1 && player.armorHits == 0) {
               graphics.drawImage(TankSprite.strongFrames[player.frame + 1], player.x * 11, player.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawImage(TankSprite.strongFrames[player.frame + 1], player.x * 11, player.y * 13 + 16, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(TankSprite.fireImage1, player.flashX1, player.flashY1 + 16, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(TankSprite.fireImage2, player.flashX2, player.flashY2 + 16, Graphics.TOP | Graphics.LEFT);
            }
            player.animToggle = true;
         } catch (Exception e) {
         }
      } catch (Exception e) {
         // A failure here is only printed, and the next repaint draws again.
         System.out.println("paint " + e.getClass());
      }
   }
}
