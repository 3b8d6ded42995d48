/*
 * Holds the whole state of one game (player, board, up to four enemy tanks, pools of player
 * bullets, enemy bullets and bombs, and many counters and flags), sets each of seven levels up,
 * and saves and loads that state through a MIDP record store. saveState writes nine records:
 * sound, game-over and resumable flags, best score, a packed state buffer, the board cells, and
 * three numbers as decimal text. loadState reads them back, restoring the board before the packed
 * state so the new player and tanks can be linked to the restored board. The byte buffer and its
 * cursor are fields shared by the save and restore helpers, so these calls must not overlap. When
 * the store holds fewer than nine records, loadState writes defaults instead, and writeRecord then
 * appends rather than overwrites.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds the game state, sets up levels and saves/loads the state
 * to and from the record store.
 */
final class GameState {

	/**
	 * Built with this state object; loadLevel and restoreState only rebuild it when needed, and
	 * each call points its map at the current board.
	 */
	public Player2 player = new Player2(0, 0, this);
	public GameBoard board = new GameBoard();

	/**
	 * Static, so all GameState instances share these four tank slots; four is the most any level
	 * asks for (level 7). Only the first enemyCount slots are saved, restored and placed.
	 */
	public static TankSprite units[] = {
		null, null, null, null
	};

	/**
	 * Only the first bulletCount slots are treated as live when saving and restoring; the same
	 * holds for enemyBullets with enemyBulletCount and bombs with bombCount.
	 */
	public Counters bullets[] = {
		null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null
	};

	public Counters enemyBullets[] = {
		null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null
	};

	public Counters bombs[] = {
		null, null, null, null, null, null, null
	};

	/**
	 * Saved only to a multiple of 50, so a restored value may be up to 49 lower than it was.
	 */
	public int timeLeft;
	/**
	 * Set by loadLevel to 440 + 120 * level and, like timeLeft, saved only to a multiple of 50.
	 */
	public int timeTicks;
	public int bonusX;
	public int bonusY;

	/** Screen-scroll offsets in pixels. */
	public int levelBannerY = -115;
	/**
	 * Read back with & 0xFF, so values 0 to 255 survive a save; 208 is cast to the byte -48 and
	 * restores as 208. levelBannerY is read signed instead, so its -115 survives because it lies
	 * in -128 to 127.
	 */
	public int completeBannerY = 208;
	public boolean soundOn;

	public int strongTankLimit, score, strongTankCount, spawnsSinceStrong;
	boolean gameOver;
	public int steelHits, direction, bulletCount;
	public int enemyBulletCount;
	/**
	 * Running index into saveBuffer, used by restoreBoard and by the board part of saveState.
	 */
	private int byteIndex;
	public int fortHits;
	public int enemyCount;
	public int lastHitCount;
	public int bombCount;
	public int bombsUsed;
	public int bombLimit;
	public int bonusType;
	public int strongTankInterval;
	public boolean levelComplete;
	public int lives;
	public int bonusStartTime;
	public int fortWallHits;

	public boolean invincible;
	public boolean bonusVisible;
	public int shieldStartTime;
	public boolean stopped;
	public boolean tutorialDone;
	public boolean gameFinished;
	/**
	 * Raised to score whenever saveState runs, then stored as decimal text in record 3.
	 */
	public int bestScore;
	/**
	 * Stored in record 4 as 1 for true and 0 for false, unlike the sound and game-over flags,
	 * which are stored inverted.
	 */
	public boolean resumable;
	/**
	 * Set by halt, by every loadLevel call, and by loadState when the store has too few records.
	 */
	public boolean halted;
	public int playerHits;

	/**
	 * Holds the packed state (340 bytes) or the board cells (900 bytes) while saving, and the
	 * record being read while loading; loadState sets it to null once done.
	 */
	private byte[] saveBuffer;

	/**
	 * Clears the counters and flags and starts with three lives; the banner offsets keep their
	 * field initialisers, and enemyCount, strongTankLimit and gameOver keep Java's default zero or
	 * false.
	 */
	GameState() {
		timeLeft = 0;
		timeTicks = 0;
		score = 0;
		strongTankCount = 0;
		spawnsSinceStrong = 0;
		steelHits = 0;
		direction = 0;
		bulletCount = 0;
		enemyBulletCount = 0;
		fortHits = 0;
		bombCount = 0;
		bombsUsed = 0;
		bombLimit = 0;
		lives = 3;
		fortWallHits = 0;
		bonusType = 0;
		shieldStartTime = 0;
		strongTankInterval = 0;
		invincible = false;
		bonusVisible = false;
		stopped = false;
		levelComplete = false;
		tutorialDone = false;
		gameFinished = false;
		playerHits = 0;
	}


	/** Whether each of the five bonuses has appeared, saved with the game state. */
	boolean bonusGiven[] = {
		false, false, false, false, false
	};

	/**
	 * Set by saveState from the record count and read by writeRecord to choose between adding and
	 * replacing a record.
	 */
	private boolean newStore;

	/**
	 * Write data to record store; adds a new record when the store was just created
	 */
	public final void writeRecord(RecordStore rs, byte[] data, int recordNum) {
		// Any failure is caught and dropped, so one record that cannot be written does not stop
		// saveState from writing the others.
		try {
			if (newStore) {
				// addRecord appends and ignores recordNum; in a new empty store the nine calls in
				// saveState receive record IDs 1 to 9 in call order, which is what loadState later
				// expects.
				rs.addRecord(data, 0, data.length);
				return;
			}
			// Replaces the whole content of record recordNum with data.
			rs.setRecord(recordNum, data, 0, data.length);
		} catch (RecordStoreNotFoundException rsnfe) {
			// record not found
		} catch (Exception e) {
		}		
	}

	/**
	 * Restore board from saved byte buffer
	 */
	private void restoreBoard() {
		// Builds a fresh GameBoard and fills its 22 by 22 cells from the first 484 bytes of
		// saveBuffer. It must run before restoreState, which hands this board to the player and
		// the tanks.
		try {
			board = new GameBoard();
			byteIndex = 0;
			for (int i = 0; i < 22; i++) {
				for (int j = 0; j < 22; j++) {
					// Row-major order, matching saveState: cell [i][j] comes from byte i * 22 + j,
					// so [1][0] is byte 22.
					board.cells[i][j] = saveBuffer[byteIndex];
					byteIndex++;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Restore player and game state from saved byte buffer
	 */
	private void restoreState() {
		// Replaces the player and reads the packed layout written by saveState. Bytes are signed,
		// so a stored value above 127 comes back negative, except completeBannerY. If any read
		// fails, the fields set up to that point keep their new values and the rest keep their old
		// ones.
		try {
			player = new Player2(0, 0, this);
			player.x = saveBuffer[0];
			player.y = saveBuffer[1];
			player.direction = saveBuffer[3];
			player.armor = saveBuffer[4];
			player.armorHits = saveBuffer[5];
			player.map = board;
			lives = saveBuffer[6];
			// Undoes the hundreds-plus-fifty packing; stored bytes 2 and 1 give 2 * 100 + 1 * 50 =
			// 250.
			timeLeft = (saveBuffer[7] * 100) + (saveBuffer[8] * 50);
			timeTicks = (saveBuffer[9] * 100) + (saveBuffer[10] * 50);
			strongTankLimit = saveBuffer[11];
			strongTankCount = saveBuffer[12];
			spawnsSinceStrong = saveBuffer[13];
			bonusX = saveBuffer[14];
			bonusY = saveBuffer[15];
			bulletCount = saveBuffer[16];
			enemyBulletCount = saveBuffer[17];
			enemyCount = saveBuffer[18];
			lastHitCount = saveBuffer[19];
			bombCount = saveBuffer[20];
			bombsUsed = saveBuffer[21];
			bombLimit = saveBuffer[22];
			bonusType = saveBuffer[23];
			strongTankInterval = saveBuffer[24];
			fortHits = saveBuffer[25];
			steelHits = saveBuffer[26];
			direction = saveBuffer[27];
			// Sets the level on the board that restoreBoard has just built.
			board.level = saveBuffer[28];
			fortWallHits = saveBuffer[29];
			// Each flag byte counts as true only when it is exactly 1; any other value reads as
			// false.
			if (saveBuffer[30] == 1) { // invincible
				invincible = true;
			} else {
				invincible = false;
			}
			if (saveBuffer[31] == 1) { // bonusVisible
				bonusVisible = true;
			} else {
				bonusVisible = false;
			}
			if (saveBuffer[32] == 1) { // stopped
				stopped = true;
			} else {
				stopped = false;
			}
			if (saveBuffer[33] == 1) { // levelComplete
				levelComplete = true;
			} else {
				levelComplete = false;
			}
			if (saveBuffer[34] == 1) { // tutorialDone
				tutorialDone = true;
			} else {
				tutorialDone = false;
			}
			if (saveBuffer[35] == 1) { // gameFinished
				gameFinished = true;
			} else {
				gameFinished = false;
			}
			levelBannerY = saveBuffer[36];
			completeBannerY = saveBuffer[37] & 0xFF;
			// The variable part starts right after the 38 fixed bytes, and its blocks come in the
			// same order saveState writes them: tanks, bullets, enemy bullets, bombs, bonus flags,
			// playerHits.
			int index = 38;
			// The tank count read from byte 18 decides how many 7-byte blocks are read; new
			// TankSprite objects replace any in those slots.
			for (int i = 0; i <= enemyCount - 1; i++) {
				units[i] = new TankSprite(this);
				// saveState writes these two bytes from getX and getY; here they go into tileX and
				// tileY.
				units[i].tileX = saveBuffer[index];
				index++;
				units[i].tileY = saveBuffer[index];
				index++;
				// The third tank byte is skipped, and bulletIndex always starts at -1 after a
				// load.
				units[i].bulletIndex = -1;
				index++;
				units[i].aiMode = saveBuffer[index];
				index++;
				units[i].direction = saveBuffer[index];
				index++;
				units[i].variant = saveBuffer[index];
				index++;
				units[i].hits = saveBuffer[index];
				// Links the tank to the restored board after its fields are set.
				units[i].setMap(board);
				index++;
			}
			// Bullet blocks start at 38 + 7 * enemyCount; with 2 tanks the first bullet begins at
			// byte 52.
			for (int i = 0; i <= bulletCount - 1; i++) {
				bullets[i] = new Counters();
				bullets[i].index = saveBuffer[index];
				index++;
				bullets[i].type = saveBuffer[index];
				index++;
				bullets[i].direction = saveBuffer[index];
				index++;
				bullets[i].x = saveBuffer[index];
				index++;
				bullets[i].y = saveBuffer[index];
				index++;
			}
			for (int i = 0; i <= enemyBulletCount - 1; i++) {
				enemyBullets[i] = new Counters();
				enemyBullets[i].index = saveBuffer[index];
				index++;
				enemyBullets[i].type = saveBuffer[index];
				index++;
				enemyBullets[i].direction = saveBuffer[index];
				index++;
				enemyBullets[i].x = saveBuffer[index];
				index++;
				enemyBullets[i].y = saveBuffer[index];
				index++;
			}
			for (int i = 0; i <= bombCount - 1; i++) {
				bombs[i] = new Counters();
				bombs[i].index = saveBuffer[index];
				index++;
				bombs[i].type = saveBuffer[index];
				index++;
				bombs[i].direction = saveBuffer[index];
				index++;
				bombs[i].x = saveBuffer[index];
				index++;
				bombs[i].y = saveBuffer[index];
				index++;
			}
			for (int i = 0; i < 5; i++) {
				// Any nonzero byte marks the bonus as given.
				if (saveBuffer[index] == 0) { // bonusGiven
					bonusGiven[i] = false;
				} else {
					bonusGiven[i] = true;
				}
				index++;
			}
			// The last byte; with 2 tanks and no bullets or bombs it is byte 38 + 14 + 5 = 57.
			playerHits = saveBuffer[index];
		} catch (Exception e) {
		}
	}

	/**
	 * Write game state to record store
	 */
	public final void saveState() {
		// One-byte buffer reused for each single-flag record.
		byte record[] = new byte[1];
		String s;
		try {
			// The second argument creates the store if it does not exist yet.
			RecordStore recordStore = RecordStore.openRecordStore(
					"AstProtector$60",true);
			// With fewer than nine records the store counts as new, so every writeRecord call
			// below appends instead of overwriting.
			if (recordStore.getNumRecords() < 9) {
				newStore = true;
			} else {
				newStore = false;
			}
			// Stored inverted: 0 means sound on and 1 means off, and loadState reads it the same
			// way.
			if (soundOn) {
				record[0] = 0;
			} else {
				record[0] = 1;
			}
			// write soundOn
			writeRecord(recordStore,record,1);
			// Stored inverted like sound: 0 means game over, and loadState reads 0 as true.
			if (gameOver) {
				record[0] = 0;
			} else {
				record[0] = 1;
			}
			// write gameOver
			writeRecord(recordStore,record,2);
			
			if (score > bestScore) {
				bestScore = score;
			}
			// Stored as decimal text because loadState parses it with Integer.parseInt.
			s = String.valueOf(bestScore);
			// write bestScore
			writeRecord(recordStore,s.getBytes(),3);
			if (resumable) {
				record[0] = 1;
			} else {
				record[0] = 0;
			}
			// write resumable
			writeRecord(recordStore,record,4);
			
			try {
				/*
				 * Store the player / gameState variables.
				 */

				if (saveBuffer != null) {
					// Drops the old buffer and asks for garbage collection before allocating a new
					// one.
					saveBuffer = null;
					System.gc();
				}
				// Layout: 38 fixed bytes, then 7 per tank, then 5 each per bullet, enemy bullet and
				// bomb, then 5 bonus flags and playerHits; for example, 2 tanks and nothing else puts
				// playerHits at index 57. Byte 2 is never written.
				saveBuffer = new byte[340];
				// Each cast keeps only the low 8 bits, so a value must lie in -128 to 127 to
				// round-trip; completeBannerY alone is read back unsigned (0 to 255).
				saveBuffer[0] = (byte) player.x;
				saveBuffer[1] = (byte) player.y;
				saveBuffer[3] = (byte) player.direction;
				saveBuffer[4] = (byte) player.armor;
				saveBuffer[5] = (byte) player.armorHits;
				saveBuffer[6] = (byte) lives;
				// Clock values are stored as hundreds plus one bit for an extra 50, so they
				// come back rounded down to a multiple of 50; for example, 275 gives 2 and 1,
				// which restores as 250.
				saveBuffer[7] = (byte) (timeLeft / 100);
				// 275 / 50 = 5 and 5 % 2 = 1, so the fifty bit is set.
				saveBuffer[8] = (byte) ((timeLeft / 50) % 2);
				saveBuffer[9] = (byte) (timeTicks / 100);
				saveBuffer[10] = (byte) ((timeTicks / 50) % 2);
				saveBuffer[11] = (byte) strongTankLimit;
				saveBuffer[12] = (byte) strongTankCount;
				saveBuffer[13] = (byte) spawnsSinceStrong;
				saveBuffer[14] = (byte) bonusX;
				saveBuffer[15] = (byte) bonusY;
				saveBuffer[16] = (byte) bulletCount;
				saveBuffer[17] = (byte) enemyBulletCount;
				saveBuffer[18] = (byte) enemyCount;
				saveBuffer[19] = (byte) lastHitCount;
				saveBuffer[20] = (byte) bombCount;
				saveBuffer[21] = (byte) bombsUsed;
				saveBuffer[22] = (byte) bombLimit;
				saveBuffer[23] = (byte) bonusType;
				saveBuffer[24] = (byte) strongTankInterval;
				saveBuffer[25] = (byte) fortHits;
				saveBuffer[26] = (byte) steelHits;
				saveBuffer[27] = (byte) direction;
				saveBuffer[28] = (byte) board.level;
				saveBuffer[29] = (byte) fortWallHits;
				if (invincible) {
					saveBuffer[30] = 1;
				} else {
					saveBuffer[30] = 0;
				}
				if (bonusVisible) {
					saveBuffer[31] = 1;
				} else {
					saveBuffer[31] = 0;
				}
				if (stopped) {
					saveBuffer[32] = 1;
				} else {
					saveBuffer[32] = 0;
				}
				if (levelComplete) {
					saveBuffer[33] = 1;
				} else {
					saveBuffer[33] = 0;
				}
				if (tutorialDone) {
					saveBuffer[34] = 1;
				} else {
					saveBuffer[34] = 0;
				}
				if (gameFinished) {
					saveBuffer[35] = 1;
				} else {
					saveBuffer[35] = 0;
				}
				// -115 fits a signed byte and restores unchanged.
				saveBuffer[36] = (byte) levelBannerY;
				// Values 128 to 255 become negative bytes here and are masked back in
				// restoreState; 208 becomes -48.
				saveBuffer[37] = (byte) completeBannerY;
				int index = 38;
				// restoreState reads this block back into tileX and tileY and skips the third
				// byte, resetting bulletIndex to -1.
				for (int j = 0; j <= enemyCount - 1; j++) {
					// each tank takes 7 bytes
					saveBuffer[index] = (byte) units[j].getX();
					index++;
					saveBuffer[index] = (byte) units[j].getY();
					index++;
					saveBuffer[index] = (byte) units[j].bulletIndex;
					index++;
					saveBuffer[index] = (byte) units[j].aiMode;
					index++;
					saveBuffer[index] = (byte) units[j].direction;
					index++;
					saveBuffer[index] = (byte) units[j].variant;
					index++;
					saveBuffer[index] = (byte) units[j].hits;
					index++;
				}
				// Only the first bulletCount slots are written, in slot order, and restoreState
				// rebuilds them into the same slots.
				for (int j = 0; j <= bulletCount - 1; j++) {
					// each bullet takes 5 bytes
					saveBuffer[index] = (byte)
					bullets[j].index;
					index++;
					saveBuffer[index] = (byte)
					bullets[j].type;
					index++;
					saveBuffer[index] = (byte)
					bullets[j].direction;
					index++;
					saveBuffer[index] = (byte)
					bullets[j].x;
					index++;
					saveBuffer[index] = (byte)
					bullets[j].y;
					index++;
				}
				for (int j = 0; j <= enemyBulletCount - 1; j++) {
					// each enemy bullet takes 5 bytes
					saveBuffer[index] = (byte)
					enemyBullets[j].index;
					index++;
					saveBuffer[index] = (byte)
					enemyBullets[j].type;
					index++;
					saveBuffer[index] = (byte)
					enemyBullets[j].direction;
					index++;
					saveBuffer[index] = (byte)
					enemyBullets[j].x;
					index++;
					saveBuffer[index] = (byte)
					enemyBullets[j].y;
					index++;
				}
				for (int j = 0; j <= bombCount - 1; j++) {
					// each bomb takes 5 bytes
					saveBuffer[index] = (byte)
					bombs[j].index;
					index++;
					saveBuffer[index] = (byte)
					bombs[j].type;
					index++;
					saveBuffer[index] = (byte)
					bombs[j].direction;
					index++;
					saveBuffer[index] = (byte)
					bombs[j].x;
					index++;
					saveBuffer[index] = (byte)
					bombs[j].y;
					index++;
				}
				for (int j = 0; j < 5; j++) {
					// Written as 0 or 1; restoreState treats any nonzero byte as true.
					if (bonusGiven[j] == false) {
						saveBuffer[index] = 0;
					} else {
						saveBuffer[index] = 1;
					}
					index++;
				}
				// Its position depends on the four counts, so restoreState must read them all
				// before it can find this byte.
				saveBuffer[index] = (byte) playerHits;
			} catch (Exception e) {
			}
			// Record 5 receives the whole 340-byte buffer, trailing zeros included.
			writeRecord(recordStore,saveBuffer,5);
			
			// Store the game board
			try {
				if (saveBuffer != null) {
					saveBuffer = null;
				}
				// Only the first 484 bytes (22 * 22) are filled; the rest stay zero and are
				// written with them.
				saveBuffer = new byte[900];
				byteIndex = 0;
				// Row-major, the order restoreBoard reads back.
				for (int a = 0; a < 22; a++) {
					for (int c = 0; c < 22; c++) {
						saveBuffer[byteIndex] =
						board.cells[a][c];
						byteIndex++;
					}
				}
			} catch (Exception e) {
			}
			// Record 6 holds the board and is read back first by loadState.
			writeRecord(recordStore,saveBuffer,6);
			
			// Records 7 to 9 hold shieldStartTime, bonusStartTime and score as decimal text, each
			// parsed back with Integer.parseInt.
			writeRecord(recordStore,String.valueOf(shieldStartTime).getBytes(),7);
			writeRecord(recordStore, String.valueOf(bonusStartTime).getBytes(), 8);
			writeRecord(recordStore,String.valueOf(score).getBytes(),9);		
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the nine records back in a set order: the flags and best score, then the board and
	 * packed state, then the three text numbers. Any exception, such as a failed parse, skips
	 * every step after it.
	 */
	public final void loadState() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					"AstProtector$60",true);
			// A new or short store gets defaults (sound on, game over, not resumable, best score
			// 0), which saveState then writes as fresh records.
			if (recordStore.getNumRecords() < 9) {
				// Closed first because saveState opens the store again itself.
				recordStore.closeRecordStore();
				halted = true;
				resumable = false;
				bestScore = 0;
				soundOn = true;
				gameOver = true;
				saveState();
				return;
			}
			byte record[] = recordStore.getRecord(1);
			// Inverted on disk: 0 means sound on.
			if (record[0] == 0) {
				soundOn = true;
			} else {
				soundOn = false;
			}
			record = recordStore.getRecord(2);
			if (record[0] == 0) {
				gameOver = true;
			} else {
				gameOver = false;
			}
			record = recordStore.getRecord(3);
			// Text that does not parse throws, and the outer catch then leaves everything after it
			// unloaded.
			bestScore = Integer.parseInt(new String(record));
			record = recordStore.getRecord(4);
			if (record[0] == 1) {
				resumable = true;
			} else {
				resumable = false;
			}
			// now restore the gameboard
			saveBuffer = recordStore.getRecord(6);
			restoreBoard();
			// now restore the player
			saveBuffer = recordStore.getRecord(5);
			restoreState();

			// now restore the other game variables
			record = recordStore.getRecord(7);
			shieldStartTime = Integer.parseInt(new String(record));
			record = recordStore.getRecord(8);
			bonusStartTime = Integer.parseInt(new String(record));
			record = recordStore.getRecord(9);
			score = Integer.parseInt(new String(record));
			// Releases the record bytes, since saveBuffer is used only during loading and saving.
			saveBuffer = null;
			System.gc();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets halted and does nothing else.
	 */
	public final void halt() {
		// Only this flag changes; no game state is touched.
		halted = true;
	}

	/**
	 * Load level data
	 */
	public final void loadLevel(int level) {
		// Any level outside 1 to 7 only sets halted.
		halted = true;
		// Each case resets the player to tile (0, 6) with direction 3, loads the board layout,
		// sets the level limits and places enemyCount tanks. Counters such as score, lives and the
		// bullet counts are not touched here.
		switch(level) {

			/**
			 * LEVEL ONE
			 */
		case 1:
			// For a level this is 440 + 120 * level; for example, level 1 gives 560 and level 7 gives
			// 1280.
			timeTicks = 240 + (level * 120) + 200;
			// A player is created only when none exists; otherwise the current object is reused
			// and repositioned.
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.map = board;
			player.setPosition(0, 6);
			player.setDirection(3);
			player.armor = 0;
			player.armorHits = 0;
			player.turnQueued = false;
			board.loadLevel(level);
			// Tank slots at or above enemyCount are left as they are and are ignored by saving and
			// restoring.
			enemyCount = 2;
			strongTankLimit = 2;
			bombLimit = 5;
			strongTankInterval = 3;
			// put tanks into first level - making sure each tank
			// is instantiated first //
			for (int a = 0; a < enemyCount; a++) {
				// Existing tanks are reused, so bulletIndex is reset only when a tank is first
				// created.
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].bulletIndex = -1;
				}
			}
			// The loop above makes sure every slot placed here holds a tank.
			units[0].place(15,12,1,board,3,0);
			units[1].place(15,3,1,board,2,0);
			break;

			/**
			 * LEVEL TWO
			 */
		case 2:
			// Level 2 gives 440 + 240 = 680.
			timeTicks = 240 + (level * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.map = board;
			player.setPosition(0, 6);
			player.armor = 0;
			player.armorHits = 0;
			this.player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(level);
			enemyCount = 2;
			strongTankLimit = 3;
			bombLimit = 5;
			strongTankInterval = 3;
			for (int a = 0; a < enemyCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].bulletIndex = -1;
				}
			}
			units[0].place(11,4,1,board,2,0);
			units[1].place(14,16,1,board,3,0);
			break;

			/**
			 * LEVEL THREE
			 */
		case 3:
			timeTicks = 240 + (level * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.map = board;
			player.armor = 0;
			player.armorHits = 0;
			player.setPosition(0, 6);
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(level);
			enemyCount = 2;
			// Compared with level 2, strongTankLimit rises from 3 to 5 and strongTankInterval
			// falls from 3 to 2.
			strongTankLimit = 5;
			bombLimit = 5;
			strongTankInterval = 2;
			for (int a = 0; a < enemyCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].bulletIndex = -1;
				}
			}
			units[0].place(12,6,1,board,2,0);
			units[1].place(18,16,1,board,3,0);
			break;

			/**
			 * LEVEL FOUR
			 */
		case 4:
			timeTicks = 240 + (level * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.map = board;
			player.armor = 0;
			player.armorHits = 0;
			player.setPosition(0, 6);
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(level);
			// From level 4 on there are three tanks, so slot 2 is created on first use.
			enemyCount = 3;
			strongTankLimit = 7;
			bombLimit = 5;
			strongTankInterval = 2;
			for (int a = 0; a < enemyCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].bulletIndex = -1;
				}
			}
			units[0].place(9,3,1,board,2,0);
			units[1].place(9,14,1,board,3,0);
			// The third place argument here is 3, where the other tanks so far pass 1.
			units[2].place(17,18,3,board,3,0);
			break;

			/**
			 * LEVEL FIVE
			 */
		case 5:
			timeTicks = 240 + (level * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.map = board;
			player.setPosition(0, 6);
			player.armor = 0;
			player.armorHits = 0;
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(level);
			// Level 5 uses the same limits as level 4 with different tank positions.
			enemyCount = 3;
			strongTankLimit = 7;
			bombLimit = 5;
			strongTankInterval = 2;
			for (int a = 0; a < enemyCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].bulletIndex = -1;
				}
			}
			units[0].place(13,5,1,board,2,0);
			units[1].place(11,17,1,board,3,0);
			units[2].place(19,15,1,board,3,0);
			break;

			/**
			 * LEVEL SIX
			 */
		case 6:
			timeTicks = 240 + (level * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.map = board;
			player.setPosition(0, 6);
			player.armor = 0;
			player.armorHits = 0;
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(level);
			enemyCount = 3;
			strongTankLimit = 7;
			bombLimit = 5;
			strongTankInterval = 2;
			for (int a = 0; a < enemyCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].bulletIndex = -1;
				}
			}
			units[0].place(17,4,1,board,2,0);
			units[1].place(17,10,1,board,3,0);
			// The third place argument for this tank is 2.
			units[2].place(16,16,2,board,3,0);
			break;

			/**
			 * LEVEL SEVEN
			 */
		case 7:
			timeTicks = 240 + (level * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			// Unlike the other cases, this one leaves player.armor and strongTankInterval at
			// whatever values they already held.
			player.map = board;
			player.setPosition(0, 6);
			player.armorHits = 0;
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(level);
			// Four tanks fill every slot of units.
			enemyCount = 4;
			strongTankLimit = 7;
			bombLimit = 5;
			for (int a = 0; a < enemyCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].bulletIndex = -1;
				}
			}
			// Each tank in this level gets 1 as the last place argument, where every earlier level
			// passes 0.
			units[0].place(14,3,1,board,2,1);
			units[1].place(17,19,1,board,2,1);
			units[2].place(10,16,1,board,3,1);
			units[3].place(3,17,2,board,3,1);
			break;
		}	
	}
}
