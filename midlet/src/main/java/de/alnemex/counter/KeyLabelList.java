/*
 * Lists slots 0 to 9 by their model names; picking one records it as the model's current slot and
 * asks the midlet to open the key assignment box for it, while Back returns to the parameter
 * display.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class KeyLabelList extends List implements CommandListener {

	private CountMidlet midlet;
	CounterModel model;
	private Command backCommand;
	private Command editCommand;
	
	public KeyLabelList(CountMidlet midlet, CounterModel model) {
		super(LocaleStrings.getString("Title_KeyLabels"), Choice.IMPLICIT);
		this.midlet = midlet;
		this.model = model;
		
		backCommand = new Command(LocaleStrings.getString("Menu_Back"), Command.BACK, 1);
		editCommand = new Command(LocaleStrings.getString("Menu_Edit"), Command.SCREEN, 1);
		
		// In an IMPLICIT list, selecting an item fires this command, which is how commandAction is
		// reached.
		setSelectCommand(editCommand);
		
		addCommand(backCommand);
		setCommandListener(this);
				
		fillItems();
	}
	
	private void fillItems() {
		int i;
		// The list position equals the slot number, which commandAction relies on through
		// getSelectedIndex.
		for (i=0; i<10; i++) {
			// Numbering shown starts at 1, so slot 0 appears as "1. " plus its name.
			append((i+1) + ". " + model.getName(i), null);
		}
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == editCommand) {
			final int slot = getSelectedIndex();
			model.setCurrentSlot(slot);
			midlet.showAssignKeyBox(slot);
		} else if (cmd.getCommandType() == Command.BACK) {
			midlet.actionRequested(CountMidlet.ACTION_SHOW_PAREMETERDISPLAY);
		}
	}
}
