package beldarex.psfedit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** Frame that shows and lets you edit a glyph. */
public class GlyphEditor extends JFrame implements ActionListener {

    // the glyph to edit
    Glyph glyph;

    // the panel that holds the bit button grid
    JPanel pixelPanel;

    // the width x height buttons that make up the glyph. First index x,
    // second y. Their color is set either to black or white, according
    // to whether or not the bit is set.
    JButton buttons[][];
    
    // The object that gets its icon updated when the glyph changes
    Object listener;

    
    /**
     * Creates a new glyph edit frame.
     */
    public GlyphEditor(Glyph glyph) {
    
        super("Glyph edit");
        this.glyph = glyph;
        JPanel contentPanel = new JPanel(new BorderLayout());
        setContentPane(contentPanel);
        
        // The buttons must exist before updatePanelPixels colors them.
        pixelPanel = makeButtons();
        updatePanelPixels();
        contentPanel.add(pixelPanel, BorderLayout.CENTER);
        // Each glyph pixel gets 30 screen pixels, so an 8 x 16 glyph opens at 240 x 480.
        setSize(glyph.getWidth() * 30, glyph.getHeight() * 30);
    }
    
    
    /**
     * Create the width x height array of buttons and attach the listener.
     */
    protected JPanel makeButtons() {

        int width = glyph.getWidth();
        int height = glyph.getHeight();
        // GridLayout fills left to right, then top to bottom. This matches the y-outer, x-inner
        // loop below, even though buttons are indexed [x][y].
        JPanel panel = new JPanel(new GridLayout(height, width));
        buttons = new JButton[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                buttons[x][y] = new JButton();
                // The command has the form "x:y", for example "3:10", and is parsed back in
                // actionPerformed.
                buttons[x][y].setActionCommand("" + x + ":" + y);
                buttons[x][y].addActionListener(this);
                buttons[x][y].setSize(16, 16);
                panel.add(buttons[x][y]);
            }
        }
        return panel;
    }
    
    
    /**
     * (Re-)activate the colors of the pixels according to our glyph.
     */
    protected void updatePanelPixels() {
        int width = glyph.getWidth();
        int height = glyph.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                buttons[x][y].setBackground(glyph.isPixelSet(x, y) ?
                    Color.black : Color.white);
            }
        }
    }
    
    
    /**
     * Handles events, that is: A button got pressed and we have to
     * toggle the state of the corresponding pixel.
     */
    public void actionPerformed(ActionEvent e) {
    
        String command = e.getActionCommand();
        int i = command.indexOf(':');
        String xStr = command.substring(0, i);
        String yStr = command.substring(i + 1);
        try {
            int x = Integer.parseInt(xStr);
            int y = Integer.parseInt(yStr);
            // This changes the Glyph object held by the font itself, so the edit is kept without
            // copying it back. The grid and the font panel's button icon are then redrawn.
            glyph.togglePixel(x, y);
            updatePanelPixels();
            notifyListeners();
        }
        catch (NumberFormatException nfe) {
            System.err.println("?!?! ActionCommand: " + command);
        }
    }

    
    /**
     * Set the object to notify. We call setIcon on it when
     * the user changed the glyph.
     */
    public void setListener(Object obj) {
        listener = obj;
    }
    
    
    /**
     * Notify the listener of this editor.
     */
    public void notifyListeners() {
        if (listener == null) {
            return;
        }
        // Only a JButton has an icon to replace. Any other listener object is ignored.
        if (!(listener instanceof JButton)) {
            return;
        }
        JButton button = (JButton) listener;
        button.setIcon(new GlyphIcon(glyph));
    }
}
