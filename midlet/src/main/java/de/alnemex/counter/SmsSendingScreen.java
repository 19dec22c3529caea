/*
 * Shows the progress and result of sending an SMS. showProgress puts a form with a running gauge
 * on screen; the onSent and onFailed callbacks show an info or error alert that is followed by
 * returnScreen, and Cancel switches straight to returnScreen. setReturnScreen should be called
 * before any of these, since each of them uses returnScreen. Both alerts are created on first use
 * and reused afterwards.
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
import unnamed.SmsCallback;

public final class SmsSendingScreen implements SmsCallback, CommandListener {
	
	private Display disp;
	private Alert successAlert;
	private Alert errorAlert;
	private Displayable returnScreen;
	private Form progressForm;
	private Command cancelCommand;
	
	public SmsSendingScreen(Display disp) {
		this.disp = disp;
		progressForm = new Form(LocaleStrings.getString("Title_SmsSending"));
		// A non-interactive gauge with INDEFINITE maximum and CONTINUOUS_RUNNING shows ongoing
		// activity without any progress value.
		Gauge g = new Gauge(LocaleStrings.getString("Label_Sendingprogress"), false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		progressForm.append(g);
		cancelCommand = new Command(LocaleStrings.getString("Menu_Cancel"), Command.CANCEL, 1);
		progressForm.addCommand(cancelCommand);
		progressForm.setCommandListener(this);
	}
	
	public final void setReturnScreen(Displayable returnScreen) {
		this.returnScreen = returnScreen;
	}
	
	public final void onSent() {
		if (successAlert == null) {
			successAlert = new Alert("Info", LocaleStrings.getString("Label_Sendingsuccess"), null, AlertType.INFO);
		}
		// Display.setCurrent with an alert and a next displayable shows the alert, then moves on
		// to returnScreen once it is dismissed.
		disp.setCurrent(successAlert, returnScreen);
	}

	public final void onFailed() {
		if (errorAlert == null) {
			errorAlert = new Alert("Error", LocaleStrings.getString("Label_Sendingerror"), null, AlertType.ERROR);
		}
		disp.setCurrent(errorAlert, returnScreen);
	}
	
	public final void showProgress() {
		disp.setCurrent(progressForm);
	}
	
	/**
	 * The parameter disp hides the field of the same name, so the field is reached through
	 * this.disp.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == cancelCommand) {
			this.disp.setCurrent(returnScreen);
		}
	}
}
