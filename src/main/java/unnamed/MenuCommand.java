/*
 * An LCDUI Command that also carries a key, a path and a hint string, each set once at
 * construction and read through getters.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class MenuCommand extends Command
{
  private final String key;
  private final String hint;
  private final String path;
  public MenuCommand(String key, int commandType, int priority, String path, String hint, String label)
  {
    // The label comes last in this constructor's arguments but first in the arguments Command
    // takes.
    super(label, commandType, priority);
    this.key = key;
    this.path = path;
    this.hint = hint;
  }
  public final String getKey() {
    return this.key;
  }
  public final String getHint() {
    return this.hint;
  }
  public final String getPath() {
    return this.path;
  }
}
