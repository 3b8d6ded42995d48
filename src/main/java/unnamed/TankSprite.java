/*
 * Draws and steers one computer-controlled tank that fills a 2x2 block of tiles, with directions
 * coded 1 left, 2 up, 3 right and 4 down. The first instance loads the shared frame and flame
 * images. place sets position, facing, board, AI mode and variant, and paint draws one of two
 * alternating frames, mapping tile (x, y) to pixel (x*11, y*13+16). Each update first turns toward
 * a target that is lined up in range, otherwise applies position rules, and every third call that
 * reaches the end steers through aimAt. Moves are checked by canMove, which reads board cells and
 * the shared GameState.units boxes, and made by turnAndStep, which also adjusts against the player
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TankSprite
{
  /**
   * Flame images, drawn over a tank that has hits or a variant other than 0 or 1; static, like the
   * frame arrays.
   */
  static Image fireImage1 = null;
  static Image fireImage2 = null;
  /**
   * Top-left tile of the 2x2 body; canMove and isDirectionFree treat tileX..tileX+1 and
   * tileY..tileY+1 as occupied.
   */
  int tileX;
  int tileY;
  /**
   * paint picks the frame pair from this value, and canMove picks the cells to test.
   */
  int direction;
  /**
   * Flame positions in pixels, recomputed on each paint from the facing; they stay 0 when the
   * facing is outside 1 to 4.
   */
  private int fireX1 = 0;
  private int fireX2 = 0;
  private int fireY1 = 0;
  private int fireY2 = 0;
  /**
   * Only the values 2 and 3 change behaviour: 3 steers toward the update target, and 2 steers
   * toward tile (0, 11).
   */
  int aiMode;
  /**
   * Counts update calls that reached the end; at 2, aimAt runs and the count resets.
   */
  private int stuckCounter = 0;
  private GameBoard map;
  private GameState game;
  /**
   * Two frames per direction, in left, up, right, down order, so index 2*(direction-1) and the
   * next index form an animation pair.
   */
  private static Image[] enemyFrames = new Image[8];
  public static Image[] strongFrames = new Image[8];
  private boolean firstFrame = true;
  /**
   * Any non-zero value makes paint use the strong frames plus flames, whatever the variant.
   */
  int hits = 0;
  int variant;
  private int frameIndex = 0;
  public TankSprite(GameState game)
  {
    this.game = game;
    try
    {
      // Only the first constructed tank loads the images; later tanks reuse the static arrays.
      if (enemyFrames[0] == null)
      {
        enemyFrames[0] = Image.createImage("/Eleft.png");
        enemyFrames[1] = Image.createImage("/Eleft1.png");
        enemyFrames[2] = Image.createImage("/Eup.png");
        enemyFrames[3] = Image.createImage("/Eup1.png");
        enemyFrames[4] = Image.createImage("/Eright.png");
        enemyFrames[5] = Image.createImage("/Eright1.png");
        enemyFrames[6] = Image.createImage("/Edown.png");
        enemyFrames[7] = Image.createImage("/Edown1.png");
        strongFrames[0] = Image.createImage("/sLeft.png");
        strongFrames[1] = Image.createImage("/sLeft1.png");
        strongFrames[2] = Image.createImage("/sUp.png");
        strongFrames[3] = Image.createImage("/sUp1.png");
        strongFrames[4] = Image.createImage("/sRight.png");
        strongFrames[5] = Image.createImage("/sRight1.png");
        strongFrames[6] = Image.createImage("/sDown.png");
        strongFrames[7] = Image.createImage("/sDown1.png");
        fireImage1 = Image.createImage("/tankFire1.png");
        fireImage2 = Image.createImage("/tankFire2.png");
      }
      return;
    }
    catch (Exception e)
    {
    }
  }
  int bulletIndex = -1;
  /**
   * canMove reads the board stored here, so place or setMap must come before any update that
   * reaches a move check.
   */
  public final void place(int tileX, int tileY, int direction, GameBoard map, int aiMode, int variant)
  {
    this.tileX = tileX;
    this.tileY = tileY;
    this.direction = direction;
    this.map = map;
    this.aiMode = aiMode;
    this.variant = variant;
  }
  public final void setMap(GameBoard map)
  {
    this.map = map;
  }
  public final void paint(Graphics graphics)
  {
    try
    {
      this.fireX1 = 0;
      this.fireX2 = 0;
      this.fireY1 = 0;
      this.fireY2 = 0;
      // Example for direction 3 at tile (4, 2): frame pair 4/5 is drawn at pixel (44, 42), and the
      // flames at (37, 42) and (34, 37) once the +16 offset is added.
      switch (this.direction)
      {
      case 1:
        this.frameIndex = 0;
        this.fireX1 = this.tileX * 11 + 4;
        this.fireX2 = this.tileX * 11 + 6;
        this.fireY1 = this.tileY * 13 + 5;
        this.fireY2 = this.tileY * 13 + 10;
        break;
      case 2:
        this.frameIndex = 2;
        this.fireX1 = this.tileX * 11 + 7;
        this.fireX2 = this.tileX * 11 + 2;
        this.fireY1 = this.tileY * 13;
        this.fireY2 = this.tileY * 13 + 5;
        break;
      case 3:
        this.frameIndex = 4;
        this.fireX1 = this.tileX * 11 - 7;
        this.fireX2 = this.tileX * 11 - 10;
        this.fireY1 = this.tileY * 13;
        this.fireY2 = this.tileY * 13 - 5;
        break;
      case 4:
        this.frameIndex = 6;
        this.fireX1 = this.tileX * 11;
        this.fireX2 = this.tileX * 11 + 7;
        this.fireY1 = this.tileY * 13 + 7;
        this.fireY2 = this.tileY * 13 + 10;
      }
      // Because firstFrame flips at the end of each branch, alternate calls draw frameIndex and
      // frameIndex + 1, which animates the pair.
      if (this.firstFrame)
      {
        if ((this.variant == 0) && (this.hits == 0))
        {
          graphics.drawImage(enemyFrames[this.frameIndex], this.tileX * 11, this.tileY * 13 + 16, Graphics.TOP | Graphics.LEFT);
        }
        else if ((this.variant == 1) && (this.hits == 0))
        {
          graphics.drawImage(strongFrames[this.frameIndex], this.tileX * 11, this.tileY * 13 + 16, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          // A tank that has been hit, or any variant other than 0 or 1, is drawn with the strong
          // frames plus both flame images.
          graphics.drawImage(strongFrames[this.frameIndex], this.tileX * 11, this.tileY * 13 + 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(fireImage1, this.fireX1, this.fireY1 + 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(fireImage2, this.fireX2, this.fireY2 + 16, Graphics.TOP | Graphics.LEFT);
        }
        this.firstFrame = false;
      }
      else
      {
        if ((this.variant == 0) && (this.hits == 0))
        {
          graphics.drawImage(enemyFrames[(this.frameIndex + 1)], this.tileX * 11, this.tileY * 13 + 16, Graphics.TOP | Graphics.LEFT);
        }
        else if ((this.variant == 1) && (this.hits == 0))
        {
          graphics.drawImage(strongFrames[(this.frameIndex + 1)], this.tileX * 11, this.tileY * 13 + 16, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          graphics.drawImage(strongFrames[(this.frameIndex + 1)], this.tileX * 11, this.tileY * 13 + 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(fireImage1, this.fireX1, this.fireY1 + 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(fireImage2, this.fireX2, this.fireY2 + 16, Graphics.TOP | Graphics.LEFT);
        }
        this.firstFrame = true;
      }
    }
    catch (Exception e)
    {
    }
  }
  /**
   * Returns false when any unit in GameState.units[0..enemyCount-1] has a 2x2 box touching this
   * tank's side in that direction and shares a row or column with it. The tank's own entry never
   * matches, because the compared offsets can't be equal. Example for direction 1 at (10, 5): a
   * unit at (8, 6) has u + 1 = 9 = tileX - 1 and shares row 6, so the move is blocked.
   */
  private boolean isDirectionFree(int direction)
  {
    for (int i = 0; i <= this.game.enemyCount - 1; i++)
    {
      int u = GameState.units[i].tileX;
      int v = GameState.units[i].tileY;
      switch (direction)
      {
      case 1:
        if ((this.tileX - 1 == u + 1) && (((this.tileY >= v) && (this.tileY <= v + 1)) || ((this.tileY + 1 >= v) && (this.tileY + 1 <= v + 1))))
          return false;
        break;
      case 2:
        if ((this.tileY - 1 == v + 1) && (((this.tileX >= u) && (this.tileX <= u + 1)) || ((this.tileX + 1 >= u) && (this.tileX + 1 <= u + 1))))
          return false;
        break;
      case 3:
        if ((this.tileX + 2 == u) && (((this.tileY >= v) && (this.tileY <= v + 1)) || ((this.tileY + 1 >= v) && (this.tileY + 1 <= v + 1))))
          return false;
        break;
      case 4:
        if ((this.tileY + 2 == v) && (((this.tileX >= u) && (this.tileX <= u + 1)) || ((this.tileX + 1 >= u) && (this.tileX + 1 <= u + 1))))
          return false;
        break;
      }
    }
    return true;
  }
  /**
   * Returns true on most paths, including after a turn toward the target; it returns false only
   * when aimAt ran or an exception was caught.
   */
  protected final boolean update(int targetX, int targetY)
  {
    try
    {
      boolean linedUp = false;
      // turn towards the target when it is lined up within range
      for (int row = this.tileY - 2; row <= this.tileY + 3; row++)
        if ((row == targetY) && (this.tileX - (targetX + 3) >= 0) && (this.tileX - (targetX + 3) <= 5))
        {
          // Example: tileX 10, targetX 4 and targetY within tileY-2..tileY+3 give 10 - 7 = 3,
          // which is inside 0..5, so the tank faces left without moving.
          this.direction = 1;
          linedUp = true;
          break;
        }
        else if ((row == targetY) && (this.tileX + 3 - targetX <= 0) && (this.tileX + 3 - targetX >= -5))
        {
          this.direction = 3;
          linedUp = true;
          break;
        }
      // The column test runs only when no row test matched, so a horizontal alignment wins when
      // both hold.
      if (!linedUp)
        for (int col = this.tileX - 2; col <= this.tileX + 3; col++)
          if ((col == targetX) && (this.tileY - (targetY + 3) >= 0) && (this.tileY - (targetY + 3) <= 5))
          {
            this.direction = 2;
            linedUp = true;
            break;
          }
          else if ((col == targetX) && (this.tileY + 3 - targetY <= 0) && (this.tileY + 3 - targetY >= -5))
          {
            this.direction = 4;
            linedUp = true;
            break;
          }
      // A lined-up tank only turns: the call returns before any step and without advancing
      // stuckCounter.
      if (linedUp)
        return true;
      // In the two leftmost columns the tank heads vertically toward rows 8 to 12 and stays put
      // once it is there; every path in this block returns true.
      if ((tileX == 0) || (tileX == 1))
      {
        if (tileY > 12)
        {
          if (canMove(2))
          {
            direction = 2;
            turnAndStep(2);
          }
          return true;
        }
        if (tileY < 8)
          if (canMove(4))
          {
            direction = 4;
            turnAndStep(4);
          }
        return true;
      }
      if ((direction == 1) || (direction == 3))
      {
        // tileX - 1 <= 5 allows tileX up to 6. Row 12 passes the outer test but not the inner one,
        // so it falls through to the cell checks. In rows 8 to 11 the tank turns left, without
        // stepping, if it can move left.
        if ((tileY >= 8) && (tileY <= 12) && (tileX - 1 <= 5))
          if ((tileY == 8) || (tileY == 9) || (tileY == 10) || (tileY == 11))
          {
            if (canMove(1))
              direction = 1;
            return true;
          }
        // cells is indexed [row][column], while cellAt takes (x, y). A value of 1 in either cell
        // ends the call with true and skips stuckCounter, so updates that stop here never reach
        // aimAt.
        if (map.cells[(tileY + 1)][(tileX + 1)] == 1)
          return true;
        if (map.cells[(tileY + 1)][(tileX - 1)] == 1)
          return true;
      }
      if ((direction == 2) || (direction == 4))
      {
        // On the top row the facing is first set to down; turnAndStep then sets it to the
        // direction actually taken, and it stays down if all three moves are blocked.
        if (tileY == 0)
        {
          direction = 4;
          if (canMove(1))
          {
            turnAndStep(1);
          }
          else if (canMove(3))
          {
            turnAndStep(3);
          }
          else if (canMove(4))
          {
            turnAndStep(4);
          }
        }
        else if ((tileY + 2 >= 35) && (direction == 4))
        {
          if (canMove(2))
          {
            turnAndStep(2);
          }
          else if (canMove(3))
          {
            turnAndStep(3);
          }
          else if (canMove(1))
          {
            turnAndStep(1);
          }
        }
        if (map.cells[(tileY + 1)][(tileX + 1)] == 1)
          return true;
        if (map.cellAt(tileX + 1, tileY - 1) == 1)
          return true;
      }
      // Within the first seven columns (tileX up to 5 here), a tank above row 8 steps down and one
      // below row 12 steps up, and it may then take a second step in its facing during the same
      // call.
      if (tileX <= 5)
      {
        if (tileY < 8)
        {
          if (tileY == 8)
          {
            direction = 1;
            return true;
          }
          if (tileY == 9)
          {
            direction = 1;
            return true;
          }
          if (tileY == 10)
          {
            direction = 1;
            return true;
          }
          if (tileY == 11)
          {
            direction = 1;
            return true;
          }
          if (canMove(4))
            turnAndStep(4);
        }
        else if (tileY > 12)
        {
          if (tileY == 8)
          {
            direction = 1;
            return true;
          }
          if (tileY == 9)
          {
            direction = 1;
            return true;
          }
          if (tileY == 10)
          {
            direction = 1;
            return true;
          }
          if (tileY == 11)
          {
            direction = 1;
            return true;
          }
          if (canMove(2))
            turnAndStep(2);
        }
        // direction may have just been changed by the turnAndStep above.
        if (canMove(direction))
          turnAndStep(direction);
      }
      // after a few idle updates, try to steer towards a goal
      if (stuckCounter >= 2)
      {
        // Example: calls with the counter at 0 and then 1 return true and count up; on the third
        // call the counter is 2, so aimAt runs, the counter resets and the call returns false. Any
        // aiMode other than 2 or 3 resets the counter without steering.
        if (aiMode == 3)
          aimAt(targetX, targetY, 3);
        else if (aiMode == 2)
          aimAt(0, 11, 2);
        stuckCounter = 0;
        return false;
      }
      stuckCounter += 1;
      return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }
  /**
   * Steps one tile and then records the facing. The adjustment loops compare the player with this
   * tank. An exception is swallowed, leaving any partial move in place.
   */
  private void turnAndStep(int direction)
  {
    try
    {
      if (direction == 1)
      {
        // The tests > 0 and < 2 pass only for a gap of exactly 1. A match adds one tile back
        // against the step, which ends the gap, so it counts once.
        for (int i = 0; i <= this.game.enemyCount - 1; i++)
          for (int j = this.game.player.y; j <= this.game.player.y + 1; j++)
            if ((j == this.tileY) || (j - 1 == this.tileY) || (j - 1 == this.tileY))
              if ((this.tileX - (this.game.player.x + 1) > 0) && (this.tileX - (this.game.player.x + 1) < 2))
                this.tileX += 1;
        // The step left is skipped only when player.x equals tileX + 2.
        if ((this.game.player.x - (this.tileX + 1) <= 0) || (this.game.player.x - (this.tileX + 1) >= 2))
          this.tileX -= 1;
      }
      else if (direction == 2)
      {
        // Mirrors direction 1 on the vertical axis: a player touching the top edge with a shared
        // column pushes tileY down by one before the step up.
        for (int i = 0; i <= this.game.enemyCount - 1; i++)
          for (int j = this.game.player.x; j <= this.game.player.x + 1; j++)
            if ((j == this.tileX) || (j - 1 == this.tileX) || (j - 1 == this.tileX))
              if ((this.tileY - (this.game.player.y + 1) > 0) && (this.tileY - (this.game.player.y + 1) < 2))
                this.tileY += 1;
        // The step up is skipped only when player.y equals tileY + 2.
        if ((this.game.player.y - (this.tileY + 1) <= 0) || (this.game.player.y - (this.tileY + 1) >= 2))
          this.tileY -= 1;
      }
      else if (direction == 3)
      {
        // A player touching the right side on a shared row pulls tileX back by one, and the step
        // right then restores it, so the position stays the same.
        for (int i = 0; i <= this.game.enemyCount - 1; i++)
          for (int j = this.game.player.y; j <= this.game.player.y + 1; j++)
            if ((j == this.tileY) || (j - 1 == this.tileY))
              if ((this.game.player.x - (this.tileX + 1) > 0) && (this.game.player.x - (this.tileX + 1) < 2))
                this.tileX -= 1;
        // The step right is skipped only when tileX equals player.x + 2.
        if ((this.tileX - (this.game.player.x + 1) <= 0) || (this.tileX - (this.game.player.x + 1) >= 2))
          this.tileX += 1;
      }
      else if (direction == 4)
      {
        for (int i = 0; i <= this.game.enemyCount - 1; i++)
          for (int j = this.game.player.x; j <= this.game.player.x + 1; j++)
            if ((j == this.tileX) || (j - 1 == this.tileX) || (j - 1 == this.tileX))
              if ((this.game.player.y - (this.tileY + 1) > 0) && (this.game.player.y - (this.tileY + 1) < 2))
                this.tileY -= 1;
        // The step down is skipped only when tileY equals player.y + 2.
        if ((this.tileY - (this.game.player.y + 1) <= 0) || (this.tileY - (this.game.player.y + 1) >= 2))
          this.tileY += 1;
      }
      // The facing is recorded even when the net move is zero. Example for direction 1 with the
      // player at x 5 and the tank at x 7 on the same row: the loop pushes tileX to 8, the step
      // returns it to 7, and only the facing changes.
      this.direction = direction;
    }
    catch (Exception e)
    {
    }
  }
  /**
   * Takes one step toward (targetX, targetY), preferring the axis with the larger distance; ties,
   * and any mode other than 2 or 3, use the vertical branch. If the preferred step is blocked, it
   * tries the other axis toward the target, then the other axis away from it, then straight away.
   * Example: tank at (10, 5) and target (0, 11) give dx -10 and dy 6, so the order is left, down,
   * up, right.
   */
  private void aimAt(int targetX, int targetY, int mode)
  {
    try
    {
      int dx = targetX - this.tileX;
      int dy = targetY - this.tileY;
      int primary;
      int secondary;
      if (((mode == 2) && (Math.abs(dx) > Math.abs(dy))) || ((mode == 3) && (Math.abs(dx) > Math.abs(dy))))
      {
        // A dx of 0 picks left here, just as a dy of 0 picks up in the vertical branch.
        primary = (dx > 0) ? 3 : 1;
        secondary = (primary == 1) ? 3 : 1;
        if (canMove(primary))
        {
          turnAndStep(primary);
        }
        else
        {
          int tertiary = (dy > 0) ? 4 : 2;
          int quaternary = (tertiary == 4) ? 2 : 4;
          if (canMove(tertiary))
            turnAndStep(tertiary);
          else if (canMove(quaternary))
            turnAndStep(quaternary);
          else if (canMove(secondary))
            turnAndStep(secondary);
        }
      }
      else
      {
        primary = (dy > 0) ? 4 : 2;
        secondary = (primary == 2) ? 4 : 2;
        if (canMove(primary))
        {
          turnAndStep(primary);
        }
        else
        {
          int tertiary = (dx > 0) ? 3 : 1;
          int quaternary = (tertiary == 3) ? 1 : 3;
          if (canMove(tertiary))
            turnAndStep(tertiary);
          else if (canMove(quaternary))
            turnAndStep(quaternary);
          else if (canMove(secondary))
            turnAndStep(secondary);
        }
      }
    }
    catch (Exception e)
    {
    }
  }
  /**
   * Allows the move when both cells of the row or column being entered are 0, or either of them is
   * 3, and no unit touches that side. Example for direction 3 at (4, 6): cells (6, 6) and (6, 7)
   * are read. A direction outside 1 to 4 returns false.
   */
  private boolean canMove(int direction)
  {
    if (direction == 1)
    {
      if ((((this.map.cellAt(this.tileX - 1, this.tileY) == 0) && (this.map.cellAt(this.tileX - 1, this.tileY + 1) == 0)) || (this.map.cellAt(this.tileX - 1, this.tileY) == 3) || (this.map.cellAt(this.tileX - 1, this.tileY + 1) == 3)) && (isDirectionFree(direction)))
        return true;
    }
    else if (direction == 2)
    {
      if ((((this.map.cellAt(this.tileX, this.tileY - 1) == 0) && (this.map.cellAt(this.tileX + 1, this.tileY - 1) == 0)) || (this.map.cellAt(this.tileX, this.tileY - 1) == 3) || (this.map.cellAt(this.tileX + 1, this.tileY - 1) == 3)) && (isDirectionFree(direction)))
        return true;
    }
    else if (direction == 3)
    {
      if ((((this.map.cellAt(this.tileX + 2, this.tileY) == 0) && (this.map.cellAt(this.tileX + 2, this.tileY + 1) == 0)) || (this.map.cellAt(this.tileX + 2, this.tileY) == 3) || (this.map.cellAt(this.tileX + 2, this.tileY + 1) == 3)) && (isDirectionFree(direction)))
        return true;
    }
    else if (((direction == 4) && (((this.map.cellAt(this.tileX, this.tileY + 2) == 0) && (this.map.cellAt(this.tileX + 1, this.tileY + 2) == 0)) || (this.map.cellAt(this.tileX, this.tileY + 2) == 3) || (this.map.cellAt(this.tileX + 1, this.tileY + 2) == 3))) && (isDirectionFree(direction)))
      return true;
    return false;
  }
  public final int getX()
  {
    return this.tileX;
  }
  public final int getY()
  {
    return this.tileY;
  }
}
