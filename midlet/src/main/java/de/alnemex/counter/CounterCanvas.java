/*
 * Lets the user give each of the twelve keypad keys a color from the model's palette, in two modes
 * chosen by editing. In keypad mode a 3x4 grid shows each key's current color in a strip; in
 * palette mode a rows x columns grid of swatches from model.getColors() is shown. Choosing a key
 * by FIRE, by the select command or by lifting a tap on the highlighted cell calls loadValue,
 * which puts the palette cursor on that key's stored color index. Choosing a swatch the same way
 * calls saveValue, which writes the cursor's index into the key's slot and returns to the keypad.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CounterCanvas extends Canvas implements CommandListener {

	/**
	 * True while the palette is shown; paint, every key and pointer handler and commandAction
	 * branch on it.
	 */
	private boolean editing;
	private Command selectCommand;
	private CountMidlet midlet;
	private CounterModel model;
	private final String[][] keyLabels;
	/**
	 * Palette grid size; colors must hold at least rows*columns entries, since drawColorPalette
	 * reads up to index 31.
	 */
	private int rows;
	private int columns;
	/**
	 * Palette cursor; cursorRow*columns+cursorCol is the color index stored in the model.
	 */
	private int cursorRow;
	private int cursorCol;
	private int [] colors;
	/**
	 * Keypad cursor in the 4x3 grid, turned into a model slot by gridToIndex.
	 */
	private int keyRow;
	private int keyCol;
	/**
	 * Pixels left blank on each side of every cell so that neighbouring cells stay apart.
	 */
	private int gap;
	
	/**
	 * Canvas for color configuration.
	 * @param midlet the owning midlet
	 * @param model the model holding the key colors
	 */
	public CounterCanvas(CountMidlet midlet, CounterModel model) {
		editing = false;
		rows = 8;
		columns = 4;
		cursorRow = 0;
		cursorCol = 0;
		keyRow = 0;
		keyCol = 0;
		gap = 1;
		keyLabels = new String[][] {
				{"1", "2", "3"},
				{"4", "5", "6"},
				{"7", "8", "9"},
				{"*", "0", "#"},
		};
		
		this.midlet = midlet;
		this.model = model; 
		this.setTitle(LocaleStrings.getString("Title_Color"));
		colors = model.getColors();
		
		setCommandListener(this);		
		// Kept in a field so commandAction can recognise it by reference, while the back command
		// is recognised by its type.
		selectCommand = new Command(LocaleStrings.getString("Menu_Select"), Command.ITEM, 1);
		addCommand(selectCommand);
		
		Command backCommand = new Command(LocaleStrings.getString("Menu_Back"), Command.BACK, 1);
		addCommand(backCommand);
	}
	
	
	public final void paint(Graphics g) {
		if (editing) {
			drawColorPalette(g);
		} else {
			drawKeypad(g, getWidth(), getHeight());
		}
	}
	
	private void drawColorPalette(Graphics g) {
		final int w = getWidth();
		final int h = getHeight();
		
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		
		// Integer division, so on a 240x320 screen each swatch is 60x40 and leftover pixels at the
		// right and bottom stay white.
		final int squareWidth = w / columns;
		final int squareHeight = h / rows;
		
		for (int i=0; i<rows; i++) {
			for (int k=0; k<columns; k++) {
				g.setColor(colors[i*columns + k]);
				g.fillRect(k*squareWidth + gap, i*squareHeight + gap , squareWidth - 2*gap, squareHeight - 2*gap);
				
				// Draw selection
				if (i == cursorRow && k == cursorCol) {
					// Two black frames with a white frame inside them keep the cursor visible on
					// both dark and light swatches.
					g.setColor(0x000000);
					g.drawRect(k*squareWidth, i*squareHeight, squareWidth-1, squareHeight-1);
					g.drawRect(k*squareWidth+1, i*squareHeight+1, squareWidth-1-2, squareHeight-1-2);
					
					g.setColor(0xffffff);
					g.drawRect(k*squareWidth+2, i*squareHeight+2, squareWidth-1-4, squareHeight-1-4);
				}
			}
		}  
	}
	
	private void drawKeypad(Graphics g, final int w, final int h) {
				
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		
		final int squareWidth = w / 3;
		final int squareHeight = h / 4;
		
		for (int row=0; row<4; row++) {
			for (int col=0; col<3; col++) {
				
				final int x = squareWidth * col;
				final int y = squareHeight * row;
				
				g.setColor(0xeeeeee);
				// Fill base square
				g.fillRect(x + gap, y + gap , squareWidth - 2*gap, squareHeight - 2*gap);
				
				// Fill selected color
				int colorIndex = gridToIndex(row, col);
				g.setColor(model.getColor(colorIndex));
				// Only the bottom third of a key shows its color; with squareHeight 90 the strip
				// starts at y+60 and is 30 pixels high.
				g.fillRect(x + gap, y + 2*squareHeight/3 , squareWidth - 2*gap, squareHeight/3);
				
				
				// Draw selection
				if (row == keyRow && col == keyCol) {
					g.setColor(0x000000);
					g.drawRect(col*squareWidth, row*squareHeight, squareWidth-1, squareHeight-1);
					g.drawRect(col*squareWidth+1, row*squareHeight+1, squareWidth-1-2, squareHeight-1-2);
				}
				
				g.setColor(0x000000);
				g.drawString(keyLabels[row][col], x+squareWidth/2, y+squareHeight/2, Graphics.BASELINE | Graphics.HCENTER);
			}
		}
	}
	
	/**
	 * Maps a keypad cell to a model slot: keys 1 to 9 give 0 to 8, but the bottom row is swapped
	 * so that "0" gives 9, "*" gives 10 and "#" gives 11.
	 */
	private static int gridToIndex(int row, int col) {
		final int [][] colorIndices = {
				{ 0, 1, 2},
				{ 3, 4, 5},
				{ 6, 7, 8},
				{10, 9,11}};
		return colorIndices[row][col];
	}
		
	/**
	 * Left empty on purpose: all key handling happens on release.
	 */
	protected final void keyPressed(int keyCode) {
	}
	
		
	protected final void keyReleased(int keyCode) {
		if (editing) {
			switch (getGameAction(keyCode)) {
				case Canvas.UP:
					cursorRow = wrapIndex(cursorRow - 1, rows);
					repaint();
					break;
				case Canvas.DOWN:
					cursorRow = wrapIndex(cursorRow + 1, rows);
					repaint();
					break;
				case Canvas.LEFT:
					cursorCol = wrapIndex(cursorCol - 1, columns);
					repaint();
					break;
				case Canvas.RIGHT:
					cursorCol = wrapIndex(cursorCol + 1, columns);
					repaint();
					break;
				// Leaves the palette and stores the swatch under the cursor in the slot of the
				// current key.
				case Canvas.FIRE:
					editing = false;
					saveValue();
					repaint();
					break;
			}
		} else {
			switch (getGameAction(keyCode)) {
				case Canvas.UP:
					keyRow = wrapIndex(keyRow - 1, 4);
					repaint();
					break;
				case Canvas.DOWN:
					keyRow = wrapIndex(keyRow + 1, 4);
					repaint();
					break;
				case Canvas.LEFT:
					keyCol = wrapIndex(keyCol - 1, 3);
					repaint();
					break;
				case Canvas.RIGHT:
					keyCol = wrapIndex(keyCol + 1, 3);
					repaint();
					break;
				case Canvas.FIRE:
					editing = true;
					// Runs before the repaint so the palette opens with the cursor on the key's
					// current color.
					loadValue();
					repaint();
					break;
			}
		}
	}
	
	/**
	 * Handles only single steps: -1 becomes length-1, and length becomes 0 through the modulo, so
	 * wrapIndex(8, 8) gives 0.
	 */
	private static int wrapIndex(int index, int length) {
		if (index < 0) {
			return length-1;
		} else {
			return index % length;
		}
	}
	
	/**
	 * Left empty, so holding a key does not keep moving the cursor.
	 */
	protected final void keyRepeated(int keyCode) {
	}
	
	private int keypadRowAt(int y) {
		// Clamping sends taps on the leftover strip below the last row to row 3; with h=320, y=319
		// gives 1276/320 = 3.
		return Math.max(0, Math.min(3, (y << 2) / getHeight())); // y/h * 4, kept on the keypad
	}
	
	private int keypadColAt(int x) {
		return Math.max(0, Math.min(2, (x * 3) / getWidth())); // x/w * 3, kept on the keypad
	}
	
	private int editRowAt(int y) {
		return Math.max(0, Math.min(rows - 1, (y * rows) / getHeight()));
	}
	
	private int editColAt(int x) {
		return Math.max(0, Math.min(columns - 1, (x * columns) / getWidth())); // x/w * columns
	}
	
	/**
	 * Moves the cursor under the finger and repaints only when the cell changes.
	 */
	protected final void pointerDragged(int x, int y) {
		int newi;
		final int newk;
		
		if (editing) {
			newk = editColAt(x);
			newi = editRowAt(y);
			if (newi != this.cursorRow || newk != this.cursorCol) {
				this.cursorCol = newk;
				this.cursorRow = newi;
				repaint();
			}
		} else {
			newk = keypadColAt(x);
			newi = keypadRowAt(y);
			if (newi != this.keyRow || newk != this.keyCol) {
				this.keyCol = newk;
				this.keyRow = newi;
				repaint();
			}
		}
	}
	
	/**
	 * A press only moves the cursor; mode changes are decided when the pointer is lifted.
	 */
	protected final void pointerPressed(int x, int y) {
		if (editing) {
			this.cursorCol = editColAt(x);
			this.cursorRow = editRowAt(y);
			repaint();
		} else {
			this.keyCol = keypadColAt(x);
			this.keyRow = keypadRowAt(y);
			repaint();
		}
	}
	
	protected final void pointerReleased(int x, int y) {
		int k;
		int i;
		if (editing) {
			k = editColAt(x);
			i = editRowAt(y);

			// Lifting on a cell other than the cursor's just moves the cursor there; lifting on
			// the cursor's cell confirms it, like FIRE.
			if (i != this.cursorRow || k != this.cursorCol) {
				this.cursorCol = k;
				this.cursorRow = i;
			} else {
				saveValue();
				editing = false;
			}
			repaint();
		} else {
			k = keypadColAt(x);
			i = keypadRowAt(y);
			if (i != this.keyRow || k != this.keyCol) {
				keyRow = i;
				keyCol = k;
			} else {
				editing = true;
				loadValue();
			}
			repaint();
		}
	}
	
	/**
	 * The select command toggles modes just like FIRE, saving when leaving the palette and loading
	 * when entering it.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd.getCommandType() == Command.BACK) {
			midlet.actionRequested(CountMidlet.ACTION_SHOW_PAREMETERDISPLAY);
		} else if (cmd == selectCommand) {
			if (editing) {
				editing = false;
				saveValue();
			} else {
				editing = true;
				loadValue();
			}
			repaint();
		}
	}
		
	/**
	 * Saves the value selected in the dialog to the model.
	 * @return always 0
	 */
	private int saveValue() {
		// For example cursor row 2, column 3 gives 2*4+3 = 11.
		int i = this.cursorRow * this.columns + this.cursorCol;
		final int slot = gridToIndex(this.keyRow, this.keyCol);
		model.setColorIndex(i, slot);
		return 0;
	}
	
	/**
	 * Loads the value corresponding to the selected key into the dialog cursor.
	 */
	private void loadValue() {
		final int slot = gridToIndex(this.keyRow, this.keyCol);
		final int selectedc = model.getColorIndex(slot);
		// Reverses saveValue: index 11 gives row 11/4 = 2 and column 11%4 = 3.
		this.cursorRow = selectedc / this.columns;
		this.cursorCol = selectedc % this.columns;
	}
}
