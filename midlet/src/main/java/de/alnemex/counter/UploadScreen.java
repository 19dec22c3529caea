/*
 * Acts as the HTTP callback for one upload. A form with a continuously running gauge is shown
 * while the request runs. Each outcome shows an alert that leads to returnScreen, and Cancel goes
 * straight back to returnScreen.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import unnamed.HttpCallback;

public final class UploadScreen implements HttpCallback, CommandListener
{
	private Display display;
	private Alert successAlert;
	private Alert errorAlert;
	private Form  progressForm;
	private Command cancelCommand;
	/**
	 * Must be set before any callback or cancel, because Display.setCurrent with an Alert rejects
	 * a null next screen.
	 */
	private Displayable returnScreen;
	
	public UploadScreen(Display display)
	{
		this.display = display;
		
		this.progressForm = new Form(LocaleStrings.getString("Title_Uploading"));
		Gauge g = new Gauge(LocaleStrings.getString("Label_Uploadprogress"), false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		this.progressForm.append(g);

		this.cancelCommand = new Command(LocaleStrings.getString("Menu_Cancel"), Command.CANCEL, 1);
		this.progressForm.addCommand(this.cancelCommand);
		this.progressForm.setCommandListener(this);
	}
	
	public final void setReturnScreen(Displayable returnScreen)
	{
		this.returnScreen = returnScreen;
	}
	
	public final void onSuccess() {
		// No timeout is set, so the device default applies before returnScreen appears.
		if (this.successAlert == null) {
			this.successAlert = new Alert(
					"Info", 
					LocaleStrings.getString("Label_Uploadsuccess"), 
					null, AlertType.INFO);
		}
		this.display.setCurrent(this.successAlert, this.returnScreen);
	}
	
	public final void onEmpty() {
		// The error alert is built once and shared by onEmpty, onHttpError and onError, so the
		// text of the first error is the one shown for this instance.
		if (this.errorAlert == null) {
			this.errorAlert = new Alert(
					"Error", 
					LocaleStrings.getString("Label_Uploaderror"), 
					null, AlertType.ERROR);
		}
		this.display.setCurrent(this.errorAlert, this.returnScreen);
	}
	
	public final void onHttpError(int error) {
	    if (this.errorAlert == null) {
	        String msg = LocaleStrings.getString("Label_Uploaderror") 
	          + "\nErrorcode: " + error;
            // Only code 404 gets the extra line; code 1000 from a missing URL shows the base text
            // and the code.
            if (error == 404) {
                msg += "\n" + LocaleStrings.getString("Error_Please");
            }
		    this.errorAlert = new Alert(
		            "Error", 
		            msg, 
		            null, AlertType.ERROR);
		}
		this.display.setCurrent(this.errorAlert, this.returnScreen);
	}
	
	public final void onError(Exception e)
	{
		if (this.errorAlert == null) {
			this.errorAlert = new Alert(
					"Error", 
					LocaleStrings.getString("Label_Uploaderror") 
						+ "\nException: " + e.toString(), 
					null, AlertType.ERROR);
		}
		this.display.setCurrent(this.errorAlert, this.returnScreen);
	}

	public final void commandAction(Command c, Displayable d) {
		// Cancel only switches back to the return screen.
		if (c == this.cancelCommand) {
			this.display.setCurrent(this.returnScreen);
		}
	}
	
	public final void showProgress()
	{
		this.display.setCurrent(this.progressForm);
	}

}
