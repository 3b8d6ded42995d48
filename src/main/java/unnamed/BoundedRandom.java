package unnamed;

import java.util.Random;

// Random helper that returns values inside a requested inclusive range.
final class BoundedRandom extends Random
{
  // Draws 7-bit random values until one falls inside [min, max].
  public final int nextInRange(int min, int max)
  {
    int i;

    // next(7) yields 0 to 127; a range outside that never returns.
    for (i = this.next(7); (i < min) || (i > max); i = this.next(7));

    return i;
  }
}
