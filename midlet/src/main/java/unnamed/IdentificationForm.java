/*
 * Form that edits the user's phone number and nickname, prefilled from the model's tsender and
 * tnick extras. Save passes both fields to the model, saves the user settings and shows the main
 * menu. The second command depends on returnTo: with 7 it is Exit and leaves the application,
 * otherwise it is Cancel and returns to the parameter display without saving.
 */
package unnamed;

import de.alnemex.counter.CountMidlet;
import de.alnemex.counter.CounterModel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class IdentificationForm extends Form implements CommandListener
{
	private CountMidlet midlet;
	private CounterModel store;
	private Command saveCommand;
	private Command exitCommand;
	private TextField phoneField;
	private TextField nicknameField;
	
	public IdentificationForm(CountMidlet midlet, CounterModel store, int returnTo)
	{
		super("Identification");
		this.midlet =midlet;
		this.store = store;

		saveCommand = new Command("Save", Command.OK, 1);
		addCommand(saveCommand);
		// Only 7 gives an EXIT-typed command; commandAction tells the two cases apart by that
		// type.
		if(returnTo == 7){
			exitCommand = new Command("Exit", Command.EXIT, 2);
		}else{
			exitCommand = new Command("Cancel", Command.CANCEL, 2);
		}
		addCommand(exitCommand);
		setCommandListener(this);
		
		
		// Both fields accept at most 24 characters.
		phoneField = new TextField("Your phonenr:", store.getExtra("tsender"), 24, TextField.PHONENUMBER);
		append(phoneField);
		
		nicknameField = new TextField("Nickname:", store.getExtra("tnick"), 24,TextField.INITIAL_CAPS_WORD);
		append(nicknameField);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == saveCommand){
			String tsender = phoneField.getString();
			String tnick = nicknameField.getString();
			store.setSender(tsender);
			store.setNick(tnick);
			store.saveUserSettings();
			midlet.actionRequested(CountMidlet.ACTION_SHOW_MAINMENU);
			return;
		}

		if (command == exitCommand && command.getCommandType() ==Command.EXIT) {
			midlet.actionRequested(CountMidlet.ACTION_EXIT);
			return;
		}
		if (command == exitCommand){
			midlet.actionRequested(CountMidlet.ACTION_SHOW_PAREMETERDISPLAY);
			return;
		}		
	}
}
