/*
 * Tests each path a user can take from the main menu, through the real screens. They cover
 * starting, pausing and resuming a game, the host's pause and start calls, settings saved to the
 * record store and read back, key setup, the yes/no questions, help and about, exit, and menus
 * with no locale file. A setting is checked by changing it in memory, calling loadSettings and
 * seeing the saved value come back. Vibration is watched by wrapping the emulator device in a
 * dynamic proxy, which a finally block removes again.
 */
package cl.devweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The menu jobs, each as a user does it from the main menu. */
public class MenuTest extends GameTestBase {

  @Test
  public void aKeyOnTheSplashOpensTheMainMenuAndNewGameStartsLevelOne() throws Exception {
    assertEquals(text("Main Menu.Title"), menu().getTitle());
    choose(text("Main Menu.New Game"));
    GameScreen gs = app.getGS();
    showing(gs);
    // Right after New Game the state is STARTING_UP; only the game thread turns it into PLAYING,
    // hence the wait.
    assertEquals(GameScreen.STARTING_UP, gs.getState());
    assertEquals(1, gs.getLevel());
    assertEquals(3, gs.getLives());
    assertEquals(0, get(gs, "score"));
    waitFor(() -> gs.getState() == GameScreen.PLAYING);
  }

  @Test
  public void menuPausesAndResumeGameContinues() throws Exception {
    GameScreen gs = newGameThenMenu();
    assertEquals(GameScreen.PAUSED, gs.getState());
    choose(text("Main Menu.Resume Game"));
    showing(gs);
    assertEquals(GameScreen.STARTING_UP, gs.getState());
  }

  @Test
  public void hostPauseAndStartPauseAndResumeAGame() throws Exception {
    choose(text("Main Menu.New Game"));
    GameScreen gs = app.getGS();
    // Called directly, as the host would call them. Each call changes the game state at once,
    // while the screen change still has to be waited for.
    app.pauseApp();
    assertEquals(GameScreen.PAUSED, gs.getState());
    app.startApp();
    assertEquals(GameScreen.STARTING_UP, gs.getState());
    showing(gs);
  }

  @Test
  public void vibrateOffStopsTheVibrationAndIsSavedAndLoaded() throws Exception {
    // The emulated phone cannot vibrate; its device is wrapped to see what the game asks of it.
    Device device = DeviceFactory.getDevice();
    java.util.List<Object> vibrations = new java.util.ArrayList<Object>();
    DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
        new Class[] {Device.class}, (proxy, method, args) -> {
          if (method.getName().equals("vibrate")) {
            // Only vibrate calls are recorded, by their first argument; every call is still passed
            // on to the real device.
            vibrations.add(args[0]);
          }
          return method.invoke(device, args);
        }));
    try {
      choose(text("Main Menu.Settings"));
      choose(text("Settings Menu.Shake"));
      choose(text("General.Off"));
      assertFalse(app.isOptionVibrate());
      assertEquals(text("Settings Menu.Title"), menu().getTitle());
      goBackToMainMenu();
      choose(text("Main Menu.Help"));
      // Across all these steps, exactly one vibrate request reaches the device, and it asks for 0.
      assertEquals(java.util.Arrays.asList(0), vibrations);
    } finally {
      DeviceFactory.setDevice(device);
    }
    // A restart reads the record back through loadSettings.
    app.setOptionVibrate(true);
    assertTrue(app.loadSettings());
    assertFalse(app.isOptionVibrate());
  }

  @Test
  public void changedKeysAreSavedLoadedAndMoveTheHero() throws Exception {
    choose(text("Main Menu.Change Keys"));
    String[] directions = {"Left", "Right", "Up", "Down"};
    for (int i = 0; i < directions.length; i++) {
      choose(text("Key Setup Menu." + directions[i]));
      // Item i of the number menu binds Num-i: Left gets 0, Right 1, Up 2 and Down 3.
      choose(text("Key Num Menu.Num-" + i));
      assertEquals(text("Key Setup Menu.Title"), menu().getTitle());
    }
    // The loop set no key to 9, so a 0 after loadSettings can only have come from the record.
    app.setLeftKeyNum(9);
    assertTrue(app.loadSettings());
    assertEquals(0, app.getLeftKeyNum());
    assertEquals(1, app.getRightKeyNum());
    assertEquals(2, app.getUpKeyNum());
    assertEquals(3, app.getDownKeyNum());

    goBackToMainMenu();
    GameScreen gs = newGameTakenOver();
    Hero hero = world(gs).getPlayerHero();
    // With Num-1 now bound to Right, the hero steps from column 1 (x 18) to column 2 (x 36).
    tap(gs, Canvas.KEY_NUM1);
    assertEquals(36, hero.getX());
  }

  @Test
  public void backFromSettingsAndChangeKeysShowsTheMainMenu() throws Exception {
    choose(text("Main Menu.Settings"));
    goBackToMainMenu();
    choose(text("Main Menu.Change Keys"));
    goBackToMainMenu();
  }

  @Test
  public void noOnTheNewGameQuestionReturnsToTheMainMenuAndKeepsTheGame() throws Exception {
    GameScreen gs = newGameThenMenu();
    choose(text("Main Menu.New Game"));
    assertEquals(text("General.Are you sure"), menu().getTitle());
    choose(text("General.No"));
    assertEquals(text("Main Menu.Title"), menu().getTitle());
    // Answering No leaves the running game paused; the question does not reset it.
    assertTrue(app.hasAGameRunning());
    assertEquals(GameScreen.PAUSED, gs.getState());
  }

  @Test
  public void fireKeyEntrySetsTheFireKey() throws Exception {
    choose(text("Main Menu.Change Keys"));
    choose(text("Key Setup Menu.Fire"));
    assertEquals(text("Settings Menu.Fire Key"), menu().getTitle());
    choose(text("Key Num Menu.Num-7"));
    assertEquals(7, app.getFireKeyNum());
    app.setFireKeyNum(5);
    assertTrue(app.loadSettings());
    assertEquals(7, app.getFireKeyNum());

    goBackToMainMenu();
    GameScreen gs = newGameTakenOver();
    gs.keyPressed(Canvas.KEY_NUM7);
    // Pressing the new fire key alone sets the hero's direction to FIRE, with no cycle needed.
    assertEquals(Actor.FIRE, world(gs).getPlayerHero().getDireccion());
  }

  @Test
  public void helpAndAboutShowTheirTextAndBackReturns() throws Exception {
    String[] items = {"Help", "About"};
    for (int i = 0; i < items.length; i++) {
      DynaMenu main = menu();
      choose(text("Main Menu." + items[i]));
      waitFor(() -> current() instanceof TextForm);
      Form form = (Form) current();
      // The form's first item holds the help or about text, looked up under the matching General
      // key.
      assertEquals(text("General." + items[i]), ((StringItem) form.get(0)).getText());
      ((TextForm) form).commandAction((Command) get(form, "back"), form);
      showing(main);
    }
  }

  @Test
  public void exitAsksAndYesEndsTheMidlet() throws Exception {
    DynaMenu main = menu();
    // The main menu's back command is Exit. It retitles this same list as the question rather than
    // opening a new screen.
    main.commandAction((Command) get(main, "back"), main);
    assertEquals(text("General.Are you sure"), main.getTitle());
    choose(text("General.No"));
    assertEquals(text("Main Menu.Title"), main.getTitle());
    main.commandAction((Command) get(main, "back"), main);
    choose(text("General.Yes"));
    // Yes ends the MIDlet, so the emulator no longer holds a context for it.
    assertTrue(org.microemu.MIDletBridge.getMIDletContext(app) == null);
  }

  @Test
  public void withoutTheLocaleFileTheKeysAreTheLabelsAndEveryItemWorks() throws Exception {
    URL classes = Locale.class.getProtectionDomain().getCodeSource().getLocation();
    // A null parent, plus a getResource that hides locale.txt, gives a freshly loaded Locale class
    // that cannot find its file.
    ClassLoader withoutLocaleFile = new URLClassLoader(new URL[] {classes}, null) {
      public URL getResource(String name) {
        return name.equals("locale.txt") ? null : super.getResource(name);
      }
    };
    Class<?> locale = withoutLocaleFile.loadClass("cl.devweb.Locale");
    assertEquals("Main Menu.Help", locale.getMethod("getString", String.class).invoke(null, "Main Menu.Help"));

    // The same in the running game: an empty map, as that file leaves.
    Field map = Locale.class.getDeclaredField("map");
    map.setAccessible(true);
    Object translations = map.get(null);
    // Swapping the running Locale's map for an empty one makes every label equal its key, so the
    // menus below are matched by key.
    map.set(null, new Hashtable());
    try {
      menu().goMainMenu();
      choose("Main Menu.Change Keys");
      assertEquals("Key Setup Menu.Title", menu().getTitle());
      goBackToMainMenu();
      choose("Main Menu.New Game");
      GameScreen gs = app.getGS();
      showing(gs);
      openTheMenu(gs);
      choose("Main Menu.Resume Game");
      showing(gs);
    } finally {
      // Restored in a finally block, because the map is static; otherwise a failed check would
      // leave later tests with key labels.
      map.set(null, translations);
    }
  }

  /** Starts a new game, then opens the menu with the game's Menu command. */
  private GameScreen newGameThenMenu() throws Exception {
    choose(text("Main Menu.New Game"));
    GameScreen gs = app.getGS();
    showing(gs);
    openTheMenu(gs);
    return gs;
  }

  private void goBackToMainMenu() throws Exception {
    DynaMenu menu = menu();
    menu.commandAction((Command) get(menu, "back"), menu);
    // Back from any submenu must land on the main menu in this same list.
    assertEquals(text("Main Menu.Title"), menu.getTitle());
  }
}
