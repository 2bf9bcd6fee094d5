/*
 * Static helpers: one grows an int[] or an Image[][] by copying it into a longer array, and one is
 * a half-open rectangle hit test.
 */
package cl.devweb;

import javax.microedition.lcdui.Image;

/**
 * Small helpers shared by the other classes. CLDC has no java.lang.reflect.Array, so expandArray
 * knows the two array types its callers hand it: int[] and Image[][].
 */
public class Tools {

 /**
  * Returns a copy of the array that is extra elements longer. The old contents keep their
  * indices; the new elements are 0 or null.
  */
 public static final Object expandArray(Object array, int extra) {
  if (array instanceof int[]) {
   int[] old = (int[]) array;
   int[] result = new int[old.length + extra];
   System.arraycopy(old, 0, result, 0, old.length);
   return result;
  }
  // Any array that is not an int[] is cast to Image[][], so another type throws
  // ClassCastException. Only the outer array is new; its rows are the same row objects as before.
  Image[][] old = (Image[][]) array;
  Image[][] result = new Image[old.length + extra][];
  System.arraycopy(old, 0, result, 0, old.length);
  return result;
 }

 /**
  * Whether the point (px,py) lies in the rectangle at (x,y) of size w by h.
  */
 public static final boolean isPointInRect(int px, int py, int x, int y, int w, int h) {
  // Edges are half-open: with x=0 and w=18, px 17 is inside and px 18 is not.
  return px >= x && px < x + w && py >= y && py < y + h;
 }
}
