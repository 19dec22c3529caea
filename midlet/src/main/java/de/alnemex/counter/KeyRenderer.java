/*
 * Draws the counting keypad and turns touches into key presses. drawKeypad paints a 4x3 grid of
 * rounded keys in their slot colors, with each key's name and, except for slots 10 and 11, its
 * count. press records the touched cell and sets pressed, which makes the next drawKeypad add an
 * enlarged circle over that cell; release then sets pressedKey to the cell's slot only if the
 * pointer is lifted on the same cell. drawKeypad must run before press or release, since it stores
 * the width and height they divide by.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Graphics;

/**
 * Used to render in-game keypads.
 */
public class KeyRenderer {
	private CounterModel model;
	private String[][] keyLabels;
	private int width;
	private int height;
	/**
	 * cornerRadius insets the colored key from its cell; radius is the arc size of the rounded
	 * corners.
	 */
	private int cornerRadius;
	private int radius;
	private int selectedRow;
	private int selectedCol;
	private int pressedKey;
	private boolean pressed;
	
	private KeyRenderer() {
		keyLabels = new String[][] {
				{"1", "2", "3"},
				{"4", "5", "6"},
				{"7", "8", "9"},
				{"*", "0", "#"},
		};
		cornerRadius = 6;
		radius = 8;		
		// -1 means no cell is selected, so no key counts as selected before the first press.
		selectedRow = -1;
		selectedCol = 0;
		// -1 means the last release completed no press.
		pressedKey = -1;
		pressed = false;
	}
	
	public KeyRenderer(CounterModel model) {
		this();
		this.model = model;
	}
	
	private static int gridToIndex(int row, int col) {
		final int [][] colorIndices = {
				{ 0, 1, 2},
				{ 3, 4, 5},
				{ 6, 7, 8},
				{10, 9,11}};
		return colorIndices[row][col];
	}
	
	private int colorOf(int key) {
		return model.getColor(key);
	}
	
	private void fillKey(Graphics g, int x, int y, int w, int h, int pad) {
		g.fillRoundRect(x+pad, y+pad, w-pad*2, h-pad*2, radius, radius);
	}
	
	public final void drawKeypad(Graphics g, final int w, final int h) {
		width = w;
		height = h;
		
		final int squareWidth = w / 3;
		final int squareHeight = h / 4;
		boolean showCount;
		boolean selected;
		// One tenth of the key width; the white inner fill is inset by cornerRadius+padding, so an
		// 80 pixel wide key keeps an 8 pixel colored rim.
		final int padding = squareWidth / 10;
		
		for (int row=0; row<4; row++) {
			for (int col=0; col<3; col++) {
				
				final int x = squareWidth * col;
				final int y = squareHeight * row;
				
				final int key = gridToIndex(row, col);
				final int color = colorOf(key);
				selected = (row == selectedRow && col == selectedCol);
				// Slots 10 and 11, the "*" and "#" keys, show no count.
				showCount = key != 10 && key != 11;
				
				// Fill base square
				g.setColor(color);
				fillKey(g, x, y, squareWidth, squareHeight, cornerRadius);
				
				// While held, the inner fill is skipped so the pressed key shows solid color.
				if (selected && this.pressed) {
					
				} else {
					if (model.isMarked(key)) {
						g.setColor(0xdddddd);
					} else {
						g.setColor(0xffffff);
					}
					fillKey(g, x, y, squareWidth, squareHeight, cornerRadius+padding);
				}
				
				g.setColor(0x000000);
				g.drawString(model.getName(key), x+squareWidth/2, y+squareHeight*3/9, Graphics.BASELINE | Graphics.HCENTER);
				if (showCount) {
					g.drawString(Integer.toString(this.model.getCount(key)), x+squareWidth/2, y+squareHeight*6/9, Graphics.BASELINE | Graphics.HCENTER);				
				}
			}
		}
		
		// Paint the pressed position enlarged.
		if (this.pressed) {
			final int x = squareWidth * selectedCol;
			final int y = squareHeight * selectedRow;
			final int color = colorOf(gridToIndex(selectedRow, selectedCol));
			// The circle's diameter is twice the larger key side and it starts half a key up and
			// left, so its center matches the key's center: an 80x80 key at (80,80) gets a 160
			// pixel circle from (40,40), centered at (120,120).
			final int r = (squareHeight > squareWidth ? squareHeight : squareWidth);
			g.setColor(color);
			g.fillArc(x - squareWidth/2, y - squareHeight/2, r*2, r*2, 0, 360);
		}
	}
	
	private int yToRow(int y) {
		// y<<2 equals y*4; the result is not clamped to the grid.
		return (y << 2) / height; // y/h * 4
	}
	
	private int xToCol(int x) {
		return (x * 3) / width; // x/w * 3
	}
	
	final void press(int x, int y) {
		selectedCol = xToCol(x);
		selectedRow = yToRow(y);
		pressed = true;
	}
	
	final void release(int x, int y) {
		final int col = xToCol(x);
		final int row = yToRow(y);
		
		// Lifting on another cell cancels the press and moves the selection there; in both cases
		// pressed is cleared.
		if (row != selectedRow || col != selectedCol) {
			selectedCol = col;
			selectedRow = row;
			pressedKey = -1;
		} else {
			pressedKey = gridToIndex(selectedRow, selectedCol);
		}
		pressed = false;
	}
	
	/**
	 * The value stays until the next release; reading it does not reset it.
	 */
	public final int getPressedKey() {
		return pressedKey;
	}
}
