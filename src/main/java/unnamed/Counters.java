package unnamed;

// A bullet or bomb in flight: its number, cell, direction and type (0 bullet, 3 bomb).
final class Counters 
{
  int index;
  int x;
  int y;
  int direction;
  int type;

  /**
   * All five start at zero; package code reads and changes them directly.
   */
  public Counters()
  {
    index = 0;
    x = 0;
    y = 0;
    direction = 0;
    type = 0;
  }
}
