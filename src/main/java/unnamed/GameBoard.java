/*
 * Keeps a 22 by 22 grid of tile codes read from a level text resource and draws it as 11 by 13
 * pixel images below a 16 pixel top band. loadLevel fills cells, draw paints them on each call
 * while stepping the water animation, and cellAt gives other code bounds-checked lookups. The
 * images are loaded once in the constructor; any load failure is swallowed and leaves that image
 * null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Loads and draws the level's board and exposes board lookups to the rest of the game.
public final class GameBoard
{
  private Image brickImage;
  private int blinkFrame;
  private boolean blinkUp;
  /**
   * Indexed as cells[y][x]. In draw, code 1 is brick, 2 and 6 are border, 3 is grass, 4 is stone
   * and 5 is water; any other code draws nothing.
   */
  byte[][] cells;
  private byte[] levelData;
  private Image borderImage;
  private Image grassImage;
  private Image stoneImage;
  private Image waterImages[];
  private Image crownImage;
  int level;

  public GameBoard()
  {
    blinkUp =  true;
    brickImage = null;
    blinkFrame = 0;
    cells = new byte[22][22];
    borderImage = null;
    grassImage = null;
    stoneImage = null;
    waterImages = new Image[] {null, null, null};
    crownImage = null;

    try
    {
      borderImage = Image.createImage("/BORI.png");
      brickImage = Image.createImage("/brick.png");
      grassImage = Image.createImage("/grass.png");
      stoneImage = Image.createImage("/stone.png");
      waterImages[0] = Image.createImage("/water.png");
      waterImages[1] = Image.createImage("/water1.png");
      waterImages[2] = Image.createImage("/water2.png");
      crownImage = Image.createImage("/crown.png");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Reads the resource in two passes: resourceSize opens it once just to count the bytes, then a
   * second stream fills an array of exactly that size.
   */
  private byte[] readResource(String path)
  {
    byte[] data = new byte[resourceSize(path)];
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));

    try
    {
      in.readFully(data);
      in.close();
    }
    catch (Exception e)
    {
    }

    return data;
  }

  private int resourceSize(String path)
  {
    int count = 0;
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));

    try
    {
      while (in.read() != -1)
        count++;
      in.close();
    }
    catch (Exception e)
    {
    }

    return count;
  }

  // Chooses the correct level text file and rebuilds the drawable tile grid from it.
  public final void loadLevel(int levelId)
  {
    try {
      level = levelId;

      // Ids outside 1 to 7 leave levelData as it was, so the previous level's bytes are parsed
      // again. If nothing was loaded yet, the null access throws, the catch swallows it and cells
      // stays unchanged.
      if (levelId == 1) levelData = readResource("1.txt");
      else if (levelId == 2) levelData = readResource("2.txt");
      else if (levelId == 3) levelData = readResource("3.txt");
      else if (levelId == 4) levelData = readResource("4.txt");
      else if (levelId == 5) levelData = readResource("5.txt");
      else if (levelId == 6) levelData = readResource("6.txt");
      else if (levelId == 7) levelData = readResource("7.txt");

      int dataIndex = 0;

      for (int y = 0; y < 22; y++)
      {
        for (int x = 0; x < 22; x++)
        {
          // Bytes are consumed back to back with no separators skipped, and subtracting 48 turns
          // the ASCII digit '5' into tile 5. The data must therefore supply 484 such bytes in a
          // row; a shorter array throws partway and leaves the rest of the old grid.
          cells[y][x] = (byte)(levelData[dataIndex++] - 48);
        }

        System.out.println();
      }
    }
    catch (Exception e)
    {
    }
  }

  public final void draw(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 16, 240, 320 - 38);

    try
    {
      g.drawImage(crownImage, 0, 136, Graphics.TOP | Graphics.LEFT);

      // blinkFrame swings 0, 1, 2, 1, 0, so successive draws show water frames 1, 2, 1, 0, 1, 2
      // and so on.
      if (blinkUp)
      {
        blinkFrame++;
        if (blinkFrame == 2) blinkUp = false;
      }
      else
      {
        blinkFrame--;
        if (blinkFrame == 0) blinkUp = true;
      }

      for (int y = 0; y < 22; y++)
      {
        for (int x = 0; x < 22; x++)
        {
          byte tile;

          if ((tile = cells[y][x]) == 1)
            g.drawImage(brickImage, x * 11, 16 + y * 13, Graphics.TOP | Graphics.LEFT);

          if (tile == 2 || tile == 6)
            g.drawImage(borderImage, x * 11, 16 + y * 13, Graphics.TOP | Graphics.LEFT);

          if (tile == 3)
            g.drawImage(grassImage, x * 11, 16 + y * 13, Graphics.TOP | Graphics.LEFT);

          if (tile == 4)
            g.drawImage(stoneImage, x * 11, 16 + y * 13, Graphics.TOP | Graphics.LEFT);

          if (tile == 5)
            g.drawImage(waterImages[blinkFrame], x * 11, 16 + y * 13, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Coordinates off the board report 1, so to callers such as Player2.canMove the edges behave
   * like brick.
   */
  public final byte cellAt(int x, int y)
  {
    if (x < 0 || y < 0 || x > 21 || y > 21)
      return 1;
    else
      return cells[y][x];
  }
}
