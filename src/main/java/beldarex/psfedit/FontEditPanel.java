package beldarex.psfedit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabbed view of a font with 128 glyph buttons per tab. A click opens an editor or an info frame,
 * depending on editMode.
 */
public class FontEditPanel extends JPanel implements ActionListener {

    // the pages of this font
    JTabbedPane tabPane;
    
    // this font
    PSF1Font font;
    
    // if true, glyph edit frames will show when clicked, otherwise
    // an info frame about the glyph will show
    boolean editMode = true;
    
    
    /** Creates a new font edit panel. */
    public FontEditPanel(PSF1Font font) {
        setFont(font);
    }
    
    
    /** Sets edit mode: true --> clicking items shows an edit frame;
     * false --> clicking items shows info about the item. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    
    
    /**
     * Sets the font to show in this panel.
     */
    public void setFont(PSF1Font font) {
        
        // This overloads Component.setFont(Font) with a PSF1Font parameter rather than overriding
        // it.
        this.font = font;
        // Clearing first lets a repeated call replace the old tabs.
        removeAll();
        setLayout(new BorderLayout());
		tabPane = new JTabbedPane();
		// The tab index equals the page number, which FontEdit multiplies by 128.
		tabPane.addTab("Chars 0-127",     makePanel(0));
		tabPane.addTab("Chars 128-255",   makePanel(1));
		if (font.has512()) {
    		tabPane.addTab("Chars 256-383",   makePanel(2));
		    tabPane.addTab("Chars 384-511",   makePanel(3));
		}
		add(tabPane, BorderLayout.CENTER);
		repaint();
    }
    

    /**
     * Returns the index of the active page.
     */
    public int getActivePage() {
        return tabPane.getSelectedIndex();
    }
    

    /**
     * Creates a panel that shows 128 glyphs.
     */
    protected JPanel makePanel(int page) {
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(8, 16));
		// offset is post-incremented, so the glyph index is offset - 1 by the time the command is
		// set.
		int offset = page * 128;
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 16; x++) {
				Glyph glyph = font.getGlyphAt(offset++);
				// A font with no loaded glyphs gets inert "?" buttons with no listener.
				if (glyph == null) {
				    panel.add(new JButton("?"));
				} else {
					JButton button = new JButton(new GlyphIcon(glyph));
					button.setBackground(Color.white);
					button.setActionCommand("" + (offset - 1));
					panel.add(button);
					button.addActionListener(this);
				}
			}
		}			
		return panel;
    }


    /**
     * Performs the actions associated with a glyph of the font.
     * ActionCommand is the index number (0..511).
     */
    public void actionPerformed(ActionEvent e) {
        
        int index = -1;
        String command = e.getActionCommand();
        try {
    		index = Integer.parseInt(command);
		}
		catch (NumberFormatException nfe) {
			System.err.println("?!?! ActionCommand is not a number: "
				+ command);
    	}
    	
    	if (editMode) {
        	GlyphEditor editor = new GlyphEditor(font.getGlyphAt(index));
        	// The clicked button is passed on so the editor can refresh its icon after each
        	// change.
        	editor.setListener(e.getSource());
        	editor.show();
    	} else {
            GlyphInfo info = new GlyphInfo(font.getGlyphAt(index));
            info.show();
    	}
    }
}
