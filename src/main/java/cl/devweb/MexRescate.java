/*
 * The MIDlet entry point. The constructor registers the singleton, loads saved settings, builds
 * the Splash screen, loads Hero and Bullet images and creates the GameScreen. startApp shows the
 * current displayable and resumes a paused game. pauseApp pauses the game. The vibrate option and
 * five key numbers are persisted in the "Settings" record store. Each key setter pushes the new
 * binding to the GameScreen once it exists.
 */
package cl.devweb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// MIDlet extension

public class MexRescate extends MIDlet {
 /**
  * Set in the constructor. The static helpers activateDisplayable and activateAlert reach the
  * Display through it.
  */
 private static MexRescate theApp;        
 private boolean optionVibrate;

 /**
  * Phone digit keys 0–9, turned into key codes by getKeyCodeFromNum. The defaults are 4 left, 6
  * right, 2 up, 8 down, 5 fire.
  */
 private int leftKeyNum;
 private int rightKeyNum;
 private int upKeyNum;
 private int downKeyNum;
 private int fireKeyNum;

 private Displayable currentDisplay;
 private GameScreen gs;  

 /**
  * Set by activateGameScreen. hasAGameRunning() additionally requires that the game is not in
  * GAME_DONE.
  */
 private boolean hasAGameRunning;

 public MexRescate() {       
  optionVibrate = true;

  leftKeyNum = 4;
  rightKeyNum = 6;
  upKeyNum = 2;
  downKeyNum = 8;
  fireKeyNum = 5;

  System.out.println("inicio.");
  theApp = this;
  // Runs while gs is still null, so the setters skip setKeyBindings. Hero.setup comes before
  // GameScreen is built, so any Hero created there finds its image sets loaded.
  loadSettings();
  currentDisplay = new Splash(this);            
  Hero.setup();                      
  Bullet.setup();
  gs = new GameScreen(this); 

 }

  
 public static MexRescate getApp() {
  return theApp;
 }

 // Application logic

 public void startApp() throws MIDletStateChangeException {
  activateDisplayable(currentDisplay);

  // Only a paused game on screen is resumed when the app returns to the foreground.
  if ((gs != null) && (currentDisplay == gs) && (gs.getState() == GameScreen.PAUSED)) {
   gs.resume();	
  }
 }

 /**
  * The MIDlet may be paused while any screen is shown. gs.pause is called whenever a GameScreen
  * exists.
  */
 public void pauseApp() {
  if (gs != null) {
   gs.pause();	
  }
 }

 public void destroyApp(boolean unconditional)
  throws MIDletStateChangeException {
 }


 /**
  * destroyApp does no work here, so notifyDestroyed ends the app directly.
  */
 public void close() {
  try {
   destroyApp(true);
   notifyDestroyed();
  } catch (MIDletStateChangeException msce) {
  }
 }

 public GameScreen getGS() {
  return gs;
 }

 public void activateMenu() {
  currentDisplay = new DynaMenu();
  activateDisplayable(currentDisplay);
 }

 /**
  * Creates the GameScreen lazily if it was dropped.
  */
 public void createNewGame() {
  if (gs == null) gs = new GameScreen(getApp());
  gs.startNewGame();
  activateGameScreen();
 }

 public void loadGame() {
  if (gs == null) gs = new GameScreen(getApp());
  gs.loadGame();
  activateGameScreen();
 }

 public void activateGameScreen() {
  // createNewGame calls back into this method. That path relies on startNewGame leaving the state
  // other than GAME_DONE, and the screen is then activated twice.
  if ((gs == null) || (gs.getState() == GameScreen.GAME_DONE)) {
   createNewGame();
  }
  hasAGameRunning = true; 
  gs.resume();
  currentDisplay = gs;
  activateDisplayable(gs);
 }

 public boolean hasAGameRunning() {
  if (!hasAGameRunning) {
   return false;	
  }
  if (gs.getState() != GameScreen.GAME_DONE) {
   return true;	
  }
  return false;
 }

 /**
  * Exceptions are printed and swallowed, so callers continue even if the screen did not change.
  */
 public static void activateDisplayable(Displayable displayable) {
  try {

   Display.getDisplay(getApp()).setCurrent(displayable);
   System.out.println("numero de colores="+Display.getDisplay(getApp()).numColors());
   // Vibrates for 250 ms on every activation while the vibrate option is on.
   System.out.println("vibrate="+Display.getDisplay(getApp()).vibrate(getApp().isOptionVibrate() ? 250 : 0));

  } catch (Exception e) {
   System.out.println("App exception: " + e);
   e.printStackTrace();
  }
 }

 public static void activateAlert(Alert alert, Displayable fallBackTo) {
  try {
   Display.getDisplay(getApp()).setCurrent(alert, fallBackTo);
  } catch (Exception e) {
   System.out.println("App exception: " + e);
   e.printStackTrace();
  }
 }

 public boolean isOptionVibrate() {
  return optionVibrate;
 }

 public void setOptionVibrate(boolean optionVibrate) {
  this.optionVibrate = optionVibrate;
 }

 /**
  * The store is deleted and recreated first, so record 1 does not exist yet. setRecord then
  * throws, and addRecord creates the record with ID 1. The layout is one boolean followed by five
  * ints (left, right, up, down, fire), 21 bytes in all. loadSettings reads them back in that same
  * order.
  */
 public boolean saveSettings() {
  byte[] recordOut;
  RecordStore settings = null;

  try {

   try {
    RecordStore.deleteRecordStore("Settings");
   } catch (RecordStoreNotFoundException rse) { }
   settings = RecordStore.openRecordStore("Settings", true);

   ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
   DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

   dataOutputStream.writeBoolean(optionVibrate);
   dataOutputStream.writeInt(leftKeyNum);
   dataOutputStream.writeInt(rightKeyNum);
   dataOutputStream.writeInt(upKeyNum);
   dataOutputStream.writeInt(downKeyNum);
   dataOutputStream.writeInt(fireKeyNum);

   dataOutputStream.flush();
   recordOut = byteOutputStream.toByteArray();
   try {
    settings.setRecord(1, recordOut, 0, recordOut.length);
   } catch (InvalidRecordIDException ir) {
    // add when not found, should only occur first time
    settings.addRecord(recordOut, 0, recordOut.length);
   }
   dataOutputStream.close();
   byteOutputStream.close();

   return true;
  } catch (IOException io) {
   System.out.println("IOException: " + io);
   return false;
  } catch (RecordStoreException rse) {
   System.out.println("RSException: " + rse);
   return false;
  } finally {
   try {
    if (settings != null) {
     settings.closeRecordStore();
    }
   } catch (RecordStoreNotOpenException rsno) {
   } catch (RecordStoreException rse) {
   }
  }
 }

 public boolean loadSettings() {
  DataInputStream dataInputStream;
  ByteArrayInputStream byteInputStream;
  RecordStore settings = null;

  try {

   // On first run the store is created empty. getRecord(1) then throws, false is returned, and the
   // defaults from the constructor stay in place.
   settings = RecordStore.openRecordStore("Settings", true);
   byteInputStream = new ByteArrayInputStream(settings.getRecord(1));
   dataInputStream = new DataInputStream(byteInputStream);

   setOptionVibrate(dataInputStream.readBoolean());
   setLeftKeyNum(dataInputStream.readInt());
   setRightKeyNum(dataInputStream.readInt());
   setUpKeyNum(dataInputStream.readInt());
   setDownKeyNum(dataInputStream.readInt());
   setFireKeyNum(dataInputStream.readInt());

   dataInputStream.close();
   byteInputStream.close();
   // The finally block closes the store again. That second close throws
   // RecordStoreNotOpenException, which is swallowed.
   settings.closeRecordStore();

   return true;
  } catch (IOException io) {
   System.out.println("IOException: " + io);
   return false;
  } catch (RecordStoreException rse) {
   System.out.println("RSException: " + rse);
   return false;
  } finally {
   try {
    if (settings != null) {
     settings.closeRecordStore();
	}
   } catch (RecordStoreNotOpenException rsno) {
   } catch (RecordStoreException rse) {
   }
  }
 }

 /**
  * Values outside 0–9 fall back to KEY_NUM0. For example, 12 yields KEY_NUM0.
  */
 public static final int getKeyCodeFromNum(int num) {
  switch (num) {
  case 0: return Canvas.KEY_NUM0;
  case 1: return Canvas.KEY_NUM1;
  case 2: return Canvas.KEY_NUM2;
  case 3: return Canvas.KEY_NUM3;
  case 4: return Canvas.KEY_NUM4;
  case 5: return Canvas.KEY_NUM5;
  case 6: return Canvas.KEY_NUM6;
  case 7: return Canvas.KEY_NUM7;
  case 8: return Canvas.KEY_NUM8;
  case 9: return Canvas.KEY_NUM9;
  }	
 	return Canvas.KEY_NUM0;
 }
   public int getFireKeyNum() {
 	return fireKeyNum;
 }

 /**
  * Each setter refreshes GameScreen key bindings, so changes take effect immediately during play.
  */
 public void setFireKeyNum(int fireKeyNum) {
 	this.fireKeyNum = fireKeyNum;
   if (gs != null) gs.setKeyBindings();
 }

 public int getLeftKeyNum() {
 	return leftKeyNum;
 }

 public void setLeftKeyNum(int leftKeyNum) {
 	this.leftKeyNum = leftKeyNum;
   if (gs != null) gs.setKeyBindings();
 }

 public int getRightKeyNum() {
 	return rightKeyNum;
 }

 public void setRightKeyNum(int rightKeyNum) {
 	this.rightKeyNum = rightKeyNum;
   if (gs != null) gs.setKeyBindings();
 }

 public int getUpKeyNum() {
 	return upKeyNum;
 }

 public void setUpKeyNum(int upKeyNum) {
 	this.upKeyNum = upKeyNum;
   if (gs != null) gs.setKeyBindings();
 }

 public int getDownKeyNum() {
 	return downKeyNum;
 }

 public void setDownKeyNum(int downKeyNum) {
  this.downKeyNum = downKeyNum;
  if (gs != null) gs.setKeyBindings();
 }
}
