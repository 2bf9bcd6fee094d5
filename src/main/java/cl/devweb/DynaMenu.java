/*
 * Reuses one LCDUI List as every menu screen. Each go*Menu method rebuilds the items through
 * setupMenu and records an id in currentMenu, and commandAction switches on that id to decide what
 * a selection means. Selections are matched by comparing the chosen item's text with Locale
 * strings, so the displayed text and the lookup keys must stay in step. Setting choices are
 * written through MexRescate.getApp(), followed by saveSettings, before the parent menu is
 * rebuilt.
 */
package cl.devweb;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Clase que implementa el menu principal y subsecuentes
 */

public class DynaMenu extends List implements CommandListener {
  /**
   * Ids stored in currentMenu and tested by commandAction's switch and back handling, so every
   * value must be distinct.
   */
  private static final int MAIN_MENU = 100;

  private static final int SETTINGS_MENU = 110;
  private static final int VIBRATE_TOGGLE_MENU = 112;

  private static final int KEYSETUP_MENU = 120;
  private static final int LEFTKEY_MENU = 121;
  private static final int RIGHTKEY_MENU = 122;
  private static final int UPKEY_MENU = 124;
  private static final int DOWNKEY_MENU = 125;
  private static final int FIREKEY_MENU = 123;

  private static final int CONFIRM_NEW_GAME_MENU = 130;
  private static final int CONFIRM_EXIT = 131;
  private Command back;
  private int currentMenu;
  
  /**
   * Constructor de la clase DynaMenu
   * 
   */
  public DynaMenu() {
    // IMPLICIT makes choosing an item deliver List.SELECT_COMMAND to commandAction; the empty
    // title is replaced at once by goMainMenu.
    super("", List.IMPLICIT);
    goMainMenu();
 // establecer componente de atencion de eventos o listener        
    setCommandListener(this);
  }

/**
 * metodo para preparar el menu principal 
 */
  public void goMainMenu() {

    /*
     * vemos si hay guardadas para mostrar opcion "resume game"
     */
    int savedLevel = World.getSavedLevel();

    /* armando menu principal */
    Vector items = new Vector();

    items.addElement(Locale.getString("Main Menu.New Game"));
    // Resume appears only when a game is in memory or a saved level above 0 exists. When it is
    // missing, later items move up one index, which is harmless because commandAction matches by
    // text, not index.
    if (MexRescate.getApp().hasAGameRunning() || savedLevel > 0) {
      items.addElement(Locale.getString("Main Menu.Resume Game"));
    }

    items.addElement(Locale.getString("Main Menu.Settings"));
    items.addElement(Locale.getString("Main Menu.Change Keys"));
    items.addElement(Locale.getString("Main Menu.Help"));
    items.addElement(Locale.getString("Main Menu.About"));

    // The Vector is copied into a String array because setupMenu takes an array; the loop keeps
    // the insertion order.
    String s[] = new String[items.size()];
    for (int i = 0; i < items.size(); i++) {
      s[i] = (String) items.elementAt(i);
    }

    setupMenu(Locale.getString("Main Menu.Title"), s, Locale
        .getString("General.Exit"));

    currentMenu = MAIN_MENU;

  }

/* menu de configuraciones */
  public void goSettingsMenu() {
    setupMenu(Locale.getString("Settings Menu.Title"), new String[] {
        Locale.getString("Settings Menu.Shake") }, Locale
        .getString("General.Back"));

    currentMenu = SETTINGS_MENU;
  }

/*menu para asignar las teclas al controlar el jeugo*/
  public void goKeySetupMenu() {
    setupMenu(Locale.getString("Key Setup Menu.Title"), new String[] {
        Locale.getString("Key Setup Menu.Left"),
        Locale.getString("Key Setup Menu.Right"),
        Locale.getString("Key Setup Menu.Up"),
        Locale.getString("Key Setup Menu.Down"),
        Locale.getString("Key Setup Menu.Fire") }, Locale
        .getString("General.Back"));
    currentMenu = KEYSETUP_MENU;
  }

/* menu para activar on */

  public void goToggleMenu(String title, int menuId, boolean on) {
    // A null back name leaves this screen without a back command, so it is left only by choosing
    // On or Off.
    setupMenu(title, new String[] { Locale.getString("General.On"),
        Locale.getString("General.Off") }, null);

    if (on) {
      // Preselects the current value: On sits at index 0 and Off at index 1, matching the array
      // order above.
      setSelectedIndex(0, true);
    } else {
      setSelectedIndex(1, true);
    }

    currentMenu = menuId;

  }

/* menu prara activar los yes */
  public void goYesNoMenu(String title, int menuId, boolean on) {
    setupMenu(title, new String[] { Locale.getString("General.Yes"),
        Locale.getString("General.No") }, null);

    if (on) {
      setSelectedIndex(0, true);
    } else {
      setSelectedIndex(1, true);
    }

    currentMenu = menuId;

  }

/* menu para activar los num */

  public void goKeyNumMenu(String title, int menuId, int currentNum) {

    // The ten entries run from 0 to 9, so a list index equals a key number. The setSelectedIndex
    // call below relies on this, and a currentNum outside 0..9 makes it throw
    // IndexOutOfBoundsException.
    setupMenu(title, new String[] { Locale.getString("Key Num Menu.Num-0"),
        Locale.getString("Key Num Menu.Num-1"),
        Locale.getString("Key Num Menu.Num-2"),
        Locale.getString("Key Num Menu.Num-3"),
        Locale.getString("Key Num Menu.Num-4"),
        Locale.getString("Key Num Menu.Num-5"),
        Locale.getString("Key Num Menu.Num-6"),
        Locale.getString("Key Num Menu.Num-7"),
        Locale.getString("Key Num Menu.Num-8"),
        Locale.getString("Key Num Menu.Num-9") }, null);

    setSelectedIndex(currentNum, true);
    currentMenu = menuId;

  }

/* metodo para armar la lista de opciones de cada menu */
  public void setupMenu(String title, String choices[], String backCommandName) {

    setTitle(title);

    // The size is captured first because each delete shrinks the list. Deleting index 0 count
    // times empties it, for example three deletes for three items.
    int count = this.size();
    for (int i = 0; i < count; i++) {
      delete(0);
    }

    // Drops the previous menu's back command so a screen never shows two. With a null
    // backCommandName, back keeps its old reference but is no longer on screen, so commandAction
    // cannot receive it. Before the first back command there is nothing to remove.
    if (back != null) removeCommand(back);

    // Items are appended in array order, so index i of choices becomes list index i.
    for (int i = 0; i < choices.length; i++) {
      append(choices[i], null);
    }

    if (backCommandName != null) {
      back = new Command(backCommandName, Command.BACK, 1);
      addCommand(back);
    }

  }

/* atender los comandos */
  public void commandAction(Command command, Displayable displayable) {
    // Only settings, key setup and main menu react to back. Other ids fall through and nothing
    // happens.
    if (command == back) {
      if (currentMenu == SETTINGS_MENU) {
        goMainMenu();
      } else if (currentMenu == KEYSETUP_MENU) {
        goMainMenu();
      } else if (currentMenu == MAIN_MENU) {
    	  System.out.println("salimos.");
        // Opens the exit confirmation with No preselected, so confirming needs a deliberate move
        // to Yes.
        goYesNoMenu(Locale.getString("General.Are you sure"),
            CONFIRM_EXIT, false);
      }
    }

    if (command == List.SELECT_COMMAND) {

      // Reads the text of the highlighted item; every branch below decides by this text.
      String selected = this.getString(this.getSelectedIndex());
      System.out.println("selected==" + selected + " " + currentMenu);

      switch (currentMenu) {
      case MAIN_MENU:
        // The checks are separate ifs, not else-if. Only the first matching text acts, unless two
        // Locale keys return the same text.
        if (selected.equals(Locale.getString("Main Menu.New Game"))) {
          if (MexRescate.getApp().hasAGameRunning()) {
            goYesNoMenu(Locale.getString("General.Are you sure"),
                CONFIRM_NEW_GAME_MENU, false);
          } else {
            MexRescate.getApp().createNewGame();
          }
        }
        if (selected.equals(Locale.getString("Main Menu.Resume Game"))) {
          // With a game already in memory its screen is reshown; otherwise the saved game is
          // loaded.
          if (MexRescate.getApp().hasAGameRunning()) {
            MexRescate.getApp().activateGameScreen();
          } else {
            MexRescate.getApp().loadGame();
          }

        }
        if (selected.equals(Locale.getString("Main Menu.Settings"))) {
          goSettingsMenu();
        }
        if (selected.equals(Locale.getString("Main Menu.Change Keys"))) {
          goKeySetupMenu();
        }
        if (selected.equals(Locale.getString("Main Menu.Help"))) {
          MexRescate.activateDisplayable(new TextForm(this, Locale
              .getString("General.Help")));
        }
        if (selected.equals(Locale.getString("Main Menu.About"))) {
        	  MexRescate.activateDisplayable(new TextForm(this, Locale
                      .getString("General.About")));
        }
        break;

      case SETTINGS_MENU:
        if (selected.equals(Locale.getString("Settings Menu.Shake"))) {
          // The toggle opens on the stored vibrate option, and its result comes back under
          // VIBRATE_TOGGLE_MENU.
          goToggleMenu(Locale.getString("Settings Menu.Shake"),
              VIBRATE_TOGGLE_MENU, MexRescate.getApp()
                  .isOptionVibrate());
        }

        break;

      case VIBRATE_TOGGLE_MENU:
        // getBool maps the On text to true and Off to false. The setting is saved before returning
        // to settings.
        MexRescate.getApp().setOptionVibrate(getBool(selected));
        MexRescate.getApp().saveSettings();

        goSettingsMenu();
        break;

      case KEYSETUP_MENU:
        if (selected.equals(Locale.getString("Key Setup Menu.Left"))) {
          goKeyNumMenu(Locale.getString("Key Setup Menu.Left"),
              LEFTKEY_MENU, MexRescate.getApp().getLeftKeyNum());
        }
        if (selected.equals(Locale.getString("Key Setup Menu.Right"))) {
          goKeyNumMenu(Locale.getString("Key Setup Menu.Right"),
              RIGHTKEY_MENU, MexRescate.getApp().getRightKeyNum());
        }
        if (selected.equals(Locale.getString("Key Setup Menu.Up"))) {
          goKeyNumMenu(Locale.getString("Key Setup Menu.Up"),
              UPKEY_MENU, MexRescate.getApp().getUpKeyNum());
        }
        if (selected.equals(Locale.getString("Key Setup Menu.Down"))) {
          goKeyNumMenu(Locale.getString("Key Setup Menu.Down"),
              DOWNKEY_MENU, MexRescate.getApp().getDownKeyNum());
        }
        if (selected.equals(Locale.getString("Key Setup Menu.Fire"))) {
          // This title comes from the "Settings Menu.Fire Key" entry, while the other four reuse
          // their item text.
          goKeyNumMenu(Locale.getString("Settings Menu.Fire Key"),
              FIREKEY_MENU, MexRescate.getApp().getFireKeyNum());
        }
        break;

      case LEFTKEY_MENU:
        // getKeyNum turns the chosen item text back into its key number, which is stored and saved
        // before returning to key setup.
        MexRescate.getApp().setLeftKeyNum(getKeyNum(selected));
        MexRescate.getApp().saveSettings();

        goKeySetupMenu();
        break;

      case RIGHTKEY_MENU:
        MexRescate.getApp().setRightKeyNum(getKeyNum(selected));
        MexRescate.getApp().saveSettings();

        goKeySetupMenu();
        break;

      case FIREKEY_MENU:
        MexRescate.getApp().setFireKeyNum(getKeyNum(selected));
        MexRescate.getApp().saveSettings();

        goKeySetupMenu();
        break;

      case UPKEY_MENU:
        MexRescate.getApp().setUpKeyNum(getKeyNum(selected));
        MexRescate.getApp().saveSettings();
        goKeySetupMenu();
        break;

      case DOWNKEY_MENU:
        MexRescate.getApp().setDownKeyNum(getKeyNum(selected));
        MexRescate.getApp().saveSettings();
        goKeySetupMenu();
        break;

      case CONFIRM_NEW_GAME_MENU:
        // In a Yes/No list getBool is true only for Yes; No returns to the main menu without
        // changing the running game.
        if (getBool(selected)) {
          MexRescate.getApp().createNewGame();
        } else {
          goMainMenu();
        }
        break;
      case CONFIRM_EXIT:
        // Compared directly with the Yes and No texts; any other text leaves the confirmation
        // screen shown.
        if (selected.equals(Locale.getString("General.Yes"))) {
          MexRescate.getApp().close();
        } else if (selected.equals(Locale.getString("General.No"))) {
          goMainMenu();
        }
      }
    }

  }

  /**
   * Extrae valor verdadero de la cadena de caracteres indicada
   */

  public static final boolean getBool(String s) {
    // Returns true for the On, Enable or Yes text and false for everything else, including Off and
    // No. A null argument throws NullPointerException.
    if (s.equals(Locale.getString("General.On"))) {
      return true;
    } else if (s.equals(Locale.getString("General.Enable"))) {
      return true;
    } else if (s.equals(Locale.getString("General.Yes"))) {
      return true;
    }
    return false;
  }

  /**
   * Extrae el valor numerico de la cadena de caracteres indicada
   */
  public static final int getKeyNum(String s) {

    // Takes the single character at index 4, so it works only when the localized text carries its
    // digit there. For example, the text "Key 7" gives "7", then 7. Shorter text throws
    // StringIndexOutOfBoundsException, and a non-digit there throws NumberFormatException.
    String n = s.substring(4, 5);
    return Integer.parseInt(n);

  }

}
