/*
 * Draws a full-screen scrolling menu of at most 20 text rows, using a bitmap font sheet and images
 * held by the owning Protector, and turns key codes into select, scroll and softkey commands for
 * that owner. topIndex and bottomIndex bound the rows that are drawn, and clampScroll keeps
 * selectedIndex between them after each move or removal. A thread started in the constructor
 * animates the selection strips and the arrow, and it sleeps on this object's monitor while the
 * canvas is hidden until showNotify wakes it. Rows are appended by addItem and taken off the front
 * by removeItem.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * This Canvas is a custom implementation of List.
 */
public final class ListCanvas
    extends FullCanvas
    implements Runnable {

  private int screenWidth = getWidth();
  private int screenHeight = getHeight();
  /**
   * Sets the fixed capacity of items; the array is never grown.
   */
  private int maxItems = 20;
  /**
   * Layout follows the screen size: on a 240 x 320 screen titleY is 64, colWidth 34 and
   * lineSpacing 12.
   */
  private int titleY = screenHeight / 5;
  private int colWidth = screenWidth / 7;
  private int lineSpacing = screenHeight / 25;
  private CommandListener listener;
  private String title;


  /**
   * Number of filled slots at the front of items; Protector reads it to know how many removals
   * empty the menu.
   */
  int itemCount = 0;


  /**
   * Protector also writes this directly to preselect a row.
   */
  int selectedIndex = 0;
  /**
   * 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so images and text are placed by their top-left
   * corner.
   */
  private int anchor = 20;
  private TextHolder[] items = new TextHolder[maxItems];
  private int topIndex = 0;
  private int bottomIndex = 0;
  private Command leftCommand;
  private Command rightCommand;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                   Font.SIZE_SMALL);
  private int fontHeight = font.getHeight();
  /**
   * Strip and arrow positions are changed by the animation thread, and a selection move resets the
   * strips to 30 and 135.
   */
  private int leftStripX = 30;
  private int rightStripX = 135;
  private int arrowY = 15;
  private int frameCounter = 1;
  /**
   * Rows that fit below the title. For example, a 14-px font on a 320-high screen gives (320 - 64)
   * / (14 + 12) = 9 rows.
   */
  private int visibleRows = (screenHeight - titleY) / (fontHeight + lineSpacing);
  /**
   * Set by showNotify and hideNotify; the animation loop works only while it is true.
   */
  private boolean visible;
  private Thread animThread;
  private Image noImage = null;
  private Image rightStrip = null;
  private Image leftStrip = null;
  private Image tabImage1 = null;
  private Image tabImage2 = null;
  private Protector owner;


  private void clampScroll() { //keep the selected item inside the visible rows
    if (selectedIndex < topIndex) {
      topIndex = selectedIndex;
      bottomIndex = topIndex + visibleRows - 1;
    }
    else if (selectedIndex > bottomIndex) {
      bottomIndex = selectedIndex;
      topIndex = (bottomIndex - visibleRows) + 1;
    }
    else if (bottomIndex - topIndex < visibleRows - 1) --topIndex;
    // With no items, bottomIndex ends at -1 and topIndex at 0, so paint's row loop draws nothing.
    if (bottomIndex >= itemCount) bottomIndex = itemCount - 1;
    if (topIndex < 0) topIndex = 0;
  }


  public final void keyPressed(int keyCode) {
    try {
      switch (keyCode) {
        case -5:
        // -5 (fire) and -10 (send) both send List.SELECT_COMMAND to the owner, which reads
        // selectedIndex.
        case -10:listener.commandAction(List.SELECT_COMMAND, this);
          break;
        case -1:
          if (itemCount > 0) {
            leftStripX = 30;
            rightStripX = 135;
            // Moving up from row 0 gives -1 % n = -1, and n is then added. With 5 items the
            // selection becomes 4, and clampScroll moves the window down to end there.
            selectedIndex = (selectedIndex - 1) % (itemCount);
            if (selectedIndex < 0) selectedIndex += itemCount;
            clampScroll();
            repaint();
          }
          break;
        case -2:
          if (itemCount > 0) {
            leftStripX = 30;
            rightStripX = 135;
            // Moving down from the last row wraps to 0 through the modulo.
            selectedIndex = (selectedIndex + 1) % (itemCount);
            clampScroll();
            repaint();
          }
      }
      // A second switch for the softkeys: -6 sends the left command and -7 the right one, each
      // only if that slot is set.
      switch (keyCode) {
        case -6:
          if (leftCommand != null) {
            owner.commandAction(leftCommand, this);
          }
          break;
        case -7:
          if (rightCommand != null) {
            owner.commandAction(rightCommand, this);
          }
      }
    }
    catch (Exception error) {}
  }


  public ListCanvas(Protector owner, String title) {
    this.title = title;
    this.owner = owner;
    // The owner is both the select listener and the softkey receiver.
    this.listener = owner;
    try {
      // Loading stops at the first image that fails, so that image and all later ones stay null.
      noImage = Image.createImage("/no.png");
      rightStrip = Image.createImage("/rightStrip.png");
      leftStrip = Image.createImage("/leftStrip.png");
      tabImage1 = Image.createImage("/t1.png");
      tabImage2 = Image.createImage("/t2.png");
    }
    catch (Exception error) {}
    // The animation thread starts as soon as the canvas is built; run waits until the canvas is
    // shown.
    animThread = new Thread(this);
    animThread.start();
  }


  public final void paint(Graphics g) {
    try {
      int row = 0;
      g.setFont(font);
      g.drawImage(owner.backImage, 0, 0, anchor); //draw background
      if (title != null) g.drawImage(tabImage1, 76, 17, anchor);
      g.drawImage(tabImage2, 76, arrowY + 2, anchor);
      // The title is centred with a 1-px shift right at y 15, on top of the tab images.
      g.drawString(title,
                   ( (screenWidth - g.getFont().stringWidth(title)) / 2) + 1, 15,
                   0);
      if (itemCount <= 0) {
        g.setColor(0, 0, 0);
        g.drawString("No Data", ( (screenWidth - g.getFont().stringWidth("No Data")) / 2) + 1,
                     titleY, anchor);
      }
      else {
        for (int i = topIndex; i <= bottomIndex; i++) {
          if (selectedIndex == i) {
            g.drawImage(rightStrip, rightStripX + 20,
                        titleY + row * (fontHeight + lineSpacing) - 2, anchor);
            g.drawImage(leftStrip, leftStripX - 20,
                        titleY + row * (fontHeight + lineSpacing) - 2, anchor);
          }          
          // Each row is centred for 9-px glyphs. For example, "INFO" on a 240-wide screen starts
          // at (240 - 36) / 2 = 102. owner.textX is used as the running x cursor and reset to 0
          // after each row.
          owner.textX = (short) ( (screenWidth - (items[i].text.length() * 9)) / 2);
          for (int j = 0; j < items[i].text.length(); j++) {
            Protector.drawClipped(g, owner.fontSheet, 9, 8, owner.textX,
                                  titleY + row * (fontHeight + lineSpacing),
                                  items[i].text.charAt(j) - 65);
            owner.textX += 9;
          }
          // On the levels menu, row k gets the 8-px-wide frame k of noImage at x 140. count starts
          // again for every item, so the same seven cells are drawn on each pass of the row loop.
          if (owner.menuType == 12) {
            int count = 0;
            for (int k = 0; k < 7; k++) {
              g.setClip(140, titleY + count * (fontHeight + lineSpacing), 8, 10);
              g.drawImage(noImage, 140 - (k << 3),
                          titleY + count * (fontHeight + lineSpacing), anchor);
              count++;
              // The clip is reset after each cell so later drawing is not cut to the 8 x 10 box.
              g.setClip(0, 0, screenWidth, screenHeight);
            }
          }          
          owner.textX = 0;
          row++;
        }
      }
      g.setColor(255, 255, 255);
      if (leftCommand != null) { //draw commands
        // softKeySheet frames are 35 x 19: frame 1 is the left softkey, 4 the right one on the main
        // menu and 5 elsewhere.
        Protector.drawClipped(g, owner.softKeySheet, 35, 19, 2, screenHeight - 20, 1);
      }
      if (rightCommand != null) {
        if (owner.menuType == 1) {
          Protector.drawClipped(g, owner.softKeySheet, 35, 19, screenWidth - 36,
                                screenHeight - 20, 4);
        }
        else {
          Protector.drawClipped(g, owner.softKeySheet, 35, 19, screenWidth - 36,
                                screenHeight - 20, 5);
        }
      }
    }
    catch (Exception error) {}
  }


  public final void removeCommand(Command command) {
    // Only the slot that holds this exact command is cleared; a command in neither slot is
    // ignored.
    if (command == leftCommand) {
      leftCommand = null;
    }
    else if (command == rightCommand) {
      rightCommand = null;
    }
  }


  public final void setCommand(Command command, int type) {
    // Any type other than 0 fills the right slot.
    if (type == 0) {
      //left command
      leftCommand = command;
    }
    else {
      //right command
      rightCommand = command;
    }
  }


  public final void addItem(String item) {
    items[itemCount] = new TextHolder();
    items[itemCount].text = item;
    itemCount++;
    // The visible window grows with the list until it holds visibleRows rows. For example, with 9
    // visible rows bottomIndex goes from 0 to 8 and then stays there.
    if (bottomIndex - topIndex < visibleRows - 1 && bottomIndex < itemCount - 1)
      bottomIndex++;
  }


  public final void setTitle(String t) {
    title = t;
  }


  // always removes the first item
  public final void removeItem(int index) {
    if (0 < itemCount) {
      if (itemCount > 0) {
        for (int i = 0; i < itemCount - 1; i++) {
          items[i] = items[i + 1];
        }
        items[itemCount - 1] = null;
        itemCount--;
        // The selection steps back only when it has fallen past the end while sitting on the last
        // visible row. For example, with 3 items and row 2 selected, it becomes row 1.
        if (selectedIndex >= itemCount && selectedIndex != 0) {
          if (bottomIndex == selectedIndex) {
            selectedIndex -= 1;
          }
        }
        clampScroll();
        repaint();
      }
    }
  }


  /**
   * Each visible frame waits 100 ms. leftStripX slides right by 5 from 30 to 65 and then jitters
   * around it, rightStripX slides left from 135 to 100 the same way, and arrowY bobs between 14
   * and 15 every fourth frame.
   */
  public final void run() {
    System.gc();
    Thread t = Thread.currentThread();
    // The loop runs only while animThread still refers to this thread.
    while (t == animThread) {
      if (visible) { //only do this if visible
        if (leftStripX < 65) {
          leftStripX += 5;
        }
        else if (leftStripX > 60) {
          leftStripX -= 2;
        }
        if (rightStripX > 100) {
          rightStripX -= 5;
        }
        else if (rightStripX < 106) {
          rightStripX += 2;
        }
        if (frameCounter % 4 == 0) {
          if (arrowY < 15) {
            arrowY++;
          }
          else if (arrowY > 12) {
            arrowY--;
          }
          frameCounter = 1;
        }
        else {
          frameCounter++;
        }
        try {
          synchronized (this) {
            // The frame delay waits on this monitor, so a notify from showNotify can cut it short.
            wait(100);
          }
        }
        catch (Exception error) {}
        repaint();
      }
      else { //wait until we're visible
        try {
          synchronized (this) {
            // visible is checked again under the lock. showNotify sets it before it takes the lock
            // to notify, so a wake-up between the outer check and the wait is not lost.
            if (!visible) wait();
          }
        }
        catch (Exception error) {}
      }
    }
  }


  public final void showNotify() {
    try {
      visible = true;
      synchronized (this) {
        notify(); //wake up the animation thread
      }
    }
    catch (Exception error) {}
  }


  public final void hideNotify() {
    try {
      // No notify is needed here; the loop sees the flag on its next pass and goes to sleep.
      visible = false;
    }
    catch (Exception error) {}
  }
}
