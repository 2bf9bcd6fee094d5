/*
 * Base for the JUnit tests. Before each test it launches the MIDlet in the emulator and passes the
 * splash to reach the main menu; after each test it parks the game and closes the app. Tests drive
 * screens by calling their commandAction and key methods directly, and reach private fields by
 * reflection. After takeOver, a test steps the World itself in 100 ms ticks, so moves are
 * deterministic. waitFor is the only synchronisation with the emulator's threads: it polls every
 * 10 ms for up to 10 seconds.
 */
package cl.devweb;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the MIDlet on MicroEmulator's headless launcher (record stores in memory) before each
 * test, and drives it through its own classes.
 */
public abstract class GameTestBase {

  protected MexRescate app;

  @Before
  public void startApp() throws Exception {
    // The previous test's MIDlet is remembered so that the wait below sees the new instance, not
    // the stale one.
    MexRescate previous = MexRescate.getApp();
    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "cl.devweb.MexRescate"});
    waitFor(() -> MexRescate.getApp() != previous);
    app = MexRescate.getApp();
    waitFor(() -> current() instanceof Splash);
    ((Splash) current()).keyPressed(Canvas.KEY_NUM5);
    waitFor(() -> current() instanceof DynaMenu);
  }

  @After
  public void stopApp() throws Exception {
    // The game thread of a finished test idles in PAUSED: were it to end, it would open a menu on
    // the next test's MIDlet.
    app.getGS().setState(GameScreen.PAUSED);
    app.close();
  }

  protected Displayable current() {
    return Display.getDisplay(app).getCurrent();
  }

  protected DynaMenu menu() {
    return (DynaMenu) current();
  }

  /** Waits until the display shows the given screen; Display.setCurrent takes effect later. */
  protected void showing(Displayable screen) throws Exception {
    waitFor(() -> current() == screen);
  }

  /** Chooses the item with the given label in the menu on screen. */
  protected void choose(String label) {
    // The item is selected and SELECT_COMMAND is fired, as a user's pick would do; the first item
    // with an equal label wins.
    DynaMenu menu = menu();
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getString(i).equals(label)) {
        menu.setSelectedIndex(i, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        return;
      }
    }
    throw new AssertionError("no item " + label + " in " + menu.getTitle());
  }

  protected static String text(String key) {
    return Locale.getString(key);
  }

  /**
   * Starts a new game from the main menu, then stops the game thread so that the test alone
   * cycles the world. The game stays in PLAYING, so keys take effect.
   */
  protected GameScreen newGameTakenOver() throws Exception {
    choose(text("Main Menu.New Game"));
    return takeOver(app.getGS());
  }

  /** Stops the thread of the game screen, which is showing, and leaves it PLAYING. */
  protected GameScreen takeOver(GameScreen gs) throws Exception {
    showing(gs);
    set(gs, "running", false);
    // run() ends by opening the menu.
    waitFor(() -> current() instanceof DynaMenu);
    // Put back to PLAYING, because cycle only steps the world in that state.
    gs.setState(GameScreen.PLAYING);
    return gs;
  }

  /** The game's Menu command; waits until the menu it opens shows. */
  protected void openTheMenu(GameScreen gs) throws Exception {
    gs.commandAction((Command) get(gs, "menu"), gs);
    // The screen the menu puts up is read from the app's private currentDisplay field, and the
    // test waits until the display really shows it.
    showing((Displayable) get(app, "currentDisplay"));
  }

  protected static World world(GameScreen gs) throws Exception {
    return (World) get(gs, "world");
  }

  /** Presses and releases a key: the hero then walks one tile, unless something stops it. */
  protected static void tap(GameScreen gs, int keyCode) throws Exception {
    gs.keyPressed(keyCode);
    gs.keyReleased(keyCode);
    // Eight 100 ms ticks are the time the tap gets to finish its tile; cycle stops early if the
    // state leaves PLAYING.
    cycle(gs, 8);
  }

  protected static void walk(GameScreen gs, int keyCode, int tiles) throws Exception {
    for (int i = 0; i < tiles; i++) {
      tap(gs, keyCode);
    }
  }

  /** Draws the game as the display does; tiles that come into view are activated. */
  protected static void paint(GameScreen gs) {
    gs.paint(Image.createImage(gs.getWidth(), gs.getHeight()).getGraphics());
  }

  /** Moves the world on by the given number of 100 ms ticks, as the game thread does: in PLAYING. */
  protected static void cycle(GameScreen gs, int ticks) throws Exception {
    // The state is checked every tick, so a death or a level end during the run stops the
    // stepping, as the game thread would.
    for (int i = 0; i < ticks && gs.getState() == GameScreen.PLAYING; i++) {
      world(gs).cycle(100);
    }
  }

  protected static Object get(Object target, String name) throws Exception {
    Field f = field(target.getClass(), name);
    return f.get(target);
  }

  protected static void set(Object target, String name, Object value) throws Exception {
    field(target.getClass(), name).set(target, value);
  }

  private static Field field(Class c, String name) throws Exception {
    // Walks up the superclasses, because getDeclaredField only sees one class's own fields. When
    // the null superclass past Object is reached, the last NoSuchFieldException is rethrown.
    while (true) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        c = c.getSuperclass();
        if (c == null) {
          throw e;
        }
      }
    }
  }

  protected interface Condition {
    boolean holds() throws Exception;
  }

  /** Waits for something another thread does; fails if it never happens. */
  protected static void waitFor(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      // Failing here turns a hang into an assertion error after 10 s, instead of a loop that never
      // ends.
      assertTrue("waited in vain", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }
}
