/*
 * Draws a vertical list of labelled rows, each with an optional icon, and reports the chosen row
 * by passing the matching entry of the values array to the midlet. setLabels has to be called
 * before the first paint, and setValues has to supply at least as many values as there are labels.
 * Keys move the selection and scroll it into view; a pointer press selects a row and a release on
 * that same row activates it. Layout sizes come from the font chosen in updateLayout, which runs
 * at construction and on every size change.
 */
package de.alnemex.counter;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends Canvas implements CommandListener {
    /**
     * Zero or negative offset added to each row's y; scroll sets it so that the selected row stays
     * inside the canvas.
     */
    private int scrollOffset;
    private String[] labels;
    private int[] values;
    private Image[] images;
    private int leftX, imageX, textOffsetY, imageOffsetY, imageHeight, topMargin, rowSpacing;
    private int itemHeight, highlightInset, fontHeight, borderWidth;
    private int selectedItem;
    private int backgroundColor;
    private int spare;
    private int highlightTextColor, normalColor, highlightColor, highlightLineColor, highlightBorderColor;
	private boolean pressed;

	private Command selectCommand;
	
	private Font font;

    private CountMidlet midlet;

    private int baseline;

	/**
	 * Height recorded at the last paint; scroll uses it, so the value before the first paint is
	 * the constructor's 128.
	 */
	private int canvasHeight;

    public MenuScreen( CountMidlet midlet, boolean mainMenu ) {
        super();
        this.scrollOffset = 0;
        this.leftX = 10;
        this.imageX = 10;

        this.textOffsetY = 1;
        this.imageOffsetY = 1;
        this.imageHeight = 0;
        this.topMargin = 10;

        this.rowSpacing = 20;
        this.borderWidth = 1;
        this.selectedItem = 0;
        this.backgroundColor = 0x00FFFFFF;
        this.spare = 0;

        this.highlightTextColor = 0x00FFFFFF;
        this.normalColor = 0x00DDDDDD;
        this.highlightColor = 0x00005ECF;
        this.highlightLineColor = 0x005BA6FF;
        this.highlightBorderColor = 0x00000044;
		this.pressed = false;

		this.midlet = midlet;

        baseline = 8;
        canvasHeight = 128;

        setTitle( "Vote Tally" );
        updateLayout();
        setCommandListener( this );
        selectCommand = new Command( LocaleStrings.getString( "Menu_Select" ), Command.ITEM, 1 );
        addCommand( selectCommand );
        if ( mainMenu ) {
            addCommand( new Command( LocaleStrings.getString( "Menu_Exit" ), Command.EXIT, 1 ));
        } else {
            addCommand( new Command( LocaleStrings.getString( "Menu_Back" ), Command.BACK, 1 ));
        }
    }

	protected final void sizeChanged( int w, int h ) {
		updateLayout();
	}

    public final void setValues( int[] values ) {
        this.values = values;
    }

    public final void setLabels( String[] labels ) {
        this.labels = labels;
    }

    /**
     * A file that fails to load leaves a null entry, and paint skips it; imageHeight ends as the
     * height of the last image that loaded.
     */
    public final void loadImages( String[] fileNames ) {
        images = new Image[ fileNames.length ];
        for ( int i = 0; i < fileNames.length; i++ ) {
            try {
                images[ i ] = Image.createImage( fileNames[ i ] );
                imageHeight = images[ i ].getHeight();
            } catch (IOException e) {
                images[ i ] = null;
				e.printStackTrace();
            }
        }
        // Icons shorter than the text baseline are moved down so that their bottom lines up with
        // it; updateLayout later resets this offset.
        if ( imageHeight < baseline ) {
            imageOffsetY = textOffsetY + baseline - imageHeight;
        }
    }

    public final void loadSplitImage( String fileName, int size ) {
        try {
        	Image image = Image.createImage( fileName );
    		int width = image.getWidth();
    		int height = image.getHeight();
    		// Cuts the image into four equal horizontal strips; with a height of 66, each strip is
    		// 16 px and the last 2 rows are not used.
    		int h4 = height / 4;
            images = new Image[ 4 ];
            for ( int i = 0; i < 4; i++ ) {
            	 images[ i ] = Image.createImage( image, 0, i * h4, width, h4, Sprite.TRANS_NONE );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateLayout() {
        font = Font.getDefaultFont();
        if ( font.getHeight() * 20 < getHeight() ) {
            font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
        }
        fontHeight = font.getHeight();
        baseline = font.getBaselinePosition();
        // Example with a 20 px font: rows 26 px high, highlight inset 5, text offset 4, and row
        // spacing 36 on touch devices or 30 without.
        itemHeight = 13 * fontHeight / 10;
        highlightInset = itemHeight / 5;
        textOffsetY = (2 * fontHeight ) / 10;
        imageOffsetY = textOffsetY;
        if ( hasPointerEvents() ) {
        	rowSpacing = 18 * fontHeight / 10;
        } else {
        	rowSpacing = 15 * fontHeight / 10;
        }
        leftX = fontHeight / 2;
        imageX = leftX;
        topMargin = fontHeight / 2;
    }

    // Draw items in the menu
    protected final void paint(Graphics g) {
        canvasHeight = getHeight();
        g.setColor( backgroundColor );
        g.fillRect( 0, 0, getWidth(), canvasHeight );

        Font oldFont = g.getFont();
        g.setFont( font );
        int itemsNumber = labels.length;
        for ( int item = 0; item < itemsNumber; item++ ) {
            int textIndentX = 0;
            int contentXPos = leftX;
            int contentYPos = topMargin + item * rowSpacing + scrollOffset;
            int contentWidth = getWidth() - 2 * leftX;

	        if ( selectedItem == item ) {
	            /* Draw a border around the selected item */
		        g.setColor( highlightBorderColor );
                // The dark rectangle is shifted by borderWidth before the highlight is drawn over
                // it, which leaves a shadow along the right and bottom edges.
                g.fillRect(
                        contentXPos + borderWidth,
                        contentYPos + borderWidth,
                        contentWidth,
                        itemHeight );

		        /* Enlarge border when it is supposed to be pressed */
		        if ( pressed ) {
			        // When pressed, a dark frame one borderWidth larger on every side is also
			        // drawn, so the row looks pushed in.
			        g.fillRect(
			                contentXPos - borderWidth,
			                contentYPos - borderWidth,
			                contentWidth + 2 * borderWidth,
			                itemHeight + 2 * borderWidth );
		        }

		        /* Draw background with a highlight line */
		        g.setColor( highlightColor );
                g.fillRect( contentXPos, contentYPos, contentWidth, itemHeight );
		        g.setColor( highlightLineColor );
                g.fillRect( contentXPos,
                        contentYPos + highlightInset,
                        contentWidth,
                        highlightInset );
		        g.setColor( highlightTextColor );
	        } else {
		        g.setColor(  normalColor );
                g.fillRect( contentXPos, contentYPos, contentWidth, itemHeight );
		        g.setColor( 0 );
	        }

            if ( images != null && item < images.length && images[ item ] != null ) {
                g.drawImage( images[ item ], contentXPos + imageX, contentYPos + imageOffsetY, Graphics.TOP | Graphics.LEFT );
                // The label starts after the icon plus one more imageX gap.
                textIndentX = images[ item ].getWidth() + imageX;
	        }
	        
	        g.drawString( labels[ item ], contentXPos + imageX + textIndentX, contentYPos + textOffsetY, Graphics.TOP | Graphics.LEFT );
		}

        // restore old font
        g.setFont( oldFont );
    }
    
    protected final void keyPressed( int keyCode ) {
        int gameAction = getGameAction( keyCode );
        
        // FIRE only shows the pressed look here; activation waits for keyReleased.
        if ( gameAction == Canvas.FIRE ) {
        	pressed = true;
			repaint();
		}
    }

    protected final void keyReleased( int keyCode ) {
		/* Modify selection */
		switch ( getGameAction( keyCode )) {
		case Canvas.FIRE:
			pressed = false;
			activateSelected();
			break;
		case Canvas.UP:
			scroll( -1 );
			repaint();
			break;
		case Canvas.DOWN:
			scroll( 1 );
			repaint();
			break;
		}
    }

    protected final void keyRepeated( int keyCode ) {
		/* ignore */
    }

    protected final void pointerDragged( int x, int y ) {
    	/* menu scrolling by dragging is not supported */
    }

    private int rowAt( int x, int y ) {
    	/* Determine row; may be invalid outside scrolling area */
    	int row = -1;

    	if ( x < leftX ) {
    		return -1;
    	}

    	// With topMargin 10, rowSpacing 30 and no scroll, y = 75 gives 65 / 30 = row 2; rows past
    	// the last label return -1.
    	row = ( y - scrollOffset - topMargin) / rowSpacing;
    	if ( row >= labels.length ) {
    		return -1;
    	}
    	return row;
    }

    protected final void pointerPressed( int x, int y ) {
    	int row = rowAt( x, y );
    	if ( row != -1 ) {
    		selectedItem = row;
    		repaint();
    	}
    }

    protected final void pointerReleased( int x, int y ) {
    	int row = rowAt( x, y );

    	if ( row >= 0 ) {
    		// Since pointerPressed already selects the row, a press and release on one row
    		// activates it, while a release on another row only moves the selection.
    		if ( row == selectedItem ) {
    			activateSelected();
    		} else {
    			/* New selection */
	    		selectedItem = row;
	    		repaint();
    		}
    	}
    }

    // Handle buttons clicking
    public final void commandAction(Command cmd, Displayable displayable) {
        // The checks are independent, so a command is compared against all three cases.
        if ( cmd.getCommandType() == Command.EXIT ) midlet.quit();
        if ( cmd.getCommandType() == Command.BACK ) midlet.showMainMenu();
        if ( cmd == selectCommand ) activateSelected();
    }
    
    private void scroll( int change ) {
    	// The selection is clamped to the first and last label, so repeated UP or DOWN at an end
    	// leaves it unchanged.
    	selectedItem += change;
        if (selectedItem < 0) {
            selectedItem = 0;
        } else if (labels.length <= selectedItem ) {
            selectedItem = labels.length - 1;
        }

        /* Scroll so that selected item is visible. */
        int top = topMargin + selectedItem * rowSpacing;
        int height = itemHeight + 2 * borderWidth;
        int bottom = top + height;

        // Example with canvasHeight 128, topMargin 10, spacing 30 and 26 px rows: item 4 runs from
        // 130 to 158, so scrollOffset becomes -30; going back to item 0 resets it to 0.
        if ( canvasHeight - scrollOffset < bottom ) {
        	scrollOffset = canvasHeight - bottom;
        } else if ( top < -scrollOffset ) {
        	scrollOffset = -( top - topMargin );
        }
    }

    private void activateSelected() {
        if ( selectedItem >= 0 ) {
            // Passes the action code stored at the selected index rather than the index itself.
            midlet.actionRequested( values[ selectedItem ] );
        }
    }
}
