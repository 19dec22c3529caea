/*
 * Shows a full-screen start image, chosen to match the canvas width and centred with the version
 * text below it. The screen ends after a 3-second timer or on any key press. finish hands control
 * back to the midlet through startScreenDone. Because finish clears the shared timer field under
 * synchronization, the handover happens at most once even if both triggers fire. The static
 * accessors expose that timer and finish to other code in the package that holds an instance.
 */
package de.alnemex.counter;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{

    private final CountMidlet midlet;

    private static String VERSION_KEY = "MIDlet-Version";   
    
    private int backgroundColor = 0xffffff;

    private Image splashImage;

    private Timer splashTimer = new Timer();

    public SplashCanvas(CountMidlet midlet, String splash120, String splash160, String splash200)
    {
        this.midlet = midlet;
        try {
            String imgPath;
            // Select the correct splash screen image for the canvas size:
            if (getWidth() >= 200) {
                imgPath = splash200;
            } else if (getWidth() >= 160) {
                imgPath = splash160;
            } else {
                imgPath = splash120;
            }
            
            this.splashImage = Image.createImage(imgPath);
                      
            // The image's top-left pixel becomes the fill colour so the image blends into the
            // background; the mask removes the alpha byte.
            int[] rgb = new int[4];
            this.splashImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
            
            backgroundColor = rgb[0] & 0xffffff;
            setFullScreenMode(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier timer first, so calling this again restarts the 3000 ms countdown
     * instead of scheduling a second finish.
     */
    public final void startTimer() {
        if (this.splashTimer != null) {
            this.splashTimer.cancel();
        }
    	this.splashTimer = new Timer();
    	AutoSaveTask splashTask = new AutoSaveTask(this);
    	this.splashTimer.schedule(splashTask, 3000);
    }
    
    private synchronized void finish()
    {
    	// Stops the pending timer task and clears the timer, so that a second key press or the
    	// timer finds it cleared and the splash ends only once.
    	if (this.splashTimer == null) {
    	    return;
    	}
    	this.splashTimer.cancel();
    	this.splashTimer = null;
        // free unused memory as soon as possible:
        this.splashImage = null;
        this.midlet.startScreenDone();
    }

    public final void paint(final Graphics g)
    {
        int imgHeight = splashImage.getHeight();
        int width = getWidth();
        int height = getHeight();
        Font generalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // fill background:
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        
        // center image and version text vertically:
        int y = height - imgHeight;
        if (height >= imgHeight + 4 + generalFont.getHeight()) {
            y -= 4 + generalFont.getHeight();
        }
        g.drawImage(splashImage, width / 2, y = y / 2, Graphics.HCENTER | Graphics.TOP);
        y += (imgHeight + 4);
        // The version is drawn only if it fits below the image.
        if (height >= y + generalFont.getHeight()) {
            g.setFont(generalFont);
            g.setColor(0x000000);
            String version = midlet.getAppProperty(SplashCanvas.VERSION_KEY);
            if (version != null) {
                g.drawString(version, width / 2, y, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Any key press finishes the splash screen.
     */
    protected final void keyPressed(final int keyCode)
    {
        finish();
    }

    protected final void keyReleased(int keyCode)
    {
    }

    protected final void keyRepeated(int keyCode)
    {
    }

    protected final void pointerDragged(int x, int y)
    {
    }

    protected final void pointerPressed(int x, int y)
    {
    }

    protected final void pointerReleased(int x, int y)
    {
    }


	static Timer getTimer(SplashCanvas instance) 
	{
	    return instance.splashTimer;
	}


	static void finishSplash(SplashCanvas instance)
	{
	    instance.finish();
	}



}
