package unnamed;

import javax.microedition.lcdui.Command;

final class MenuCommand extends Command
{
  private final String key;
  private final String hint;
  private final String path;
  /**
   * The label comes last here but is passed to Command first, and path comes before hint in the
   * arguments.
   */
  public MenuCommand(String paramString1, int paramInt1, int paramInt2, String paramString2, String paramString3, String paramString4)
  {
    super(paramString4, paramInt1, paramInt2);
    this.key = paramString1;
    this.path = paramString2;
    this.hint = paramString3;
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
