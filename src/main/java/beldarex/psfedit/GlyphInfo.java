package beldarex.psfedit;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Read-only frame showing a glyph's bitmap and its two Unicode lists. Each row of the 3 x 2 grid
 * is a label followed by its value.
 */
public class GlyphInfo extends JFrame {

    // the glyph to show
    Glyph glyph;

    // the panel that holds the bit button grid
    JPanel pixelPanel;

    // the width x height buttons that make up the glyph. First index x,
    // second y. Their color is set either to black or white, according
    // to whether or not the bit is set.
    JButton buttons[][];

    
    public GlyphInfo(Glyph glyph) {
        super("Glyph info");
        this.glyph = glyph;

        char unicodeChars[] = glyph.getUnicodeChars();
        char unicodeCharsCombined[] = glyph.getUnicodeCharsCombined();
        JPanel panel = new JPanel(new GridLayout(3, 2, 10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(panel);
        panel.add(new JLabel("BITMAP"));
        panel.add(new JLabel(new GlyphIcon(glyph)));

        panel.add(new JLabel("UNICODE REPRESENTATIONS OF THIS CHARACTER"));
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        // Each code is wrapped in spaces, for example "[ U+0041 ]". An empty list shows "[]".
        for (int i = 0; i < unicodeChars.length; i++) {
            buf.append(' ');
            buf.append(formatChar(unicodeChars[i]));
            buf.append(' ');
        }
        buf.append(']');
        panel.add(new JLabel(buf.toString()));
        
        panel.add(new JLabel("COMBINED REPRESENTATION"));
        buf = new StringBuffer();
        buf.append('[');
        for (int i = 0; i < unicodeCharsCombined.length; i++) {
            buf.append(' ');
            buf.append(formatChar(unicodeCharsCombined[i]));
            buf.append(' ');
        }
        buf.append(']');
        panel.add(new JLabel(buf.toString()));

        // Sizes the frame to fit the labels and the icon.
        pack();
    }
    
    
    /**
     * Pads the hex value to four digits, so 'A' (0x41) gives "U+0041". A char never exceeds
     * 0xFFFF, so more than four digits never occur.
     */
    String formatChar(char ch) {
        String hex = Integer.toString(ch, 16).toUpperCase();
        if (hex.length() == 1) {
            return "U+000" + hex;
        } else if (hex.length() == 2) {
            return "U+00" + hex;
        } else if (hex.length() == 3) {
            return "U+0" + hex;
        }
        return "U+" + hex;
        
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
}
