/*
 * Shows a ten-row counter as a bar list, a pie chart, a vote list without counts, or a touch
 * keypad, and turns key and pointer input into counts on the model. Key presses only highlight a
 * row, and key releases record the count, so selectedRow and the repaints follow a
 * press-then-release order. Pointer input goes either to the keypad renderer or to a row hit test,
 * depending on the current mode. The screen commands switch between the four display modes by
 * swapping which mode command is on offer, and the reset command opens a confirmation alert first.
 * Layout values come from the chosen font and are recomputed when the canvas size changes.
 */
package de.alnemex.counter;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CounterScreen extends Canvas implements CommandListener {

	// midlet and counter model
	private CountMidlet midlet;
	private CounterModel model;

	// ui
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Added to every row's y position; it stays at 0 or below, because UP clamps it at 0 while
	 * DOWN keeps subtracting scrollStep.
	 */
	private int scrollY;
	private int barX;
	private int rowHeight;
	private int scrollStep;

	private int baselineOffset;

	/**
	 * Holds the last alarm check from recordCount and tints the whole background in paint until
	 * the next count on an unmarked row.
	 */
	private boolean vibrating;

	private Command resetCommand;

	/**
	 * Row i is labelled with the key that counts it, so the tenth row (index 9) belongs to key 0.
	 */
	private String[] rowLabels;
    private int labelX, valueX, percentX;
    private int spare;

    private int whiteColor, backgroundColor, vibrateColor, pieBaseColor;

    private int gridColor;
	private int lineThickness;

	/**
	 * Index of the highlighted row, or -1 when no row is highlighted; key releases and pointer
	 * releases clear it.
	 */
	private int selectedRow;

    private int spare2;

    private boolean touchActive;
	private int touchX;
	private int touchY;

	/**
	 * pieMode, showBars and touchPadMode are set together in commandAction; touchPadMode wins over
	 * pieMode in paint, and showBars false gives the vote view.
	 */
	private boolean pieMode;

	private boolean showBars;

	private boolean touchPadMode;

	/**
	 * When true, both key handlers translate key codes through mapKey before they compare them
	 * with the keypad constants.
	 */
	private boolean remapKeys;

	private Command pieCommand;

	private Command barCommand;

	private Command voteCommand;
	private Command gridCommand;
	/**
	 * The command of the mode now on screen; it is left out of the menu and added back when the
	 * user switches to another mode.
	 */
	private Command modeCommand;

    private Command okCommand;

    private Command cancelCommand;

    private Font font;

    private KeyRenderer touchPad;

    /**
     * Reused for every percentage label in pie mode, so painting does not create a new buffer for
     * each row.
     */
    private StringBuffer percentBuffer;

	public CounterScreen( CountMidlet midlet, CounterModel model ) {
        super();
		this.barX = 1;
		this.rowHeight = 18;
		this.scrollStep = 10;
		this.baselineOffset = 0;
		this.vibrating = false;
		this.rowLabels = new String[]{
				"1:", "2:", "3:", "4:", "5:", "6:", "7:", "8:", "9:", "0:"
		};
        this.labelX = 2;
        this.valueX = 40;
        this.percentX = 120;
        this.spare = 0;

        this.whiteColor = 0x00FFFFFF;
        this.backgroundColor = 0x00EEEEEE;
        this.vibrateColor = 0x00FFBB66;
        this.pieBaseColor = 0x00666666;
        this.gridColor = 0x00FFFFFF;
		this.lineThickness = 2;

		this.selectedRow = -1;

        this.spare2 = 0;

        this.touchActive = false;
		this.touchX = 0;
		this.touchY = 0;

		this.pieMode = false;
		this.showBars = true;

		this.touchPadMode = false;
		this.remapKeys = true;

		this.midlet = midlet;
		this.model = model;
		this.touchPad = new KeyRenderer( model );

		setTitle( LocaleStrings.getString( "Title_Counting" ));
		// The size is cached here so that sizeChanged can tell a real change from a repeated
		// notification.
		this.canvasWidth = getWidth();
		this.canvasHeight = getHeight();
		this.scrollY = 0;

		updateFont();
		setCommandListener( this );

		addCommand( new Command( LocaleStrings.getString( "Menu_Back" ), Command.BACK, 1 ));
		pieCommand = new Command( LocaleStrings.getString( "Menu_Pie" ), Command.SCREEN, 3 );
		addCommand( pieCommand );

		gridCommand = new Command( LocaleStrings.getString( "Menu_Grid" ), Command.SCREEN, 4 );

		voteCommand = new Command( LocaleStrings.getString( "Menu_Vote" ), Command.SCREEN, 5 );
		addCommand ( voteCommand  );

		barCommand = new Command( LocaleStrings.getString( "Menu_BarChart" ), Command.SCREEN, 3 );

		// Touch devices start on the keypad, so the grid command is held back as the current mode
		// and the bar command is offered; devices without a pointer start in bar mode.
		if ( hasPointerEvents() ) {
			touchPadMode = true;
			addCommand( barCommand );
			modeCommand = gridCommand;
		} else {
			addCommand( gridCommand );
			modeCommand = barCommand;
		}

		resetCommand = new Command( LocaleStrings.getString( "Menu_Reset" ), Command.SCREEN, 5 );
		addCommand ( resetCommand  );
	}

	protected final void sizeChanged( int w, int h ) {
		// Only a changed size triggers the font and layout work; the stored size is then read
		// again from the canvas.
		if ( w != canvasWidth || h != canvasHeight ) {
		    canvasWidth = getWidth();
		    canvasHeight = getHeight();
			updateFont();
		}
	}

	private void updateFont() {
		font = Font.getDefaultFont();
		// The large system font is used only when more than 24 default-font rows fit; for example,
		// a 16 px font on a 320 px canvas gives 384, so the default font stays.
		if ( font.getHeight() * 24 < canvasHeight ) {
	        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
		}

		/* Choose line thickness depending on font height */
		if ( font.getHeight() >= 24 ) {
			// A font of 24 px or more gives lines of height/8 (3 px at 24 px); smaller fonts keep
			// the current thickness.
			lineThickness = font.getHeight() / 8;
		}

		baselineOffset = font.getBaselinePosition() + 1;
		// Example: a 16 px font with 2 px lines gives 18 px rows, labelX 4, valueX 4 plus two
		// widths of 'm', and percentX 4 px in from the right edge.
		rowHeight = font.getHeight() + lineThickness;
		int mW = font.charWidth( 'm' );
		labelX = rowHeight / 4;
		valueX = labelX + mW + mW;
		percentX = canvasWidth - rowHeight / 4;
	}

	private void drawRows( Graphics g, int rowCount ) {
	    // Row 0 of the layout is a header with the count name, so row i is drawn one rowHeight
	    // lower at (i + 1) * rowHeight.
	    int y = scrollY;

		g.setColor( 0x00000000 );
        g.drawString( model.getCountName(), valueX, y, Graphics.TOP | Graphics.LEFT );
		int sum = model.getTotal();
		for ( int i = 0; i < rowCount; i++ ) {
			int count = model.getCount( i );
			int color = model.getColor( i );
			y = (i + 1) * rowHeight + scrollY;

			if ( selectedRow == i ) {
			    g.setColor( 0x00000000 );
			} else {
			    g.setColor( color );
			}

			g.fillRoundRect(
					barX,
					y,
					valueX - 2 - barX,
					rowHeight - 2,
					4,
					4
			);

			g.setColor( gridColor );
			g.fillRect( 0, y, canvasWidth, lineThickness );

			if ( !model.isMarked( i ) ) {
		        if ( showBars ) {
		        	/* Display bar chart */
		        	if ( sum > 0 ) {
			            g.setColor( color );
		        		// The bar length is the share of the width to the right of valueX; for
		        		// example, a count of 3 out of 12 with 200 px available gives 50 px.
		        		int width = count * (getWidth() - valueX) / sum;
		        		g.fillRect(
		        				valueX,
		        				y + baselineOffset,
		        				width,
		        				2 );
			            g.setColor( 0x00000000 );
		        		g.fillRect(
		        				valueX,
		        				y + baselineOffset + 2,
		        				width,
		        				1 );
		        	}
		        }

				g.setColor( 0x00000000 );

				drawText( g, rowLabels[ i ], labelX, y, Graphics.TOP | Graphics.LEFT );
				drawText( g, model.getName( i ), valueX, y, Graphics.TOP | Graphics.LEFT );

		        /* Display absolute number */
		        if ( showBars ) {
					drawText( g, Integer.toString( count ), percentX, y, Graphics.TOP | Graphics.RIGHT );
				}
			}
		}

		drawSelection( g );

		// The sum line sits below the last row, at the same step as the rows.
		y = ( rowCount + 1) * rowHeight + scrollY;
		g.setColor( gridColor );
		g.fillRect( 0, y, canvasWidth, 2 );
		g.setColor( 0x00000000 );
		drawText( g, LocaleStrings.getString( "Label_Sum" ), valueX, y, Graphics.TOP | Graphics.LEFT );
		drawText( g, Integer.toString( model.getTotal()), percentX, y, Graphics.TOP | Graphics.RIGHT );
	}

	private void drawSelection( Graphics g ) {
		/* If currently touched, mark touched area (under finger) */
		if ( touchActive && selectedRow >= 0 ) {
		    g.setColor( model.getColor( selectedRow ));
		    // The disc is centred on the finger, with a radius of twice the row height, so it
		    // stays visible around a fingertip.
		    int r2 = rowHeight << 1;
		    g.fillArc(
		    		touchX - r2,
		    		touchY - r2,
		    		r2 << 1,
		    		r2 << 1,
		    		0,
		    		360 );
		}
	}

	/**
	 * Translates letter keys and two raw codes into digit or pound codes; keys that are not in the
	 * table come back unchanged.
	 */
	private static int mapKey( int key ) {
        int[][] fullKeyMapping = {
		        { 'w', '1' },
		        { 'e', '2' },
		        { 'r', '3' },
		        { 's', '4' },
		        { 'd', '5' },
		        { 'f', '6' },
		        { 'y', '7' },
		        { 'x', '8' },
		        { 'c', '9' },
		        { 137, '0' },
		        { 'q', '#' },
		        { 8, '#' }};

		for ( int i = 0; i < fullKeyMapping.length; i++ ) {
            if ( key == fullKeyMapping[ i ][ 0 ]) {
                key = fullKeyMapping[ i ][ 1 ];
                break;
            }
		}
		return key;
	}

	protected final void keyPressed( int keyCode ) {
        boolean repaint = false;

		if ( remapKeys ) {
		    keyCode = mapKey( keyCode );
        }

		/* Default: Unselect selected row */
		selectedRow = -1;

		/* Highlight row by label buttons */
		switch ( keyCode ) {
		case Canvas.KEY_NUM0:
			selectedRow = 9;
			repaint = true;
			break;
		case Canvas.KEY_NUM1:
			selectedRow = 0;
			repaint = true;
			break;
		case Canvas.KEY_NUM2:
			selectedRow = 1;
			repaint = true;
			break;
		case Canvas.KEY_NUM3:
			selectedRow = 2;
			repaint = true;
			break;
		case Canvas.KEY_NUM4:
			selectedRow = 3;
			repaint = true;
			break;
		case Canvas.KEY_NUM5:
			selectedRow = 4;
			repaint = true;
			break;
		case Canvas.KEY_NUM6:
			selectedRow = 5;
			repaint = true;
			break;
		case Canvas.KEY_NUM7:
			selectedRow = 6;
			repaint = true;
			break;
		case Canvas.KEY_NUM8:
			selectedRow = 7;
			repaint = true;
			break;
		case Canvas.KEY_NUM9:
			selectedRow = 8;
			repaint = true;
			break;
		case Canvas.KEY_POUND:
			selectedRow = 0;
			repaint = true;
			/* falls through */
		default:
			selectedRow = -1;
			break;
		}

		if ( repaint ) {
			repaint();
		}
	}

	/**
	 * Marked rows ignore counts; after each count the alarm check sets vibrating, which changes
	 * the background on the next paint.
	 */
	private void recordCount( int rowNumber ) {
		if ( !model.isMarked( rowNumber )) {
			model.count( rowNumber );
			vibrating = model.isAlarmDue();
			if ( vibrating ) {
				midlet.vibrate();
			}
		}
	}

	protected final void keyReleased( int keyCode ) {
		boolean navigate = false;
		boolean repaint = false;

		/* Default: Unselect selected row */
		selectedRow = -1;

        if ( remapKeys ) {
            keyCode = mapKey( keyCode );
        }

		/* Count items; other keys may change the scroll position */
		switch ( keyCode ) {
		case Canvas.KEY_NUM0:
			recordCount( 9 );
			repaint = true;
			break;
		case Canvas.KEY_NUM1:
			recordCount( 0 );
			repaint = true;
			break;
		case Canvas.KEY_NUM2:
			recordCount( 1 );
			repaint = true;
			break;
		case Canvas.KEY_NUM3:
			recordCount( 2 );
			repaint = true;
			break;
		case Canvas.KEY_NUM4:
			recordCount( 3 );
			repaint = true;
			break;
		case Canvas.KEY_NUM5:
			recordCount( 4 );
			repaint = true;
			break;
		case Canvas.KEY_NUM6:
			recordCount( 5 );
			repaint = true;
			break;
		case Canvas.KEY_NUM7:
			recordCount( 6 );
			repaint = true;
			break;
		case Canvas.KEY_NUM8:
			recordCount( 7 );
			repaint = true;
			break;
		case Canvas.KEY_NUM9:
			recordCount( 8 );
			repaint = true;
			break;
		// Undo shares the default branch, so pound also goes through the scroll check after
		// undoing the last count.
		case Canvas.KEY_POUND:
			model.undoLast();
			repaint = true;
			/* falls through */
		default:
			navigate = true;
			break;
		}

		if ( navigate ) {
			// Only keys that did not count a row reach this point, and they are mapped to game
			// actions for scrolling.
			int gameAction = getGameAction( keyCode );
			switch ( gameAction ) {
			case Canvas.UP:
				scrollY += scrollStep;
				if ( scrollY > 0 ) {
					scrollY = 0;
				}
				repaint = true;
				break;
			case Canvas.DOWN:
				scrollY -= scrollStep;
				repaint = true;
				break;
			}
		}

        if ( repaint ) {
            repaint();
        }
	}

	/**
	 * Maps a screen y to a row index between 0 and 9, or -1; in list modes the header row is
	 * skipped, so with 18 px rows and no scroll, y = 40 gives 40 / 18 - 1 = row 1.
	 */
	private int rowAt( int y ) {
		int row = -1;

		if ( pieMode ) {
			// In pie mode the rows start at the top of the canvas with no header, so no row is
			// subtracted.
			row = (y - scrollY) / rowHeight;
			if ( row >= 0 && row < 10 ) {
				/* Valid row */
			} else {
				row = -1;
			}
		} else {
			row = (y - scrollY) / rowHeight - 1;
			if ( row >= 0 && row < 10 ) {
				/* Valid row */
			} else {
				row = -1;
			}
        }

		return row;
	}

	/**
	 * The touch point is stored for drawSelection, and in list modes the row under the finger is
	 * only highlighted until release.
	 */
	protected final void pointerPressed( int x, int y ) {
		touchActive = true;
		touchX = x;
		touchY = y;

		if ( touchPadMode ) {
			touchPad.press( x, y );
			repaint();
		} else {
			int row = rowAt( y );
			if ( row >= 0 && row <= 9 ) {
				selectedRow = row;
				repaint();
			}
		}
	}

	protected final void pointerReleased( int x, int y ) {
		touchActive = false;

		if ( touchPadMode ) {
			touchPad.release( x, y );
			// A pressed keypad key from 0 to 9 counts the matching row directly; other values
			// count nothing.
			int key = touchPad.getPressedKey();

			if ( key >= 0 && key <= 9 ) {
				recordCount( key );
			}

			repaint();
		} else {
			selectedRow = -1;
			int row = rowAt( y );

			if ( row >= 0 && row <= 9 ) {
				recordCount( row );
			}
			repaint();
		}
	}

	/**
	 * Draws the text in white one pixel down and to the right, then in black on top, which keeps
	 * it readable on coloured bars.
	 */
	private void drawText( Graphics g, String s, int x, int y, int anchor ) {
		g.setColor( whiteColor );
		g.drawString( s, x + 1, y + 1, anchor );
		g.setColor( 0 );
		g.drawString( s, x, y, anchor );
	}

	public final void paint( Graphics g ) {
		if ( vibrating ) {
			g.setColor( vibrateColor );
		} else {
			/* Fill normal background */
			g.setColor( backgroundColor );
		}
		g.fillRect( 0, 0, canvasWidth, canvasHeight );

		Font oldFont = g.getFont();
        g.setFont( font );
        if ( touchPadMode ) {
        	touchPad.drawKeypad( g, getWidth(), getHeight() );
        } else if ( pieMode ) {
        	/* Draw pie chart */
        	int sum = 0;
        	// The pie fills the area right of the labels and is centred in it, with a radius 7/8
        	// of the smaller half-extent.
        	int size = canvasWidth - valueX;
        	int pieX = canvasWidth / 2 + valueX / 2;
        	int pieY = canvasHeight / 2;
        	int r = ( size > canvasHeight ) ? pieY : size / 2;
        	r = r * 7 / 8;
        	int from = 0;
        	int to = 0;

	        /* Row separator lines */
	        // Eleven lines bound the ten rows.
	        for ( int i = 0; i < 11; i++ ) {
	        	int y = i * rowHeight + scrollY;

	        	g.setColor( whiteColor );
			    g.fillRect( 0, y, canvasWidth, 2 );
    		}

	        sum = model.getTotal();
	        if ( sum > 0 ) {
	        	g.setColor( pieBaseColor );
	        	g.fillArc( pieX - r - 2, pieY - r - 2, r + r + 4, r + r + 4, 0, 360 );

		        int countedSum = 0;
		        for ( int i = 0; i < 10; i++ ) {
		        	int count = model.getCount( i );
		        	if ( count > 0 ) {
		        	    countedSum += count;
			        	// Angles come from the running total, not from each slice alone, so
			        	// rounding does not build up; counts of 1, 1 and 1 end at 120, 240 and 360
			        	// degrees.
			        	to = countedSum * 360 / sum;
			        	int length = to - from;

			        	if ( length > 0 ) {
				        	g.setColor( model.getColor( i ));
			        		g.fillArc( pieX - r, pieY - r, r + r, r + r, from, length );
			        		from += length;
			        	}
		        	}
		        }
	        }
	        
		    for ( int i = 0; i < 10; i++ ) {
		    	int y = i * rowHeight + scrollY + 2;
		        if ( !model.isMarked( i )) {
		        	if ( model.getCount( i ) > 0 ) {
						if ( selectedRow == i ) {
						    g.setColor( 0x00000000 );
						} else {
						    g.setColor( model.getColor( i ));
						}
						g.fillRect( barX, y, valueX - 2 - barX, rowHeight - 2 );
					}

					drawText( g, rowLabels[ i ], labelX, y, Graphics.TOP | Graphics.LEFT );
	                drawText( g, model.getName( i ), valueX, y, Graphics.TOP | Graphics.LEFT );

	                if ( sum > 0 ) {
	                	/* Get count in promille */
	                	int proz = 1000 * model.getCount( i ) / sum;
	                	if ( percentBuffer == null ) {
	                		percentBuffer = new StringBuffer( 8 );
	                	} else {
	                		percentBuffer.delete( 0, percentBuffer.length());
	                	}

	                	/* Format as 0.0% */
	                	int pm = proz / 10;
	                	int pe = proz % 10;
        				percentBuffer.append( pm );
        				percentBuffer.append( '.' );
        				percentBuffer.append( pe );
        				percentBuffer.append( '%' );

	                    drawText( g, percentBuffer.toString(), percentX, y, Graphics.TOP | Graphics.RIGHT );
	                }
	            }
			}
		    drawSelection( g );
		    return;
        } else {
        	drawRows( g, 10 );
        }

        g.setFont( oldFont );
	}

	public final void commandAction( Command c, Displayable d ) {
		if ( c.getCommandType() == Command.BACK ) {
		    midlet.actionRequested( CountMidlet.ACTION_LEAVE_COUNTCANVAS );
		} else if ( c == resetCommand ) {
		    // The reset is only asked for here; the counts are cleared later, when OK or a dismiss
		    // comes back through this same listener.
		    Alert a = new Alert(
		            LocaleStrings.getString( "Title_Reset" ),
                    LocaleStrings.getString( "Ask_Reset" ),
                    null,
                    AlertType.WARNING );

		    a.setTimeout( Alert.FOREVER );
		    // New command objects are made for each alert, and the comparisons below match them by
		    // identity.
		    okCommand = new Command( LocaleStrings.getString( "Menu_OK" ), Command.OK, 1 );
		    a.addCommand( okCommand );
		    cancelCommand = new Command( LocaleStrings.getString( "Menu_Cancel" ), Command.CANCEL, 1 );
		    a.addCommand( cancelCommand );
		    a.setCommandListener( this );
		    midlet.showScreen( a );
		} else if ( c == okCommand ||
		        c == Alert.DISMISS_COMMAND ) {
		    model.resetCounts();
		    repaint();
            midlet.showScreen( this );
		} else if ( c == cancelCommand ) {
		    midlet.showScreen( this );
        } else if ( c == pieCommand || c == barCommand || c == voteCommand || c == gridCommand ) {
        	// Each branch removes the chosen command and puts back the previously active one, so
        	// the menu always offers exactly the modes not now shown.
        	if ( c == barCommand ) {
        		removeCommand( barCommand );
        		addCommand( modeCommand );
        		pieMode = false;
        		showBars = true;
        		touchPadMode = false;
        	} else if ( c == pieCommand ) {
        		removeCommand( pieCommand );
        		addCommand( modeCommand );
        		pieMode = true;
        		showBars = true;
        		touchPadMode = false;
        	} else if ( c == voteCommand ) {
        	    removeCommand( voteCommand );
        	    addCommand( modeCommand );
        	    pieMode = false;
        		showBars = false;
        		touchPadMode = false;
        	} else if ( c == gridCommand ) {
        		removeCommand( gridCommand );
        		addCommand( modeCommand );
        		pieMode = false;
        		showBars = true;
        		touchPadMode = true;
        	}
        	modeCommand = c;
        	repaint();
        } else if (c == null) {
		    midlet.actionRequested( 0 );
		}
	}
}
