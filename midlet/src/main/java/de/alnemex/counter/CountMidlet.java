/*
 * Runs the counter application: it holds one CounterModel and turns menu action codes (through
 * actionRequested) and LCDUI commands (through commandAction) into screen changes and model
 * updates. The first startApp shows a splash canvas, and that canvas calls startScreenDone to
 * reach the main menu. The model and several screens are created lazily and cached in fields.
 * applyLanguage clears those cached screens so they are rebuilt with the new strings. Text boxes
 * are also kept in fields, so commandAction can tell which box a confirm came from by comparing
 * references. pauseApp and destroyApp save the model whenever it exists.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.HttpRequest;
import unnamed.IdentificationForm;
import unnamed.ResourceLoader;
import unnamed.SmsSender;
import unnamed.TagsForm;

public class CountMidlet extends MIDlet implements CommandListener {

	/**
	 * Shown as the message of the About alert.
	 */
	private static String COPYRIGHT = "Counter 1.3.3 (c) 2006-2010 by Example Software Ltd.";

	/**
	 * Action codes dispatched by actionRequested; each value must stay distinct because they are
	 * switch cases, and the language codes are also handed to the language menu as its values.
	 */
	public static final int	ACTION_SHOW_COUNTCANVAS		= 1;
	public static final int  ACTION_SHOW_PAREMETERDISPLAY = 2;
	public static final int  ACTION_SHOW_HELP = 3;
  public static final int  ACTION_SHOW_ABOUT = 4;
	public static final int 	ACTION_EXIT = 5;
	
	public static final int  ACTION_SHOW_LABELS = 6;
	public static final int 	ACTION_SHOW_COLORS = 7;
  public static final int  ACTION_SHOW_SIGNAL = 8;
	
	public static final int  ACTION_SHOW_MAINMENU = 9;

	public static final int  ACTION_SHOW_FILES = 10;
	public static final int  ACTION_FILE_NEW = 11;
	public static final int  ACTION_FILE_SELECT = 12;
	public static final int  ACTION_FILE_DUP = 13;
	
	public static final int  ACTION_SHOW_DESCRIPTION = 14;
	
	public static final int  ACTION_RESULT_SHARE = 15;
	public static final int  ACTION_RESULT_UPLOAD = 16;
	public static final int  ACTION_RESULT_SMS = 17;
	public static final int	ACTION_RESULT_TAGS = 18;
	public static final int	ACTION_SHOW_IDENT = 19;
	
	public static final int  ACTION_LEAVE_COUNTCANVAS = 20;
	public static final int  ACTION_START_UPLOAD = 21;
  
  public static final int	ACTION_LANG_SHOW = 31;
  public static final int	ACTION_LANG_DE = 32;
  public static final int	ACTION_LANG_EN = 33;
  public static final int  ACTION_LANG_ES = 34;
  public static final int  ACTION_LANG_FR = 35;
  public static final int  ACTION_LANG_RU = 36;
	
  /**
   * Same order as the entries in the localized "Menu_LangMenu" string: entry i selects
   * langActions[i], and the last entry returns to the main menu.
   */
  private int[] langActions           = new int[] {
      ACTION_LANG_DE, ACTION_LANG_EN, ACTION_LANG_ES, ACTION_LANG_FR, ACTION_LANG_RU, ACTION_SHOW_MAINMENU};
  
	
	/**
	 * Null until getCounter or showMainScreen creates it; both also switch LocaleStrings to the
	 * language stored in the model, and pauseApp and destroyApp save it only when it is non-null.
	 */
	private CounterModel			counter;
	
	private KeyLabelList			keyLabelList;
	/**
	 * Cached screens, reused by their show methods and set to null in applyLanguage so they are
	 * rebuilt in the new language.
	 */
	private CounterScreen 			countCanvas;
	private Canvas					colorsCanvas;
	
	/**
	 * Set in startApp before the splash is shown; every screen the factory builds depends on this
	 * having happened.
	 */
	private ScreenFactory2 screenFactory;
	
	private Displayable				mainScreen;
	private Displayable				settingsScreen;
	private MenuScreen      langMenu;
	private Displayable				shareScreen;
	
  private String langIconPath = "/ic/langs20x16.png";
	
	private Display					display;
    
    /**
     * Kept so commandAction can recognise the source of a confirm by comparing the Displayable
     * with these fields.
     */
    private	TextBox					newFileBox;
    private	TextBox					descriptionBox;
	
	private TextBox					assignKeyBox;
	private	TextBox					signalBox;
	
    /**
     * startApp runs again after each resume from pause; this flag limits the splash to the first
     * start, and later starts go straight to the main screen.
     */
    private boolean    splashShown = false;
    private String splash120Path = "/im/splash120.png";
    private String splash160Path = "/im/splash160.png";
    private String splash200Path = "/im/splash200.png";	
	
	
	/**
	 * confirmCommand and okCommand have the same label and type but are different objects:
	 * commandAction matches by reference, so okCommand returns to the main menu while
	 * confirmCommand commits the current text box.
	 */
	private	Command					confirmCommand;
	private	Command					backCommand;
	private	Command					menuBackCommand;
   /**
    * The SMS, upload and menu-back commands are rebuilt with localized labels each time their form
    * is built; commandAction compares against the latest instance.
    */
   private	Command					smsCommand;
   private	Command					uploadCommand;
	private	Command					okCommand;
	
   /**
    * Kept so commandAction can read the entered number when smsCommand fires.
    */
   private	TextField			smsNumberField;
	
	public CountMidlet()
	{
		
		this.okCommand = new Command("OK", Command.OK, 1);
		
		this.confirmCommand = new Command("OK", Command.OK, 1);
		
		
	}
	
	/**
	 * Lazily creates the model from the MIDlet-Version application property and applies its stored
	 * language; callers that may run before the main screen use this instead of the field.
	 */
	private CounterModel getCounter() {
	  if (this.counter == null) {
	    this.counter = new CounterModel(getAppProperty("MIDlet-Version"));
	  LocaleStrings.setLanguage(this.counter.getLanguage());
	  }
      return this.counter;
	}
	
	
	// Event Handler:
	
    public void startApp() {
        display = Display.getDisplay(this);
        if (!splashShown) {
            // The factory and the locale are set up before the splash because showMainScreen needs
            // both when the splash ends.
            screenFactory = new ScreenFactory();
            LocaleStrings.initLocale();
            SplashCanvas splash = new SplashCanvas(this, splash120Path, splash160Path, splash200Path);
            display.setCurrent(splash);
            // When the timer runs out, or on a key press, the splash calls startScreenDone, which
            // shows the main screen.
            splash.startTimer();
            splashShown = true;    
        } else {
            showMainScreen();
        }
    }

	private void showMainScreen() {
	  // Ensures the model and its language exist before the factory builds the menu, so the menu
	  // gets localized labels.
	  if (this.counter == null) {
        this.counter = new CounterModel(getAppProperty("MIDlet-Version")); 
        LocaleStrings.setLanguage(this.counter.getLanguage());
	  }
      if (this.mainScreen == null) {
	      this.mainScreen = this.screenFactory.createMenuScreen(this);
	  }
	  this.display.setCurrent(this.mainScreen);
	}

	private void showSettingsScreen() {
	  if (this.settingsScreen == null) {
	      this.settingsScreen = screenFactory.createSettingsScreen(this);
	  }
	  this.display.setCurrent(this.settingsScreen);
	}

	
	public void pauseApp()
	{
		// Persists the counter whenever the application is paused.
		if (counter != null) {
			counter.save();
		}	
	}
	
	public void destroyApp(boolean unconditional)
	{
		// Saves before notifyDestroyed, because the application ends right after that call.
		if (counter != null) {
			counter.save();
		}
		notifyDestroyed();
	}
	
	public void commandAction(Command c, Displayable d) {
		// Any command of type EXIT quits, whichever screen sent it; all other commands are then
		// matched by reference.
		if (c.getCommandType() == Command.EXIT) {
			destroyApp(true);
		} else if (c == this.okCommand) {
		  showMainScreen();
		} else if (c == this.confirmCommand) {
			if(d == this.assignKeyBox) {
				String name = this.assignKeyBox.getString();
				this.counter.setName(name);
				// Dropping the box means a later confirm from a stale box no longer matches here.
				this.assignKeyBox = null;
				int selectedIndex = this.keyLabelList.getSelectedIndex();
				// Refreshes the selected row from the list's model so the new name shows without
				// rebuilding the list.
				this.keyLabelList.set(selectedIndex, this.keyLabelList.model.getName(selectedIndex), null);
				this.display.setCurrent(this.keyLabelList);
			} else if(d == this.descriptionBox) {
				String description = this.descriptionBox.getString();
				this.counter.setCountName(description);
        showKeyLabelList();
				this.descriptionBox = null;
			} else if(d == this.newFileBox) {
				String filename = this.newFileBox.getString();
				// If createCounter fails, an error alert is shown on top of the file box, which
				// stays current underneath so the user can retry.
				if (!this.counter.createCounter(filename)) {
					showError("Title_Error", "File_newfailed");
				} else {
					showCountCanvas();
				} 
			} else if(d == this.signalBox) {
				String limit = this.signalBox.getString();
				try {
					this.counter.setAlarmLimit(Integer.parseInt(limit));
				} catch (NumberFormatException e) {
					// An empty box or a lone minus sign is no number; the box stays open.
					return;
				}
				// The box is cleared only after a valid number; on a parse failure the earlier
				// return keeps it on screen.
				this.signalBox = null;
				this.showSettingsScreen();
			}
		} else if (c == this.backCommand) {
			if(d == this.newFileBox) {
        showMainScreen();
      }
    } else if (c == this.smsCommand) {
      if (this.smsNumberField != null) {
        // The number must be longer than three characters: for example "112" (length 3) sends
        // nothing and leaves the form open.
        if (this.smsNumberField.getString().length() > 3) {
          String num = this.smsNumberField.getString();
          // The sending screen shows progress and returns to the main menu, while the SmsSender
          // sends the counter's describe() text once start() is called.
          SmsSendingScreen l = new SmsSendingScreen(this.display);
          l.setReturnScreen(this.mainScreen);
          l.showProgress();
          
          SmsSender s = new SmsSender(num, l );
          s.setMessage(this.counter.describe());
          s.start();
          
        }
      }
    } else if (c == this.uploadCommand) {
      startUpload();
    } else if (c == this.menuBackCommand) {
      showMainScreen();
		}
	}

	final void quit() {
		this.destroyApp(true);
	}
	
	/**
	 * Reuses the cached canvas; it is built only after the first call or after a language change.
	 */
	private void showCountCanvas() {
		if (this.countCanvas == null) {
			this.countCanvas = this.screenFactory.createCountScreen(this, counter);
		} 
		this.display.setCurrent(this.countCanvas);
	}
	
	private void showKeyLabelList()
	{
		// Built anew on every call so the list reflects the current key names.
		this.keyLabelList = new KeyLabelList(this, this.counter);
		this.display.setCurrent(this.keyLabelList);
	}
	
	final void showAssignKeyBox(int index) {
		String name = this.counter.getName(index);
		// Prefilled with the current name of the key at index, at most 31 characters; the text is
		// committed by confirmCommand in commandAction.
		this.assignKeyBox = new TextBox(LocaleStrings.getString("Title_AssignKey"), name, 31, TextField.ANY);
		this.assignKeyBox.addCommand(this.confirmCommand);
		this.assignKeyBox.setCommandListener(this);
		this.display.setCurrent(this.assignKeyBox);
	}
	
	/**
	 * Shared by the new-file and duplicate actions; a confirm calls createCounter with the entered
	 * name, and Back returns to the main menu.
	 */
	private void showNewFileBox()
	{
		this.newFileBox = this.screenFactory.createFilenameBox();
		this.newFileBox.addCommand(this.confirmCommand);
		// The Back command is created once and reused for every later file box.
		if (this.backCommand == null) { 
		    this.backCommand = new Command("Back", Command.BACK, 2);
		}
		this.newFileBox.addCommand(this.backCommand);
		this.newFileBox.setCommandListener(this);
		this.display.setCurrent(this.newFileBox);		
	}
		
	private void startUpload()
	{
    // The progress screen receives the HttpRequest callbacks and returns to the main menu when
    // done or cancelled.
    UploadScreen s = new UploadScreen(this.display);
		s.setReturnScreen(this.mainScreen);
		s.showProgress();
		
		HttpRequest req = new HttpRequest(s);
		String url = this.getAppProperty("Alnemex-Upload-URL");
		// Without the "Alnemex-Upload-URL" application property no request is sent. Code 1000
		// is reported through the same path as HTTP errors.
		if (url == null) {
		    s.onHttpError(1000);
		} else {
		  req.setUrl(url);
		  // The POST body comes from the model's buildParams.
		  req.setParams(this.counter.buildParams());
		  req.startPost(1);
		}
	}

	private void showError(String titleKey, String messageKey)
	{
		Alert alert = new Alert(
				LocaleStrings.getString(titleKey), 
				LocaleStrings.getString(messageKey), 
				null, AlertType.ERROR);
		// With a FOREVER timeout the alert stays until the user dismisses it, and then the screen
		// that was current is shown again.
		alert.setTimeout(Alert.FOREVER);
		Displayable current = this.display.getCurrent();
		this.display.setCurrent(alert, current);
	}
	
  /**
   * Switches the strings and stores the choice in the model, so it is used again on the next
   * start.
   */
  private void applyLanguage(String langCode) {
    LocaleStrings.setLanguage(langCode);
    this.counter.setLanguage(langCode);
    // Cached screens hold text in the old language, so they are discarded and then rebuilt,
    // starting with the main screen at the end of this method.
    this.mainScreen = null;
    this.settingsScreen = null;
    this.countCanvas = null;
    this.shareScreen = null;
    this.langMenu = null;
    this.showMainScreen();
  }
  
  public void vibrate() {
    // If the device cannot vibrate (vibrate returns false), the backlight flashes for the same 500
    // ms instead.
    boolean vib = this.display.vibrate(500);
    if (!vib) {
        this.display.flashBacklight(500);
    }
  }
  
  /**
   * Called by SplashCanvas when the splash ends.
   */
  public void startScreenDone() {
      this.showMainScreen();
  }

  public void actionRequested(int actionType) {
	    // No default branch: an unknown code, or ACTION_SHOW_FILES, changes nothing.
	    switch (actionType) {
	    case CountMidlet.ACTION_SHOW_IDENT:
	        // Goes through getCounter so the model exists even if no other screen created it.
	        IdentificationForm ident = new IdentificationForm(this, this.getCounter(), 2);
	        this.display.setCurrent(ident);
	        break;
	    case CountMidlet.ACTION_RESULT_TAGS:
	        TagsForm tagsForm = new TagsForm(this, this.getCounter());
	        this.display.setCurrent(tagsForm);
	        break;
	    case CountMidlet.ACTION_SHOW_COUNTCANVAS:
	        showCountCanvas();
	        break;
	    case CountMidlet.ACTION_SHOW_PAREMETERDISPLAY:
	        showSettingsScreen();
	        break;
	    case CountMidlet.ACTION_SHOW_HELP:
	        String msg = LocaleStrings.getString("File_Help");
	        String title = LocaleStrings.getString("Title_Help");
	        
	        Form helpForm = new Form(title);
	        StringItem infoItem = new StringItem("", "");
			// The text comes from ResourceLoader.readText, given the localized "File_Help" value
			// and 1024; the form's okCommand brings the user back to the main menu.
			infoItem.setText(ResourceLoader.readText(msg, 1024));
			helpForm.append(infoItem);
			helpForm.setCommandListener(this);
			helpForm.addCommand(this.okCommand);
			this.display.setCurrent(helpForm);
	
	        break;
	    case CountMidlet.ACTION_SHOW_ABOUT:
	        Alert alert = new Alert(
	        		LocaleStrings.getString("Title_About"), 
	        		CountMidlet.COPYRIGHT, 
	        		null, AlertType.INFO);
	        alert.setTimeout(Alert.FOREVER);
	        Displayable current = this.display.getCurrent();
	        this.display.setCurrent(alert, current);
	        break;
	    case CountMidlet.ACTION_EXIT:
            destroyApp(true);
	        break;
	    case CountMidlet.ACTION_SHOW_LABELS:
	        showKeyLabelList();
	        break;			
	    case CountMidlet.ACTION_SHOW_COLORS:
	        // A new canvas is built on each visit.
	        colorsCanvas = new CounterCanvas(this, this.counter);
	        this.display.setCurrent(colorsCanvas);
	        break;			
	    case CountMidlet.ACTION_SHOW_SIGNAL:
	        // Prefilled with the current alarm limit, numeric only and at most 8 characters;
	        // commandAction parses and stores it on confirm.
	        this.signalBox = new TextBox(
	            LocaleStrings.getString("Title_Signal"), 
	            String.valueOf(this.counter.getAlarmLimit()), 8, TextField.NUMERIC);
	        this.signalBox.addCommand(confirmCommand);
	        this.signalBox.setCommandListener(this);
	        this.display.setCurrent(this.signalBox);
	        break;			
	
	    case CountMidlet.ACTION_SHOW_MAINMENU:
	        showMainScreen();
	        break;			
	
	    case CountMidlet.ACTION_SHOW_FILES:
	        break;			
	        
	    case CountMidlet.ACTION_FILE_NEW:
	        this.showNewFileBox();
	        break;			
	        
	    case CountMidlet.ACTION_FILE_SELECT:
	        showCountCanvas();
	        break;			
	    case CountMidlet.ACTION_SHOW_DESCRIPTION:
            // Prefilled with the current count name, at most 63 characters; commandAction stores
            // it on confirm and then opens the key label list.
            this.descriptionBox = new TextBox(
            		LocaleStrings.getString("Title_Description"), 
            		this.counter.getCountName(), 
            		63, TextField.ANY);
            this.descriptionBox.addCommand(confirmCommand);
            this.descriptionBox.setCommandListener(this);
            this.display.setCurrent(this.descriptionBox);
	        break;			
	        
	    case CountMidlet.ACTION_FILE_DUP:
	        this.showNewFileBox();
	        break;			

	    case CountMidlet.ACTION_RESULT_SHARE:
	        if (shareScreen == null) {
	            shareScreen = this.screenFactory.createShareScreen(this);
	        } 
	        this.display.setCurrent(shareScreen);
	        break;			
	        
	    case CountMidlet.ACTION_RESULT_UPLOAD:
	        // With a total of zero or less, an error alert is shown over the current screen
	        // instead of the upload form.
	        if (this.counter.getTotal() <= 0) {
	            Alert noCountAlert = new Alert(
	            		LocaleStrings.getString("Title_Error"), 
	            		LocaleStrings.getString("Label_NoCount"), 
	            		null, AlertType.ERROR);
	            noCountAlert.setTimeout(Alert.FOREVER);
	            Displayable c = this.display.getCurrent();
	            this.display.setCurrent(noCountAlert, c);
	        } else {
    	        String uploadInfo = LocaleStrings.getString("File_Upload");
    	        Form uploadForm = new Form(LocaleStrings.getString("Title_Upload"));
    	        StringItem uploadItem = new StringItem("", "");
    			uploadItem.setText(ResourceLoader.readText(uploadInfo, 1024));
    			uploadForm.append(uploadItem);
    			
            // The value returned by ensureIds is shown to the user as the code for this upload.
            int c = this.counter.ensureIds();            
    			String code = Integer.toString(c);
    			uploadForm.append(new StringItem(LocaleStrings.getString("Label_Code"), code));

          // uploadCommand starts startUpload in commandAction, and menuBackCommand returns to the
          // main menu.
          this.uploadCommand = new Command(LocaleStrings.getString("Menu_Startupload"), Command.OK, 1);
          uploadForm.addCommand(this.uploadCommand);

          this.menuBackCommand = new Command(LocaleStrings.getString("Menu_Back"), Command.BACK, 2);
          uploadForm.addCommand(this.menuBackCommand);
          
          uploadForm.setCommandListener(this);
                        
          this.display.setCurrent(uploadForm);
	        
	        }
	        break;			
	        
	    case CountMidlet.ACTION_RESULT_SMS:
	        // Same empty-count rule as for upload, using the showError helper.
	        if (this.counter.getTotal() <= 0) {
	            this.showError("Title_Error", "Label_NoCount");
	        } else {
	          Form smsForm = new Form(LocaleStrings.getString("Title_SMS"));
	          StringItem smsInfoItem = new StringItem("", LocaleStrings.getString("Info_SMS"));
	          smsForm.append(smsInfoItem);
	          // Prefilled with the stored SMS target, limited to 24 characters of phone-number
	          // input; commandAction reads it back when smsCommand fires.
	          this.smsNumberField = new TextField(
	                  LocaleStrings.getString("Label_Sms_Num"), this.counter.getSmsTarget(), 24, TextField.PHONENUMBER); 
              smsForm.append(this.smsNumberField);
              this.smsCommand = new Command(LocaleStrings.getString("Menu_StartSms"), Command.OK, 1);
              smsForm.addCommand(this.smsCommand);
              this.menuBackCommand = new Command(LocaleStrings.getString("Menu_Back"), Command.BACK, 2);
              smsForm.addCommand(this.menuBackCommand);
              smsForm.setCommandListener(this);
              
              this.display.setCurrent(smsForm);
	        }
	        break;			
	
    case CountMidlet.ACTION_LANG_SHOW:
      // The language menu is built in the language active at that moment; applyLanguage drops it.
      if (langMenu == null) {
          this.langMenu = new MenuScreen(this, false);
          // The '|'-separated entries become the menu labels and must line up with langActions.
          String[] entries = LocaleStrings.split(LocaleStrings.getString("Menu_LangMenu"), '|');
          this.langMenu.setLabels(entries);
          this.langMenu.setTitle(LocaleStrings.getString("Title_Lang"));
          this.langMenu.setValues(this.langActions);
          this.langMenu.loadSplitImage(this.langIconPath, 4);
      } 
      this.display.setCurrent(this.langMenu);
      break;
      
    case CountMidlet.ACTION_LANG_DE:
        // Each language action passes its two-letter code to applyLanguage.
        this.applyLanguage("de");
        break;
    case CountMidlet.ACTION_LANG_EN:
        this.applyLanguage("en");
        break;
    case CountMidlet.ACTION_LANG_ES:
        this.applyLanguage("es");
        break;
    case CountMidlet.ACTION_LANG_FR:
        this.applyLanguage("fr");
        break;
    case CountMidlet.ACTION_LANG_RU:
        this.applyLanguage("ru");
        break;
	      
	    case CountMidlet.ACTION_LEAVE_COUNTCANVAS:
	        this.showMainScreen();
	        break;
	        
	    case CountMidlet.ACTION_START_UPLOAD:
	        // The last case, so no break is needed.
	        this.startUpload();
	    }
	}
	
    /**
     * Package-level entry points that let other screens return to the menu or show any
     * Displayable.
     */
    final void showMainMenu() {
        this.showMainScreen();
    }

    final void showScreen(Displayable d) {
        this.display.setCurrent(d);
    }

    
}
