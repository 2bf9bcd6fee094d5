package cl.devweb;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This object stores a set of all the different states of an animated sprite, each
 *  state can be either animated or not, it will depend on the users choice to set
 *  it using  the method addState(el,tiempo) by assigning each frame its corresponding
 *  time to each one for the animation switch.
 *
 */

public class ImageSet {
	
 // one for each state
 private int[] stateAnimTime;			// how long for whole anim at given state
 private int[] stateFrameWidth;		// can be useful when drawing the animations
 private int[] stateFrameHeight;		

 private Image[][] stateFrames;		// array of frames for given state

 /**
  * Counts states added so far; the next addState uses this as its index.
  */
 private int totalStates;
	
   /**
    *
    * Create new ImageSet, you must provide number of states.
    *
    * <p>
    * The number of states to expect (such as 'walking', 'jumping',
    * etc), you will provide at least one frame per state (see method addState(Image[])
    *
    */
 public ImageSet(int numStates) {
  stateAnimTime = new int[numStates];
  stateFrameWidth = new int[numStates];
  stateFrameHeight = new int[numStates];
  stateFrames = new Image[numStates][];
 }

   /**
    *
    * Adds a state (with one, or more frames to the animation sprite.
    *
    * <p>
    * Remember, always the first call to this needs to be with whole animation.
    *
    */
 public final void addState(Image[] frames, int animTime) {
  // State numbers follow the order of addState calls, starting at 0.
  int state = totalStates++;
  // Past the constructor's count, all four arrays are expanded together so their lengths stay
  // equal.
  if (state >= stateFrames.length) {
   stateAnimTime = (int[])Tools.expandArray(stateAnimTime, 1);
   stateFrameWidth = (int[])Tools.expandArray(stateFrameWidth, 1);
   stateFrameHeight = (int[])Tools.expandArray(stateFrameHeight, 1);
   stateFrames = (Image[][])Tools.expandArray(stateFrames, 1);
  }
  stateAnimTime[state] = animTime;
  // frames must have at least one entry. Width and height come from the first frame only.
  stateFrameWidth[state] = frames[0].getWidth();
  stateFrameHeight[state] = frames[0].getHeight();
  stateFrames[state] = frames;
 }
	
 /**
  * Returns the number of frames for given state number.
  * 
  * @param state -- array index that represents state we're interested in
  */
 public final int getTotalFrames(int state) {
  return stateFrames[state].length;
 }
	
 /**
  * Returns the length of time for animation at given state.
  * 
  * @param state -- array index that represents state we're interested in
  */
 public final int getAnimTime(int state) {
  return stateAnimTime[state];
 }

 /**
  * Returns the length of time for a single frame at given state.
  * 
  * @param state -- array index that represents state we're interested in
  */
 public final int getAnimTimePerFrame(int state) {
  // Integer division: for example, 200 ms over 3 frames gives 66 ms per frame.
  return stateAnimTime[state] / stateFrames[state].length;
 }

 /**
  * Draws the current animation at its current state.
  * 
  * @param target -- Graphics object used during repainting of screen
  * @param state -- state number we are drawing
  * @param frame -- frame number we are drawing
  * @param targetX -- x position at which we are drawing image
  * @param targetY -- y position at which we are drawing image
  */
 public final void draw(Graphics target, int state, int frame, int targetX, int targetY) {
  // Null frames, which the loaders return on I/O failure, are skipped rather than drawn.
  if (stateFrames[state][frame] != null) {
   target.drawImage(stateFrames[state][frame], targetX, targetY,
    Graphics.TOP | Graphics.LEFT);
  }
 }

 /**
  * Returns frame of animation for given state/frame array position pair.
  * @param state -- state index
  * @param frame -- frame index at given state
  */
public final Image getFrame(int state, int frame) {
  return stateFrames[state][frame];
 }
	
 /**
  * Loads specified image and returns the given region of it.
  * @param filename -- name of file to open and turn into Image.
  */
 public static final Image loadClippedImage(String filename, int originX,
  int originY, int width, int height) {
  // Returns null when the file cannot be read, so callers must accept a null image.
  Image fileImage;

  try {
   fileImage = Image.createImage(filename);
   return getImageRegion(fileImage, originX, originY, width, height);
  } catch (IOException ioe) {
   System.out.println("can't load file: " + filename);
  }
  return null;
 }

 public static final Image loadClippedImage(String filename, int originX,
   int originY) {
  Image fileImage;

  try {
	fileImage = Image.createImage(filename);
	// A zero origin returns the loaded image itself without copying it. Otherwise a full-size
	// region is cut from the offset, and the part past the source edge stays blank.
	if ((originX == 0) && (originY == 0)) {
        
		return fileImage;
         }
                
         return getImageRegion(fileImage, originX, originY,
         fileImage.getWidth(), fileImage.getHeight());
         
        } catch (IOException ioe) {
	System.out.println("can't load file: " + filename);
	}
        
 return null;
 } 
 
 
  
 /**
  * The file is reloaded on every call, and the region must lie within the image or the MIDP call
  * throws.
  */
 public static final Image loadClippedImageHero(String filename,int x, int y, int width,int height) {
      try {
        Image fileImage = Image.createImage(filename);
        // transform 0: no transformation
        return Image.createImage(fileImage, x, y, width, height, 0);
        } catch (IOException ioe) {

        System.out.println("can't load file: " + filename);
        }

        return null;
} 	 
 
   public static final Image getImageRegionHero(Image source, int x, int y, int width,
                  int height) {

         Image result = Image.createImage(width, height);
         
         // Out-of-bounds requests are only logged; the copy still happens.
         if ((x + width > source.getWidth()) || (y + height > source.getHeight())) {
         System.out.println("Warning: attempting extract using (" + x + "," + y + "," + width + ","
                + height + ") when image is " + "(" + source.getWidth() + ","
               + source.getHeight() + ")");
         }

        Graphics g = result.getGraphics();
	g.drawImage(source, -x, -y, Graphics.TOP | Graphics.LEFT);              
        return result;
        } 
 
  /**
  * Extracts an Image representing a specific region of the given Image.
  *
  * @param source -- Image we're pulling region out of
  */ 
  public static final Image getImageRegion(Image source, int x, int y, int width,
                  int height) {

         Image result = Image.createImage(width, height);
         
         // Only logs the mismatch. The result keeps the requested size, and the part with no
         // source pixels stays blank.
         if ((x + width - 1 > source.getWidth()) || (y + height - 1 > source.getHeight())) {
         System.out.println("Warning: attempting extract using (" + x + "," + y + "," + width + ","
                + height + ") when image is " + "(" + source.getWidth() + ","
               + source.getHeight() + ")");
         }

        Graphics g = result.getGraphics();
	// Drawing at the negated origin places the requested region at (0,0) of the new image, which
	// clips the rest.
	g.drawImage(source, -x, -y, Graphics.TOP | Graphics.LEFT);              
        return result;
 }
 
  /**
   * Frames are cut row by row, so index = fy*framesWide + fx.
   */
  public static final Image[] extractFrames(Image sourceImage, int sourceX, int sourceY,
                        int framesWide, int framesHigh, int frameWidth, int frameHeight) {
         Image[] frames = new Image[framesWide * framesHigh];
         int frameCount = 0;

         for (int fy = 0; fy < framesHigh; fy++) {
         for (int fx = 0; fx < framesWide; fx++) {
                frames[frameCount++] = ImageSet.getImageRegion(sourceImage,
                                                               sourceX + (fx * frameWidth), sourceY + (fy * frameHeight),
                                                               frameWidth, frameHeight);
                }
            }
         return frames;
}

}
