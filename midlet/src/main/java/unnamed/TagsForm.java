/*
 * Form with localized labels that edits a subject tag and a country tag, prefilled from the
 * model's tsubject and tcountry extras. OK writes both fields back with putExtra. Both commands
 * then request the result-share action, and Cancel leaves the stored tags unchanged.
 */
package unnamed;

import de.alnemex.counter.CountMidlet;
import de.alnemex.counter.CounterModel;
import de.alnemex.counter.LocaleStrings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TagsForm extends Form implements CommandListener
{
	private CountMidlet midlet;
	private CounterModel store;

	private Command okCommand;
	private Command cancelCommand;
	private TextField subjectField;
	private TextField countryField;
	
	public TagsForm(CountMidlet midlet, CounterModel store)
	{
		super(LocaleStrings.getString("Title_Tags"));
		this.midlet =midlet;
		this.store = store;

		okCommand = new Command(LocaleStrings.getString("Menu_OK"), Command.OK, 1);
		addCommand(okCommand);
		cancelCommand = new Command(LocaleStrings.getString("Menu_Cancel"), Command.CANCEL, 2);
		addCommand(cancelCommand);
		setCommandListener(this);

		// The subject takes up to 40 characters and the country up to 24.
		subjectField = new TextField(LocaleStrings.getString("Label_Tag_Subject"), store.getExtra("tsubject"), 40, TextField.INITIAL_CAPS_WORD);
		append(subjectField);
		
		countryField = new TextField(LocaleStrings.getString("Label_Tag_Country"), store.getExtra("tcountry"), 24, TextField.INITIAL_CAPS_WORD);
		append(countryField);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == okCommand){
			String tsubject = subjectField.getString();
			String tcountry = countryField.getString();
			// Written to the model only; unlike IdentificationForm, this form makes no save call.
			store.putExtra("tsubject", tsubject);
			store.putExtra("tcountry", tcountry);
			midlet.actionRequested(CountMidlet.ACTION_RESULT_SHARE);
			return;
		}
		if (command == cancelCommand){
			midlet.actionRequested(CountMidlet.ACTION_RESULT_SHARE);
			return;
		}
	}
}
