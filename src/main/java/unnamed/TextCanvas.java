/*
 * Shows a title, a separator and a scrollable block of word-wrapped text on a full-screen canvas,
 * with soft key labels and scroll arrows along the bottom. wrapText or wrapTextIndented splits a
 * string into lines and resets scrolling. paint draws from scrollOffset until the height is used
 * and records visibleEnd, which keyPressed uses to decide whether down may scroll. The soft keys
 * forward leftCommand or rightCommand to the listener passed in.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Full-screen canvas used for reading plain text pages and help screens.
public final class TextCanvas extends FullCanvas
{
  private String emptyText;
  private String title;
  /**
   * Starts with five slots and grows by five through ensureCapacity; paint reads only the first
   * lineCount entries.
   */
  private String lines[];
  private int lineCount;
  private int scrollOffset;
  private int totalLines;
  private int visibleEnd;
  private int width;
  private int height;
  private int lineHeight;
  private int padding;
  private int[] textColor;
  private Font font;
  private Command leftCommand;
  Command rightCommand;
  private CommandListener commandListener;
  private Image background;
  private Image upArrow;
  private Image downArrow;

  public TextCanvas(CommandListener listener, String text, Image bg)
  {
    emptyText = "No Data ";
    lines = new String[] { null, null, null, null, null };

    padding = 6;
    textColor = new int[]{ 190, 189, 196 };
    // Each line takes the font height plus 6 px.
    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    title = text;
    width = getWidth();
    height = getHeight();
    lineHeight = font.getHeight() + padding;
    commandListener = listener;

    try
    {
      background = bg;
    }
    catch (Exception e)
    {
    }

    try
    {
      upArrow = Image.createImage("/upArrow.png");
      downArrow = Image.createImage("/downArrow.png");
    }
    catch (IOException e)
    {
    }
  }

  public final void setTitle(String text)
  {
    title = text;
  }

  public final void paint(Graphics g)
  {
    int offsetY = 0;

    g.setFont(font);

    if (background == null)
    {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, width, height);
    }
    else
    {
      g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(255, 255, 255);

    if (title != null)
    {
      // Without a title, offsetY stays 0, so the separator is drawn at y 4 and the text starts at
      // y 8.
      g.drawString(title, (width - font.stringWidth(title)) / 2, 0 + padding / 2, Graphics.TOP | Graphics.LEFT);
      offsetY = font.getHeight() + padding / 2;
    }

    g.drawLine(0, offsetY + 4, width, offsetY + 4);
    offsetY += 8;

    if (lineCount == 0)
    {
      g.setColor(textColor[0], textColor[1], textColor[2]);
      g.drawString(emptyText, (width - font.stringWidth(emptyText)) / 2, offsetY + padding / 2, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      g.setColor(textColor[0], textColor[1], textColor[2]);

      int i;

      // A line is drawn only while its bottom, offsetY + lineHeight, stays above the canvas
      // height, which keeps the soft key row clear. Each string is drawn 5 px above offsetY.
      for (i = scrollOffset; i < lineCount && offsetY + lineHeight < height; i++)
      {
        g.drawString(lines[i], 2, offsetY - 5, Graphics.TOP | Graphics.LEFT);
        offsetY += lineHeight;
      }

      visibleEnd = i;
    }

    g.setColor(255, 255, 255);

    if (leftCommand != null)
      g.drawString(leftCommand.getLabel(), 0, height + 1, Graphics.BOTTOM | Graphics.LEFT);

    if (rightCommand != null)
      g.drawString(rightCommand.getLabel(), width - font.stringWidth(rightCommand.getLabel()), height + 1, Graphics.BOTTOM | Graphics.LEFT);

    if (scrollOffset > 0)
      g.drawImage(upArrow, width / 2 - 6, height, Graphics.BOTTOM | Graphics.LEFT);

    if (visibleEnd < lineCount)
      g.drawImage(downArrow, width / 2 - 12, height, Graphics.BOTTOM | Graphics.LEFT);
  }

  // Wraps raw text into display lines that fit the current canvas width.
  public final void wrapText(String text)
  {
    int wordLen = 0;

    scrollOffset = 0;
    lineCount = 0;
    lines[lineCount] = "";

    int currentLineWidth = 0;

    // The trailing space gives the final word a separator, so it is flushed by the same branch as
    // every other word.
    char[] chars = new StringBuffer().append(text).append(" ").toString().toCharArray();

    for (int i = 0; i < chars.length; i++)
    {
      if (chars[i] == ' ' || chars[i] == '\n')
      {
        // The word is the wordLen characters just before the separator. Two separators in a row
        // yield an empty word that still adds a space and 5 px.
        String word = String.valueOf(chars, i - wordLen, wordLen);
        int wordWidth;

        // A word wider than the space left starts a new line. At the start of a line this still
        // fires for a word wider than the whole canvas, leaving an empty line above it. Each
        // placed word then adds its width plus 5 px for the space.
        if ((wordWidth = font.stringWidth(word)) > width - currentLineWidth)
        {
          currentLineWidth = 0;
          ensureCapacity(++lineCount);

          lines[lineCount] = "";
        }

        lines[lineCount] += word + " ";
        currentLineWidth += wordWidth + 5;

        // A newline ends the current line after its word, so "a\nb" yields the lines "a " and "b
        // ".
        if (chars[i] == '\n')
        {
          currentLineWidth = 0;
          ensureCapacity(++lineCount);

          lines[lineCount] = "";
        }

        wordLen = 0;
      }
      else
      {
        wordLen++;
      }
    }

    // Up to here lineCount is the index of the line being filled. Adding one turns it into a count
    // when that line holds words, or when the index is 11.
    if (currentLineWidth > 0 || lineCount == 11)
      lineCount++;

    ensureCapacity(lineCount);
    totalLines = lineCount;
  }

  // Like wrapText, but prefixes the text with a long run of spaces before wrapping.
  public final void wrapTextIndented(String text)
  {
    int wordLen = 0;

    scrollOffset = 0;
    lineCount = 0;
    lines[lineCount] = "";

    int currentLineWidth = 0;

    // The leading spaces split into empty words, each adding a space and 5 px. Once the width is
    // used up, new lines start, so the prefix fills whole lines of blanks before the text begins
    // lower down.
    char[] chars = new StringBuffer()
        .append("                                                                                                                                                                                                                                                                               ")
        .append(text)
        .append(" ")
        .toString()
        .toCharArray();

    for (int i = 0; i < chars.length; i++)
    {
      if (chars[i] == ' ' || chars[i] == '\n')
      {
        String word = String.valueOf(chars, i - wordLen, wordLen);
        int wordWidth;

        if ((wordWidth = font.stringWidth(word)) > width - currentLineWidth)
        {
          currentLineWidth = 0;
          ensureCapacity(++lineCount);

          lines[lineCount] = "";
        }

        lines[lineCount] += word + " ";
        currentLineWidth += wordWidth + 5;

        if (chars[i] == '\n')
        {
          currentLineWidth = 0;
          ensureCapacity(++lineCount);

          lines[lineCount] = "";
        }

        wordLen = 0;
      }
      else
      {
        wordLen++;
      }
    }

    if (currentLineWidth > 0 || lineCount == 11)
      lineCount++;

    ensureCapacity(lineCount);
    totalLines = lineCount;
  }

  /**
   * Grows only when the requested index equals the current length; callers raise lineCount one
   * step at a time, so each boundary is reached.
   */
  private void ensureCapacity(int neededIndex)
  {
    if (neededIndex == lines.length)
    {
      String[] newLines = new String[lines.length + 5];

      System.arraycopy(lines, 0, newLines, 0, lines.length);

      lines = null;
      lines = newLines;

      System.gc();
    }
  }

  public final void keyPressed(int keyCode)
  {
    if (getGameAction(keyCode) == DOWN)
    {
      // Down scrolls only while the last paint left some lines undrawn.
      if (totalLines > visibleEnd)
        scrollOffset++;
    }
    else if (getGameAction(keyCode) == UP)
    {
      if (scrollOffset > 0)
        scrollOffset--;
    }
    else if (keyCode == -6)
    {
      // Key code -6 forwards leftCommand and -7 forwards rightCommand to the listener, each only
      // when that command is set.
      if (leftCommand != null)
        commandListener.commandAction(leftCommand, this);
    }
    else if (keyCode == -7 && rightCommand != null)
    {
      commandListener.commandAction(rightCommand, this);
    }

    repaint();
  }

  public final void showNotify()
  {
    repaint();
  }
}
