/*
 * Holds one object's position in an ImageSet: which state and which frame within it. cycle
 * advances frames by the system clock rather than by its deltaMS argument, and counts complete
 * passes through the state's frames. setState restarts the frame and the cycle count whenever the
 * state actually changes. draw hands the current state and frame to ImageSet.draw.
 */
package cl.devweb;

import javax.microedition.lcdui.Graphics;

 // -----------------------------------------------------------------------------
 //	Sprite objects keep track of the current state of an animated object.
 // -----------------------------------------------------------------------------

public class Sprite {
	
 /**
  * An index into the current state's frame array. setState resets it to 0, and cycle wraps it back
  * to 0.
  */
 private int currentFrame;		
 private int currentState;		

 private long currentStateBegan;		
 /**
  * Starts at 0, so the first cycle on a multi-frame state advances a frame immediately.
  */
 private long lastFrameChange;		

 private ImageSet imageSet;

 /**
  * Incremented each time the frame wraps from the last frame back to 0.
  */
 private int totalCycles;

 // -----------------------------------------------------------------------------
 // Sprite
 // -----------------------------------------------------------------------------
 public Sprite(ImageSet set, int startingState, int startingFrame) {
  this.imageSet = set;                 
  // Always taken, so the state's start time is now, even for state 0.
  setState(startingState, true);
  // Assigned after setState because setState zeroes the frame.
  currentFrame = startingFrame;
 }

  // -----------------------------------------------------------------------------
  // setFrame
  // -----------------------------------------------------------------------------
 public final void setFrame(int newFrame) {
	currentFrame = newFrame;
 }
	
  // -----------------------------------------------------------------------------
  // setState sets new state only if allowChangeIfSame, or if not same as current.
  // -----------------------------------------------------------------------------
 public final void setState(int newState, boolean allowChangeIfSame) {
   // Calling with the current state and false changes nothing. That lets a caller set the state on
   // every frame without restarting the animation.
   if ((currentState != newState) || allowChangeIfSame) {
	currentState = newState;
	currentFrame = 0;
	totalCycles = 0;
	currentStateBegan = System.currentTimeMillis();
  }
 }

  // -----------------------------------------------------------------------------
  // reset to initial state
  // -----------------------------------------------------------------------------
 public final void reset() {
  currentFrame = 0;
	totalCycles = 0;
  // The state is kept, but with its start time at 0, getTimeInCurrentState returns the full clock
  // value until the next setState.
  currentStateBegan = 0;
  lastFrameChange = 0;
 }
	
 // -----------------------------------------------------------------------------
 // getWhenStateBegan returns when current state started
 // -----------------------------------------------------------------------------
 public final long getWhenStateBegan() {
  return currentStateBegan;
 }
	
 // -----------------------------------------------------------------------------
 // getTimeInCurrentState returns number of ms in current state
 // -----------------------------------------------------------------------------
 public final long getTimeInCurrentState() {
  return (System.currentTimeMillis() - currentStateBegan);
 }

 // -----------------------------------------------------------------------------
 // getCurrentState
 // -----------------------------------------------------------------------------
public final int getCurrentState() {
 return currentState;
 }
	
 // -----------------------------------------------------------------------------
 // getCurrentFrame
 // -----------------------------------------------------------------------------
 public final int getCurrentFrame() {
  return currentFrame;
 }

  // -----------------------------------------------------------------------------
  // draw sprite
  // -----------------------------------------------------------------------------
  public final void draw(Graphics target, int targetX, int targetY) {

   imageSet.draw(target, currentState, currentFrame, targetX, targetY);
  }
	
  // -----------------------------------------------------------------------------
  // cycle
  // -----------------------------------------------------------------------------
 public final void cycle(long deltaMS) {

  // Single-frame states, and states with an animation time of 0 or less, never advance. The
  // one-frame hole state is an example.
  if ((imageSet.getTotalFrames(currentState) > 1) &&
   (imageSet.getAnimTime(currentState) > 0)) {

   long deltaTime = System.currentTimeMillis() - lastFrameChange;
   // Time per frame is integer division. For example, 200 ms over 4 frames gives 50 ms, and the
   // frame advances only once more than 50 ms have passed. Stepping from frame 3 of 4 wraps to 0
   // and adds one to totalCycles.
   if (deltaTime > imageSet.getAnimTimePerFrame(currentState)) {
    currentFrame++;
    lastFrameChange = System.currentTimeMillis();

    if (currentFrame >= imageSet.getTotalFrames(currentState)) {
     currentFrame = 0;
			totalCycles++;
		}
	}
 }
	}
	
	public final int getTotalCycles() {
		return totalCycles;
 }
}
