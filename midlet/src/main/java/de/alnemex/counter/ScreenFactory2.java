package de.alnemex.counter;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Creates the screens that CountMidlet shows.
 */
public interface ScreenFactory2 {
	
	// Main menu constructor
	Displayable createMenuScreen(CountMidlet midlet) ;

	// Settings menu constructor
	Displayable createSettingsScreen(CountMidlet midlet);

	// Share menu constructor
	Displayable createShareScreen(CountMidlet midlet);

	// Count screen constructor
	CounterScreen createCountScreen(CountMidlet midlet, CounterModel model);

	/**
	 * Screen for entering a file name.
	 */
	TextBox createFilenameBox() ;

}
