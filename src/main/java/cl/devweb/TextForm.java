/*
 * Shows a fixed text on a titleless form. Its Back command hands the display back to the screen it
 * was opened from, through MexRescate.activateDisplayable.
 */
package cl.devweb;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Pantalla que muestra un texto (ayuda, acerca de) con un comando para volver.
 */
public class TextForm extends Form implements CommandListener {

 private Displayable previous;
 private Command back;

 public TextForm(Displayable previousArg, String text) {
  super("");
  previous = previousArg;
  append(text);
  back = new Command(Locale.getString("General.Back"), Command.BACK, 1);
  addCommand(back);
  setCommandListener(this);
 }

 public void commandAction(Command command, Displayable displayable) {
  // Only this form's own Back command is acted on; any other command is ignored.
  if (command == back) {
   MexRescate.activateDisplayable(previous);
  }
 }
}
