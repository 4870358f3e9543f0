package beldarex.psfedit;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Icon that shows the bitmap of a glyph, one image pixel per glyph pixel: set pixels black,
 * clear ones white.
 */
public class GlyphIcon extends ImageIcon {

    /**
     * Creates an icon from the current bitmap of the given glyph.
     */
    public GlyphIcon(Glyph glyph) {
        BufferedImage image = new BufferedImage(glyph.getWidth(), glyph.getHeight(),
            BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < glyph.getHeight(); y++) {
            for (int x = 0; x < glyph.getWidth(); x++) {
                image.setRGB(x, y, glyph.isPixelSet(x, y) ?
                    Color.black.getRGB() : Color.white.getRGB());
            }
        }
        setImage(image);
    }
}
