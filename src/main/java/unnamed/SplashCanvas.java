/*
 * Shows a centred logo for two seconds, then a front image with four blast frames, driven by a
 * thread started from showNotify. run and paint share showingLogo and frameIndex: run decides how
 * long to wait between repaints, and each paint in the blast phase advances frameIndex. Once
 * frameIndex reaches 3, run waits two seconds, calls protector.refreshPauseState and blocks in
 * wait on this canvas.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash screen canvas used during the application startup animation sequence.
final class SplashCanvas extends FullCanvas implements Runnable
{
	private Protector protector;
	private Image[] frames;
	private Image frontImage;
	private Image logoImage;
	private Thread animThread;
	private boolean started;
	private boolean showingLogo;
	private int frameIndex;

	public SplashCanvas(Protector protector)
	{
		frames = new Image[]{ null, null, null, null };
		frontImage = null;
		logoImage = null;

		animThread = new Thread(this);
		started = false;
		showingLogo = true;
		frameIndex = 0;
		this.protector = protector;

		try
		{
			frames[0] = Image.createImage("/blast-1.png");
			frames[1] = Image.createImage("/blast-2.png");
			frames[2] = Image.createImage("/blast-3.png");
			frames[3] = Image.createImage("/blast-4.png");
			frontImage = Image.createImage("/FRONT.png");
			logoImage = Image.createImage("/logo.png");
			frameIndex = 0;
			showingLogo = true;
		}
		catch (Exception e)
		{
		}
	}

	public final void showNotify()
	{
		// started is set only inside run, so it stops further showNotify calls from starting the
		// thread again once run has begun.
		if (!started)
			animThread.start();
	}

	public final void run()
	{
		try
		{
			started = true;

			Thread currentThread = Thread.currentThread();

			while (currentThread == animThread)
			{
				if (showingLogo)
				{
					repaint();

					try
					{
						Thread.sleep(2000L);
					}
					catch (Exception e)
					{
					}

					showingLogo = false;
				}
				else
				{
					// Because paint, not run, advances frameIndex, the loop's pacing depends on
					// earlier repaints having been serviced. Below index 3 it waits 40 ms per
					// repaint.
					if (frameIndex < 3)
					{
						try
						{
							Thread.sleep(40L);
						}
						catch (InterruptedException e)
						{
						}
					}
					else
					{
						try
						{
							Thread.sleep(2000L);
							protector.refreshPauseState();

							synchronized (this)
							{
								this.wait();
							}
						}
						catch (InterruptedException e)
						{
						}
					}

					repaint();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void paint(Graphics graphics)
	{
		if (showingLogo)
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			// The logo's left edge sits half its width left of the horizontal centre, and its top
			// sits 20 px above the vertical midpoint.
			graphics.drawImage(logoImage, getWidth() / 2 - logoImage.getWidth() / 2, getHeight() / 2 - 20, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			try
			{
				graphics.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(frames[frameIndex], 192, 40, Graphics.TOP | Graphics.LEFT);
				frameIndex++;
			}
			catch (Exception e)
			{
			}
		}
	}
}
