package cl.devweb;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//-----------------------------------------------------------------------------
//	Our opening screen for the application.  We display the title image,
//	the copyright line and a prompt.
//
//	This introduction will transition to the next screen upon pressing
//	any key. 
//-----------------------------------------------------------------------------

public class Splash extends Canvas implements Runnable {	 

 private volatile boolean running = true;
 
 private Image osb; 
 private Graphics osg; 

 private MexRescate theMidlet;

 private Image title;

 private int fontHeight;
 private Font font;

 private static final int MAX_CPS = 100;
 /**
  * 1000 / 100 = 10 ms per frame.
  */
 private static final int MS_PER_FRAME = (1000 / MAX_CPS);

 public Splash(MexRescate midlet) {
  theMidlet = midlet; 
  initResources();
  // The thread repaints until a key is pressed, then switches to the menu from this thread.
  Thread t = new Thread(this);
  t.start();
 }

 // Init resources, creating back image if necessary, etc.
 private void initResources() {
  // The off-screen buffer uses the canvas size at construction and is never resized.
  osb = Image.createImage(getWidth(), getHeight());
  osg = osb.getGraphics();
  System.out.println("portada="+getWidth()+"  "+getHeight());
  title = ImageSet.loadClippedImage("/portada.png", 0, 0);

  font = Font.getFont(Font.FACE_SYSTEM,
	Font.STYLE_PLAIN, Font.SIZE_SMALL);
  fontHeight = font.getHeight() + 2;
  osg.setFont(font);	
 }

 public void run() {
  try {
   while (running) {
    long cycleStartTime = System.currentTimeMillis();
    repaint();
    long timeSinceStart = System.currentTimeMillis() - cycleStartTime;	 
    // Sleeps out the rest of the 10 ms. repaint() only queues a paint, so each loop is short.
    if (timeSinceStart < MS_PER_FRAME) {
     try {
      Thread.sleep(MS_PER_FRAME - timeSinceStart);
     } catch (InterruptedException ie) {
 	}
	}
   }

   System.out.println("presionamos");
   theMidlet.activateMenu();

  } catch (Exception e) {
   System.out.println("App exception: " + e);
   e.printStackTrace();
  }
 } 

 // Render our introduction. Image will be displayed at the center of the
 // display area. Copyright information and the key prompt will be printed
 // near the bottom.
private void renderSplash() {
  osg.setColor(0);
  osg.fillRect(0, 0, getWidth(), getHeight());

  // The title is centred 10 pixels above the middle of the screen.
  osg.drawImage(title, getWidth()/2,getHeight()/2-10, Graphics.HCENTER | Graphics.VCENTER);
  
  osg.setColor(0x00888888);
  osg.drawString(Locale.getString("Application.Copyright"), getWidth() / 2,
   getHeight() - fontHeight * 3, Graphics.TOP | Graphics.HCENTER);

  osg.setColor(0x00ffffff);
  osg.drawString(Locale.getString("Application.Press key"), getWidth() / 2,
   getHeight() - fontHeight * 1, Graphics.TOP | Graphics.HCENTER);
 }  

 protected void paint(Graphics graphics) {
  renderSplash();
  graphics.drawImage(osb, 0, 0, Graphics.LEFT | Graphics.TOP);  
 }  

 protected void keyPressed(int keyCode) {
  // Any key ends the loop in run().
  running = false;
 }  

}
