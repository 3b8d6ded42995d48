package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds the game state, sets up levels and saves/loads the state
 * to and from the record store.
 */
final class GameState {

	public Player2 player = new Player2(0, 0, this);
	public GameBoard board = new GameBoard();

	/**
	 * Static, so tanks persist across levels and are shared by every GameState.
	 */
	public static TankSprite units[] = {
		null, null, null, null
	};

	public Counters walls[] = {
		null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null
	};

	public Counters traps[] = {
		null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null
	};

	public Counters coins[] = {
		null, null, null, null, null, null, null
	};

	public int scrollPosX;
	public int scrollPosY;
	public int keys;
	public int time;

	/** Screen-scroll offsets in pixels. */
	public int cameraX = -115;
	public int cameraY = 208;
	public boolean paused;

	public int tileCount, score, health, ammo;
	private boolean gameOver;
	public int speed, lives, enemyCount;
	public int trapCount;
	private int byteIndex;
	public int stage;
	public int unitCount;
	public int bombs;
	public int coinCount;
	public int timer;
	public int moveDelay;
	public int pickups;
	public int checkpoint;
	public boolean hintsShown;
	public int difficulty;
	public int lastBonus;
	public int mode;

	public boolean invincible;
	public boolean soundEffects;
	public int deaths;
	public boolean vibration;
	public boolean tutorialDone;
	public boolean bossDefeated;
	public int bestScore;
	public boolean vibrate;
	public boolean dirty;
	public int checksum;

	private byte[] saveBuffer;

	GameState() {
		scrollPosX = 0;
		scrollPosY = 0;
		score = 0;
		health = 0;
		ammo = 0;
		speed = 0;
		lives = 0;
		enemyCount = 0;
		trapCount = 0;
		stage = 0;
		coinCount = 0;
		timer = 0;
		moveDelay = 0;
		difficulty = 3;
		mode = 0;
		pickups = 0;
		deaths = 0;
		checkpoint = 0;
		invincible = false;
		soundEffects = false;
		vibration = false;
		hintsShown = false;
		tutorialDone = false;
		bossDefeated = false;
		checksum = 0;
	}


	/** Five on/off flags saved with the game state. */
	boolean switches[] = {
		false, false, false, false, false
	};

	private boolean newStore;

	/**
	 * Write data to record store; adds a new record when the store was just created
	 */
	public final void writeRecord(RecordStore rs, byte[] data, int recordNum) {
		// Write failures are ignored, so a failed save leaves that record unchanged.
		try {
			// newStore is set by saveState for each save; when it is set, recordNum is ignored and
			// the store assigns the next id.
			if (newStore) {
				rs.addRecord(data, 0, data.length);
				return;
			}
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
		try {
			board = new GameBoard();
			byteIndex = 0;
			// The grid is read row by row from the first 484 bytes of record 6, in the same order
			// saveState wrote it.
			for (int i = 0; i < 22; i++) {
				for (int j = 0; j < 22; j++) {
					board.grid[i][j] = saveBuffer[byteIndex];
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
		try {
			// A fresh player replaces the old one, and fields not stored in the buffer take their
			// constructor values.
			player = new Player2(0, 0, this);
			player.x = saveBuffer[0];
			player.y = saveBuffer[1];
			player.direction = saveBuffer[3];
			player.moveTimer = saveBuffer[4];
			player.ticks = saveBuffer[5];
			player.board = board;
			difficulty = saveBuffer[6];
			// Rebuilds the value split in saveState; for example, bytes 3 and 1 give 350.
			scrollPosX = (saveBuffer[7] * 100) + (saveBuffer[8] * 50);
			scrollPosY = (saveBuffer[9] * 100) + (saveBuffer[10] * 50);
			tileCount = saveBuffer[11];
			health = saveBuffer[12];
			ammo = saveBuffer[13];
			keys = saveBuffer[14];
			time = saveBuffer[15];
			enemyCount = saveBuffer[16];
			trapCount = saveBuffer[17];
			unitCount = saveBuffer[18];
			bombs = saveBuffer[19];
			coinCount = saveBuffer[20];
			timer = saveBuffer[21];
			moveDelay = saveBuffer[22];
			pickups = saveBuffer[23];
			checkpoint = saveBuffer[24];
			stage = saveBuffer[25];
			speed = saveBuffer[26];
			lives = saveBuffer[27];
			board.level = saveBuffer[28];
			mode = saveBuffer[29];
			// Only exactly 1 restores as true here, while the switches below treat any nonzero
			// byte as true.
			if (saveBuffer[30] == 1) { // invincible
				invincible = true;
			} else {
				invincible = false;
			}
			if (saveBuffer[31] == 1) { // soundEffects
				soundEffects = true;
			} else {
				soundEffects = false;
			}
			if (saveBuffer[32] == 1) { // vibration
				vibration = true;
			} else {
				vibration = false;
			}
			if (saveBuffer[33] == 1) { // hintsShown
				hintsShown = true;
			} else {
				hintsShown = false;
			}
			if (saveBuffer[34] == 1) { // tutorialDone
				tutorialDone = true;
			} else {
				tutorialDone = false;
			}
			if (saveBuffer[35] == 1) { // bossDefeated
				bossDefeated = true;
			} else {
				bossDefeated = false;
			}
			cameraX = saveBuffer[36];
			cameraY = saveBuffer[37];
			int index = 38;
			// The counts read above decide how many entries are read, so they must already be
			// restored before these loops run.
			for (int i = 0; i <= unitCount - 1; i++) {
				units[i] = new TankSprite(this);
				units[i].tileX = saveBuffer[index];
				index++;
				units[i].tileY = saveBuffer[index];
				index++;
				// The third tank byte is skipped, and lastDirection always starts at -1 after a
				// load.
				units[i].lastDirection = -1;
				index++;
				units[i].aiMode = saveBuffer[index];
				index++;
				units[i].direction = saveBuffer[index];
				index++;
				units[i].variant = saveBuffer[index];
				index++;
				units[i].firing = saveBuffer[index];
				units[i].setMap(board);
				index++;
			}
			for (int i = 0; i <= enemyCount - 1; i++) {
				walls[i] = new Counters();
				walls[i].first = saveBuffer[index];
				index++;
				walls[i].fifth = saveBuffer[index];
				index++;
				walls[i].fourth = saveBuffer[index];
				index++;
				walls[i].second = saveBuffer[index];
				index++;
				walls[i].third = saveBuffer[index];
				index++;
			}
			for (int i = 0; i <= trapCount - 1; i++) {
				traps[i] = new Counters();
				traps[i].first = saveBuffer[index];
				index++;
				traps[i].fifth = saveBuffer[index];
				index++;
				traps[i].fourth = saveBuffer[index];
				index++;
				traps[i].second = saveBuffer[index];
				index++;
				traps[i].third = saveBuffer[index];
				index++;
			}
			for (int i = 0; i <= coinCount - 1; i++) {
				coins[i] = new Counters();
				coins[i].first = saveBuffer[index];
				index++;
				coins[i].fifth = saveBuffer[index];
				index++;
				coins[i].fourth = saveBuffer[index];
				index++;
				coins[i].second = saveBuffer[index];
				index++;
				coins[i].third = saveBuffer[index];
				index++;
			}
			for (int i = 0; i < 5; i++) {
				if (saveBuffer[index] == 0) { // switches
					switches[i] = false;
				} else {
					switches[i] = true;
				}
				index++;
			}
			checksum = saveBuffer[index];
		} catch (Exception e) {
		}
	}

	/**
	 * Write game state to record store
	 */
	public final void saveState() {
		byte i[] = new byte[1];
		String s;
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					"AstProtector$60",true);
			// With fewer than 9 records every write appends, so the calls below must stay in
			// record order 1 to 9 for the numbers to match loadState.
			if (recordStore.getNumRecords() < 9) {
				newStore = true;
			} else {
				newStore = false;
			}
			// Stored inverted: 0 means paused and 1 means running, and loadState reads it the same
			// way.
			if (paused) {
				i[0] = (byte) 0;
			} else {
				i[0] = (byte) 1;
			}
			// write paused
			writeRecord(recordStore,i,1);
			// Also inverted: 0 means the game is over.
			if (gameOver) {
				i[0] = (byte) 0;
			} else {
				i[0] = (byte) 1;
			}
			// write gameOver
			writeRecord(recordStore,i,2);
			
			// The best score is raised before saving, so record 3 always holds at least the
			// current score.
			if (score > bestScore) {
				bestScore = score;
			}
			s = String.valueOf(bestScore);
			// write bestScore
			writeRecord(recordStore,s.getBytes(),3);
			if (vibrate) {
				i[0] = (byte) 1;
			} else {
				i[0] = (byte) 0;
			}
			// write vibrate setting
			writeRecord(recordStore,i,4);
			
			GameState me = this;
			
			try {
				/*
				 * Store the player / gameState variables.
				 */

				if (me.saveBuffer != null) {
					// Drops the old buffer and runs the collector before the new allocation.
					me.saveBuffer = null;
					System.gc();
				}
				// Layout: 38 fixed bytes, then 7 per tank, then 5 each per wall, trap and coin,
				// then 5 switch bytes and the checksum; for example, 2 tanks and nothing else puts
				// the checksum at index 57. Byte 2 is never written.
				me.saveBuffer = new byte[340];
				// Every field is cast to a byte, so only values from -128 to 127 come back
				// unchanged.
				me.saveBuffer[0] = (byte) me.player.x;
				me.saveBuffer[1] = (byte) me.player.y;
				me.saveBuffer[3] = (byte) me.player.direction;
				me.saveBuffer[4] = (byte) me.player.moveTimer;
				me.saveBuffer[5] = (byte) me.player.ticks;
				me.saveBuffer[6] = (byte) me.difficulty;
				// Scroll positions are stored as hundreds plus one bit for an extra 50, so they
				// come back rounded down to a multiple of 50; for example, 275 gives 2 and 1,
				// which restores as 250.
				me.saveBuffer[7] = (byte) (me.scrollPosX / 100);
				me.saveBuffer[8] = (byte) ((me.scrollPosX / 50) % 2);
				me.saveBuffer[9] = (byte) (me.scrollPosY / 100);
				me.saveBuffer[10] = (byte) ((me.scrollPosY / 50) % 2);
				me.saveBuffer[11] = (byte) me.tileCount;
				me.saveBuffer[12] = (byte) me.health;
				me.saveBuffer[13] = (byte) me.ammo;
				me.saveBuffer[14] = (byte) me.keys;
				me.saveBuffer[15] = (byte) me.time;
				me.saveBuffer[16] = (byte) me.enemyCount;
				me.saveBuffer[17] = (byte) me.trapCount;
				me.saveBuffer[18] = (byte) me.unitCount;
				me.saveBuffer[19] = (byte) me.bombs;
				me.saveBuffer[20] = (byte) me.coinCount;
				me.saveBuffer[21] = (byte) me.timer;
				me.saveBuffer[22] = (byte) me.moveDelay;
				me.saveBuffer[23] = (byte) me.pickups;
				me.saveBuffer[24] = (byte) me.checkpoint;
				me.saveBuffer[25] = (byte) me.stage;
				me.saveBuffer[26] = (byte) me.speed;
				me.saveBuffer[27] = (byte) me.lives;
				me.saveBuffer[28] = (byte) me.board.level;
				me.saveBuffer[29] = (byte) me.mode;
				if (me.invincible) {
					me.saveBuffer[30] = 1;
				} else {
					me.saveBuffer[30] = 0;
				}
				if (me.soundEffects) {
					me.saveBuffer[31] = 1;
				} else {
					me.saveBuffer[31] = 0;
				}
				if (me.vibration) {
					me.saveBuffer[32] = 1;
				} else {
					me.saveBuffer[32] = 0;
				}
				if (me.hintsShown) {
					me.saveBuffer[33] = 1;
				} else {
					me.saveBuffer[33] = 0;
				}
				if (me.tutorialDone) {
					me.saveBuffer[34] = 1;
				} else {
					me.saveBuffer[34] = 0;
				}
				if (me.bossDefeated) {
					me.saveBuffer[35] = 1;
				} else {
					me.saveBuffer[35] = 0;
				}
				me.saveBuffer[36] = (byte) me.cameraX;
				me.saveBuffer[37] = (byte) me.cameraY;
				int index = 38;
				// restoreState reads this block back into tileX and tileY and skips the third
				// byte, resetting lastDirection to -1.
				for (int j = 0; j <= me.unitCount - 1; j++) {
					// each tank takes 7 bytes
					me.saveBuffer[index] = (byte) units[j].getX();
					index++;
					me.saveBuffer[index] = (byte) units[j].getY();
					index++;
					me.saveBuffer[index] = (byte) units[j].lastDirection;
					index++;
					me.saveBuffer[index] = (byte) units[j].aiMode;
					index++;
					me.saveBuffer[index] = (byte) units[j].direction;
					index++;
					me.saveBuffer[index] = (byte) units[j].variant;
					index++;
					me.saveBuffer[index] = (byte) units[j].firing;
					index++;
				}
				// The field order first, fifth, fourth, second, third must match restoreState
				// exactly.
				for (int j = 0; j <= me.enemyCount - 1; j++) {
					// each wall takes 5 bytes in its raw state
					me.saveBuffer[index] = (byte)
					me.walls[j].first;
					index++;
					me.saveBuffer[index] = (byte)
					me.walls[j].fifth;
					index++;
					me.saveBuffer[index] = (byte)
					me.walls[j].fourth;
					index++;
					me.saveBuffer[index] = (byte)
					me.walls[j].second;
					index++;
					me.saveBuffer[index] = (byte)
					me.walls[j].third;
					index++;
				}
				for (int j = 0; j <= me.trapCount - 1; j++) {
					// each trap takes 5 bytes in its raw state
					me.saveBuffer[index] = (byte)
					me.traps[j].first;
					index++;
					me.saveBuffer[index] = (byte)
					me.traps[j].fifth;
					index++;
					me.saveBuffer[index] = (byte)
					me.traps[j].fourth;
					index++;
					me.saveBuffer[index] = (byte)
					me.traps[j].second;
					index++;
					me.saveBuffer[index] = (byte)
					me.traps[j].third;
					index++;
				}
				for (int j = 0; j <= me.coinCount - 1; j++) {
					// each coin takes 5 bytes in its raw state
					me.saveBuffer[index] = (byte)
					me.coins[j].first;
					index++;
					me.saveBuffer[index] = (byte)
					me.coins[j].fifth;
					index++;
					me.saveBuffer[index] = (byte)
					me.coins[j].fourth;
					index++;
					me.saveBuffer[index] = (byte)
					me.coins[j].second;
					index++;
					me.saveBuffer[index] = (byte)
					me.coins[j].third;
					index++;
				}
				for (int j = 0; j < 5; j++) {
					if (me.switches[j] == false) {
						me.saveBuffer[index] = 0;
					} else {
						me.saveBuffer[index] = 1;
					}
					index++;
				}
				me.saveBuffer[index] = (byte) me.checksum;
			} catch (Exception e) {
			}
			writeRecord(recordStore,saveBuffer,5);
			
			// Store the game board
			try {
				if (me.saveBuffer != null) {
					me.saveBuffer = null;
				}
				// Only the first 484 bytes (22 by 22) are filled, but the whole array is written
				// as record 6.
				me.saveBuffer = new byte[900];
				me.byteIndex = 0;
				for (int a = 0; a < 22; a++) {
					for (int c = 0; c < 22; c++) {
						me.saveBuffer[me.byteIndex] =
						me.board.grid[a][c];
						me.byteIndex++;
					}
				}
			} catch (Exception e) {
			}
			writeRecord(recordStore,saveBuffer,6);
			
			// These three are stored as decimal text and read back with Integer.parseInt.
			writeRecord(recordStore,String.valueOf(deaths).getBytes(),7);
			writeRecord(recordStore, String.valueOf(lastBonus).getBytes(), 8);
			writeRecord(recordStore,String.valueOf(score).getBytes(),9);		
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final void loadState() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					"AstProtector$60",true);
			// Fewer than 9 records means no complete save exists: defaults are set and written
			// out, and nothing is restored.
			if (recordStore.getNumRecords() < 9) {
				recordStore.closeRecordStore();
				GameState me = this;
					me.dirty = true;
					me.vibrate = false;
					me.bestScore = 0;
					me.paused = true;
					me.gameOver = true;
				// newStore is true here, so this call adds all nine records, and the next load
				// reads them back.
				saveState();
				return;
			}
			byte i[] = recordStore.getRecord(1);
			if (i[0] == 0) {
				paused = true;
			} else {
				paused = false;
			}
			i = recordStore.getRecord(2);
			if (i[0] == 0) {
				gameOver = true;
			} else {
				gameOver = false;
			}
			// Records 1 to 8 are read before 9, so a store with fewer than 9 records is rebuilt
			// from defaults instead.
			i = recordStore.getRecord(3);
			bestScore = Integer.parseInt(new String(i));
			i = recordStore.getRecord(4);
			if (i[0] == 1) {
				vibrate = true;
			} else {
				vibrate = false;
			}
			// now restore the gameboard
			saveBuffer = recordStore.getRecord(6);
			restoreBoard();
			// now restore the player
			saveBuffer = recordStore.getRecord(5);
			restoreState();

			// now restore the other game variables
			i = recordStore.getRecord(7);
			deaths = Integer.parseInt(new String(i));
			i = recordStore.getRecord(8);
			lastBonus = Integer.parseInt(new String(i));
			i = recordStore.getRecord(9);
			score = Integer.parseInt(new String(i));
			saveBuffer = null;
			System.gc();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets dirty and does nothing else.
	 */
	public final void watchForInput() {
		dirty = true;
	}

	/**
	 * Load level data
	 */
	public final void loadLevel(int i) {
		// Any level outside 1 to 7 only sets dirty.
		dirty = true;
		switch(i) {

			/**
			 * LEVEL ONE
			 */
		case 1:
			// For level i this is 440 + 120 * i; for example, level 1 gives 560 and level 7 gives
			// 1280.
			scrollPosY = 240 + (i * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.board = board;
			player.setPosition(0, 6);
			player.setDirection(3);
			player.moveTimer = 0;
			player.ticks = 0;
			player.turnQueued = false;
			board.loadLevel(i);
			unitCount = 2;
			tileCount = 2;
			moveDelay = 5;
			checkpoint = 3;
			// put tanks into first level - making sure each tank
			// is instantiated first //
			for (int a = 0; a < unitCount; a++) {
				// Existing tanks are reused, so lastDirection is reset only when a tank is first
				// created.
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].lastDirection = -1;
				}
			}
			units[0].place(15,12,1,board,3,0);
			units[1].place(15,3,1,board,2,0);
			break;

			/**
			 * LEVEL TWO
			 */
		case 2:
			scrollPosY = 240 + (i * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.board = board;
			player.setPosition(0, 6);
			player.moveTimer = 0;
			player.ticks = 0;
			this.player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(i);
			unitCount = 2;
			tileCount = 3;
			moveDelay = 5;
			checkpoint = 3;
			for (int a = 0; a < unitCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].lastDirection = -1;
				}
			}
			units[0].place(11,4,1,board,2,0);
			units[1].place(14,16,1,board,3,0);
			break;

			/**
			 * LEVEL THREE
			 */
		case 3:
			scrollPosY = 240 + (i * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.board = board;
			player.moveTimer = 0;
			player.ticks = 0;
			player.setPosition(0, 6);
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(i);
			unitCount = 2;
			tileCount = 5;
			moveDelay = 5;
			checkpoint = 2;
			for (int a = 0; a < unitCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].lastDirection = -1;
				}
			}
			units[0].place(12,6,1,board,2,0);
			units[1].place(18,16,1,board,3,0);
			break;

			/**
			 * LEVEL FOUR
			 */
		case 4:
			scrollPosY = 240 + (i * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.board = board;
			player.moveTimer = 0;
			player.ticks = 0;
			player.setPosition(0, 6);
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(i);
			unitCount = 3;
			tileCount = 7;
			moveDelay = 5;
			checkpoint = 2;
			for (int a = 0; a < unitCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].lastDirection = -1;
				}
			}
			units[0].place(9,3,1,board,2,0);
			units[1].place(9,14,1,board,3,0);
			units[2].place(17,18,3,board,3,0);
			break;

			/**
			 * LEVEL FIVE
			 */
		case 5:
			scrollPosY = 240 + (i * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.board = board;
			player.setPosition(0, 6);
			player.moveTimer = 0;
			player.ticks = 0;
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(i);
			unitCount = 3;
			tileCount = 7;
			moveDelay = 5;
			checkpoint = 2;
			for (int a = 0; a < unitCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].lastDirection = -1;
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
			scrollPosY = 240 + (i * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.board = board;
			player.setPosition(0, 6);
			player.moveTimer = 0;
			player.ticks = 0;
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(i);
			unitCount = 3;
			tileCount = 7;
			moveDelay = 5;
			checkpoint = 2;
			for (int a = 0; a < unitCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].lastDirection = -1;
				}
			}
			units[0].place(17,4,1,board,2,0);
			units[1].place(17,10,1,board,3,0);
			units[2].place(16,16,2,board,3,0);
			break;

			/**
			 * LEVEL SEVEN
			 */
		case 7:
			scrollPosY = 240 + (i * 120) + 200;
			if (player == null) {
				player = new Player2(0, 0, this);
			}
			player.board = board;
			player.setPosition(0, 6);
			player.ticks = 0;
			player.setDirection(3);
			player.turnQueued = false;
			board.loadLevel(i);
			unitCount = 4;
			tileCount = 7;
			moveDelay = 5;
			for (int a = 0; a < unitCount; a++) {
				if (units[a] == null) { // instantiate tanks
					units[a] = new TankSprite(this);
					units[a].lastDirection = -1;
				}
			}
			units[0].place(14,3,1,board,2,1);
			units[1].place(17,19,1,board,2,1);
			units[2].place(10,16,1,board,3,1);
			units[3].place(3,17,2,board,3,1);
			break;
		}	
	}
}
