package unnamed;

// Small container for five integer counters.
final class Counters 
{
  int first;
  int second;
  int third;
  int fourth;
  int fifth;

  /**
   * All five start at zero; package code reads and changes them directly.
   */
  public Counters()
  {
    first = 0;
    second = 0;
    third = 0;
    fourth = 0;
    fifth = 0;
  }
}
