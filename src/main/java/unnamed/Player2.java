/*
 * Models the player's tank as a 2 by 2 cell block whose top-left cell is x, y. It steps one cell
 * per update in direction 1 west, 2 north, 3 east or 4 south. Movement checks read tile codes
 * through map.cellAt, so map must be assigned before update or canMove runs. The eight frames hold
 * two images per direction in the order left, up, right, down.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// The player's tank: its sprite frames, position, direction, armor and movement checks.
public final class Player2
{
  public int speed;
  private int pendingDirection;
  public int x;
  public int y;
  Image[] frames;
  GameBoard map;
  int frame;
  int animCounter;
  int steps;
  public int direction;
  int score;
  int armor;
  int armorHits;
  boolean turnQueued;
  boolean animToggle;
  int flashX1;
  int flashX2;
  int flashY1;
  int flashY2;

  public Player2(int x, int y, GameState game)
  {
    this.x = x;
    this.y = y;
    direction = 3;
    pendingDirection = 0;
    speed = 3;
    frames = new Image[] {null, null, null, null, null, null, null, null};
    frame = 0;
    animCounter = 0;
    steps = 0;
    score = 0;
    armor = 0;
    armorHits = 0;
    turnQueued = false;
    animToggle = true;

    try
    {
      speed = 3;
      armor = 0;
      armorHits = 0;

      if (frames[0] == null)
      {
        frames[0] = Image.createImage("/left.png");
        frames[1] = Image.createImage("/left1.png");
        frames[2] = Image.createImage("/up.png");
        frames[3] = Image.createImage("/up1.png");
        frames[4] = Image.createImage("/right.png");
        frames[5] = Image.createImage("/right1.png");
        frames[6] = Image.createImage("/down.png");
        frames[7] = Image.createImage("/down1.png");
      }
    }
    catch (Exception e)
    {
    }
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  /**
   * A queued turn is applied only once canMove allows it. The step itself then follows direction
   * without a canMove check, and any value other than 1 to 3 moves south.
   */
  public final void update()
  {
    try
    {
      if (pendingDirection != 0 && canMove(pendingDirection))
      {
        direction = pendingDirection;
        pendingDirection = 0;
      }

      if (direction == 1)
        move(1);
      else if (direction == 2)
        move(2);
      else if (direction == 3)
        move(3);
      else
        move(4);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Tests the two cells just past the leading edge: heading east from x=5, y=8 checks (7,8) and
   * (7,9). The move passes when both cells are 0, or when either one is 3 (grass).
   */
  protected final boolean canMove(int direction)
  {
    if (direction == 1) // West
    {
      if (map.cellAt(x - 1, y) == 0 && map.cellAt(x - 1, y + 1) == 0
          || map.cellAt(x - 1, y) == 3 || map.cellAt(x - 1, y + 1) == 3)
        return true;
    }
    else if (direction == 2) // North
    {
      if (map.cellAt(x, y - 1) == 0 && map.cellAt(x + 1, y - 1) == 0
          || map.cellAt(x, y - 1) == 3 || map.cellAt(x + 1, y - 1) == 3)
        return true;
    }
    else if (direction == 3) // East
    {
      if (map.cellAt(x + 2, y) == 0 && map.cellAt(x + 2, y + 1) == 0
          || map.cellAt(x + 2, y) == 3 || map.cellAt(x + 2, y + 1) == 3)
        return true;
    }
    else if (direction == 4) // South
    {
      if (map.cellAt(x, y + 2) == 0 && map.cellAt(x + 1, y + 2) == 0
          || map.cellAt(x, y + 2) == 3 || map.cellAt(x + 1, y + 2) == 3)
        return true;
    }

    return false;
  }

  private void move(int d)
  {
    if (d == 1) // move West
      x--;
    else if (d == 2) // move North
      y--;
    else if (d == 3) // move East
      x++;
    else if (d == 4) // move South
      y++;

    direction = d;
  }

  /**
   * The new direction takes effect at once. When turnQueued is set it is also kept in
   * pendingDirection, which update reapplies and clears on the first tick that canMove allows it.
   */
  public final void setDirection(int direction)
  {
    this.direction = direction;
    if (turnQueued)
      pendingDirection = direction;
  }
}
