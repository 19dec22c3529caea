package de.alnemex.counter;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Creates the screens that CountMidlet shows.
 */
public interface ScreenFactory2 {
	
	// Menu screen constructor
	Displayable createMenuScreen(CountMidlet par) ;

	// Count screen constructor
	Displayable createCountingScreen(CountMidlet par);

	// chart constructor
	Displayable createResultScreen(CountMidlet par);

	// Settings screens
	CounterScreen createFormScreen(CountMidlet par, CounterModel item);

	/**
	 * Screen for entering a file name.
	 */
	TextBox createFilenameBox() ;

}
