/*
 * Plays a multi-frame image inside a composite on a background thread. The constructor loads the
 * frames from the image provider, and start launches a daemon thread. The thread composes each
 * frame into an off-screen buffer and copies it to the widget. The thread loops until the shared
 * alive flag is cleared by stop, which dispose calls. The current frame image field is shared with
 * that thread, which replaces and frees it.
 */
package com.hp.ifc.ui;

import com.hp.ifc.util.AppLog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Animation extends Composite
{
	/**
	 * Current frame image. The animation thread recreates it for each frame and disposes of it
	 * when the loop ends.
	 */
	private Image image;
    /**
     * Frames loaded once in the constructor. Both start and stop read the first frame's size as
     * the full canvas size.
     */
    private ImageData[] imageDataArray;
    private Thread animateThread;
    /**
     * Loop flag checked at the top of each pass. It starts true, so a stop before any start still
     * blanks the widget.
     */
    private boolean alive = true;
    

    public Animation(Composite parent, String filename, int style)
    {
        super(parent, style);
        
        this.imageDataArray = AppUIManager.getImageProvider().getImageData(filename);
    }

    /**
     * With fewer than two frames it frees its GC and returns, so a still image is not drawn here.
     * Otherwise it hands the widget GC and the background colour to a new animation thread.
     */
    public void start()
    {
    	alive = true;
    	
    	final Display display = Display.getCurrent();
    	// GC on this widget, through which the thread copies every composed frame. It is released
    	// on the display thread once the loop has ended.
    	final GC shellGC = new GC(this);
    	final Color shellBackground = getBackground();
    	
        if (this.imageDataArray.length <= 1)
        {
           shellGC.dispose();
           return;
        }
        
        // Create an off-screen image to draw on, and a GC to draw with.
        // Both are disposed after the animation thread stops.
        
        try
        {
        	this.animateThread = new Thread("Animation")
	        {	    	
		    	public void run()
		    	{
			        // Off-screen buffer sized to the first frame. Later frames are drawn into it
			        // at their own x,y offsets.
			        Image offScreenImage = new Image(display, imageDataArray[0].width, imageDataArray[0].height);
			        
		    		final GC offScreenImageGC = new GC(offScreenImage);
		    		
		            offScreenImageGC.setBackground(shellBackground);
		            offScreenImageGC.fillRectangle(0, 0, imageDataArray[0].width,
		            		imageDataArray[0].height);
		            
		            try {
		            	int imageDataIndex = 0;	  // animation frame #
		            	ImageData imageData = imageDataArray[imageDataIndex];
		                
		            	// Frees an image left over from an earlier start before the field is
		            	// replaced.
		            	if(image != null && !image.isDisposed())
		            		image.dispose();
		            	
		                image = new Image(display, imageData);
		                
		                offScreenImageGC.drawImage(image,
		                		0, 0,
		                        imageData.width, imageData.height,
		                        imageData.x, imageData.y,
		                        imageData.width, imageData.height);
		                
		                for(;;) {
		                	if(!alive) break;
		                	
		                	// The disposal method of the frame just shown decides how its area is
		                	// cleared before the next frame is drawn. Any other method leaves the
		                	// buffer untouched, so the next frame is layered over it.
		                	int disposalMethod = imageData.disposalMethod;
		                	switch (disposalMethod) {
		                        case SWT.DM_FILL_BACKGROUND: {
		                            /* Fill with the background color before drawing. */
		                            Color bgColor = null;
		                            offScreenImageGC.setBackground(bgColor != null ? bgColor : shellBackground);
		                            offScreenImageGC.fillRectangle(imageData.x, imageData.y,
		                                    imageData.width, imageData.height);
		                            if (bgColor != null) bgColor.dispose();
		                            break;
		                        }
		                        case SWT.DM_FILL_PREVIOUS: {
		                            /* Restore the previous image before drawing. */
		                            offScreenImageGC.drawImage(image,
		                                    0,
		                                    0,
		                                    imageData.width,
		                                    imageData.height,
		                                    imageData.x,
		                                    imageData.y,
		                                    imageData.width,
		                                    imageData.height);
		                            break;
		                        }
		                    }
		                	
		                	// increment animation frame
		                	imageDataIndex = (imageDataIndex + 1) % imageDataArray.length;
		                	imageData = imageDataArray[imageDataIndex];
		                	
		                    // The old frame image is disposed before its replacement is made, so
		                    // only one frame image exists at a time.
		                    image.dispose();
		                    
		                    image = new Image(display, imageData);
		                    
		                    offScreenImageGC.drawImage(image,
		                            0, 0,
		                            imageData.width, imageData.height,
		                            imageData.x, imageData.y,
		                            imageData.width, imageData.height);
		                    
		                    // Copies the whole composed buffer to the widget's top-left corner.
		                    shellGC.drawImage(offScreenImage, 0, 0);
		                    
		                    try {
		                        // delayTime is in hundredths of a second, and short delays are
		                        // padded. For example, 0 becomes 30 ms, 1 becomes 10+30=40 ms, 2
		                        // becomes 20+10=30 ms, and 5 stays 50 ms.
		                        int ms = imageData.delayTime * 10;
		                        if (ms < 20) ms += 30;
		                        if (ms < 30) ms += 10;
		                        Thread.sleep(ms);
		                    } catch (InterruptedException e) {
		                    }
		                }
		            } catch (SWTException e) {
		            	// An SWT failure while building or drawing frames ends the loop with a log
		            	// entry. The finally block still frees the buffer, its GC and the frame
		            	// image.
		            	AppLog.log("GUI", "There was an error animating the GIF");
		            }
		            finally {
		                if (offScreenImage != null && !offScreenImage.isDisposed()) 
		                	offScreenImage.dispose();
		                if (offScreenImageGC != null && !offScreenImageGC.isDisposed()) 
		                	offScreenImageGC.dispose();
		                if (image != null && !image.isDisposed()) 
		                	image.dispose();
		                // The widget's GC can only be released on the display thread.
		                if (!display.isDisposed())
		                	display.asyncExec(new Runnable() {
		                		public void run() {
		                			if (!shellGC.isDisposed() && !Animation.this.isDisposed())
		                				shellGC.dispose();
		                		}
		                	});
		            }
		    	}
	        };
			
	    	// As a daemon thread, a still-running animation does not keep the JVM alive at exit.
	    	this.animateThread.setDaemon(true);
	    	this.animateThread.start();
        }
        catch(SWTException e)
        {
        	System.err.println("There was an error loading the GIF");
        }   	   	      
    }
	   
	public void stop() 
	{
		// Only the first stop after the flag was set does anything. It paints the first frame's
		// area with the background so the last frame drawn does not stay visible.
		if(alive)
		{
			alive = false;
			GC shellGC = new GC(this);
			shellGC.setBackground(getBackground());
			shellGC.fillRectangle(0, 0, imageDataArray[0].width, imageDataArray[0].height);
			shellGC.dispose();
		}
	}
	
	@Override
	public void dispose()
	{
		// Stops the loop and blanks the area while the widget is still usable, before the
		// superclass releases it.
		stop();
		
		super.dispose();
	}
		
}
