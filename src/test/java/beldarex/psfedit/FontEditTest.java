/*
 * Drives the editor through its real Swing window as a user would, running every step on the event
 * thread. Each test gets a fresh FontEdit and a temporary folder. Font files come from
 * PSF1FontTest.fontBytes and pass through the editor's own file chooser. The tests then inspect
 * tabs, button icons, glyph dialogs and saved files. Every window is disposed afterwards so the
 * next test starts clean. The chooser must be answered by a timer that is started before the
 * dialog action runs, because that action blocks until the dialog closes.
 */
package beldarex.psfedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's jobs, run through its main window and file dialogs as a user would.
 */
public class FontEditTest {

    /**
     * Glyph height of every font these tests load; the glyphs are always 8 pixels wide.
     */
    static final int HEIGHT = 8;

    /**
     * Like Runnable but allowed to throw checked exceptions, so onEdt can hand them back to the
     * test thread.
     */
    interface Job {
        void run() throws Exception;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    FontEdit edit;

    @Before
    public void start() throws Exception {
        onEdt(() -> edit = new FontEdit());
    }

    @After
    public void close() throws Exception {
        // Disposes every window, including glyph editors and info dialogs that clicks opened, so
        // window() in a later test cannot find a stale one still showing.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /**
     * Runs the job with invokeAndWait and rethrows its checked exception on the test thread. The
     * one-element array carries the exception out of the lambda, whose captured locals must be
     * effectively final. Unchecked failures reach the caller wrapped by invokeAndWait as
     * InvocationTargetException.
     */
    static void onEdt(Job job) throws Exception {
        Exception failure[] = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            }
            catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs a dialog action of the editor and picks the file in the file chooser it shows. */
    static void choose(File file, Job action) throws Exception {
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // Stopping first makes the listener answer one dialog only.
                    timer.stop();
                    JFileChooser chooser = find(window, JFileChooser.class).get(0);
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            }
        });
        timer.start();
        onEdt(action);
        timer.stop();
    }

    /**
     * Searches depth first with the parent before its children, so get(0) is the outermost match.
     */
    static <T> List<T> find(Component component, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /** The texts of the labels and buttons in a window. */
    static List<String> texts(Window window) {
        List<String> texts = new ArrayList<String>();
        for (JLabel label : find(window, JLabel.class)) {
            texts.add(label.getText());
        }
        for (JButton button : find(window, JButton.class)) {
            texts.add(button.getText());
        }
        return texts;
    }

    static <T> T window(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return type.cast(window);
            }
        }
        // Fails the test with the type name rather than returning null.
        throw new AssertionError("no " + type.getSimpleName() + " is showing");
    }

    /**
     * Creates a new file on each call, so a test can load several fonts. The file is returned for
     * comparing bytes after a save.
     */
    File loadFont(int mode) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), PSF1FontTest.fontBytes(mode, HEIGHT));
        choose(file, edit::load);
        return file;
    }

    /** Is pixel (x, y) of glyph i set in the bytes of PSF1FontTest.fontBytes? */
    static boolean set(int i, int x, int y) {
        // Row y is the byte i + y, and bit x is counted from the top bit. For 'A' = 65 and y = 2,
        // the byte is 67 = 01000011, so x = 1 is set and x = 3 is clear. Only the low 8 bits are
        // tested, which matches the byte that ByteArrayOutputStream.write keeps.
        return ((i + y) & (0x80 >> x)) != 0;
    }

    static boolean black(BufferedImage image, int x, int y) {
        // Masks off alpha so that only the colour is compared with black.
        return (image.getRGB(x, y) & 0xFFFFFF) == 0;
    }

    int tabCount() {
        return edit.editPanel.tabPane.getTabCount();
    }

    /** The button of the given glyph on the first page, checked to be laid out in the window. */
    JButton pageButton(int index) {
        // Page 0 holds glyphs 0 to 127 in order, so a child's index is the glyph index.
        JButton button = (JButton) ((Container) edit.editPanel.tabPane.getComponentAt(0))
            .getComponent(index);
        assertTrue("the page is not laid out", button.isShowing() && button.getWidth() > 0);
        return button;
    }

    /** The image a page button shows: the glyph's own size, one pixel each. */
    BufferedImage icon(int index) {
        JButton button = pageButton(index);
        Icon icon = button.getIcon();
        assertEquals(8, icon.getIconWidth());
        assertEquals(HEIGHT, icon.getIconHeight());
        // The icon was checked to be 8 by HEIGHT, so painting it at 0,0 maps each glyph pixel to
        // one image pixel.
        BufferedImage image = new BufferedImage(8, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        icon.paintIcon(button, g, 0, 0);
        g.dispose();
        return image;
    }

    @Test
    public void startShowsTwoPagesAndExtendsOnlyALoaded256GlyphFont() throws Exception {
        assertTrue(edit.frame.isShowing());
        assertEquals(2, tabCount());
        assertEquals("Chars 128-255", edit.editPanel.tabPane.getTitleAt(1));
        List<String> texts = texts(edit.frame);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("psfedit 0.2 (2003-10-22)",
            "Load font", "Save font", "Extend to 512 chars", "Load page from PNG",
            "Save page as PNG")));
        assertEquals("Edit mode", find(edit.frame, JComboBox.class).get(0).getSelectedItem());
        // Disabled before any load, disabled for a 512-glyph font (mode bit 0x01), and enabled
        // once a 256-glyph font is loaded.
        assertFalse(edit.extend512.isEnabled());
        loadFont(0x01);
        assertFalse(edit.extend512.isEnabled());
        loadFont(0x00);
        assertTrue(edit.extend512.isEnabled());
    }

    @Test
    public void loadShowsTheFontsGlyphs() throws Exception {
        loadFont(0x02);
        assertEquals(2, tabCount());
        BufferedImage image = icon('A');
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < 8; x++) {
                assertEquals(set('A', x, y), black(image, x, y));
            }
        }
        PSF1Font shown = edit.font;
        File broken = folder.newFile();
        // The first 100 bytes end inside the glyph data, so the load fails and the previously
        // shown font object must stay in place.
        Files.write(broken.toPath(), Arrays.copyOf(PSF1FontTest.fontBytes(0x00, HEIGHT), 100));
        choose(broken, edit::load);
        assertSame(shown, edit.font);
    }

    @Test
    public void saveWritesTheLoadedFontBackUnchanged() throws Exception {
        // 0x06 has a Unicode table and 256 glyphs, and 0x01 has 512 glyphs without a table. The
        // tab count is glyphs / 128, so 2 or 4.
        for (int mode : new int[] { 0x06, 0x01 }) {
            File loaded = loadFont(mode);
            assertEquals((mode & 1) != 0 ? 4 : 2, tabCount());
            File saved = folder.newFile();
            choose(saved, edit::save);
            assertArrayEquals(Files.readAllBytes(loaded.toPath()),
                Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void extendAddsBlankGlyphsWithPrivateUseCodes() throws Exception {
        loadFont(0x02);
        onEdt(edit::extend);
        assertEquals(4, tabCount());
        assertEquals("Chars 384-511", edit.editPanel.tabPane.getTitleAt(3));
        assertFalse(edit.extend512.isEnabled());
        pageButton(0); // the new pages are laid out
        File saved = folder.newFile();
        choose(saved, edit::save);
        PSF1Font font = new PSF1Font();
        font.load(new FileInputStream(saved));
        assertTrue(font.has512());
        for (int i = 256; i < 512; i++) {
            Glyph glyph = font.getGlyphAt(i);
            // New glyphs take private-use codes from U+E000. For example, glyph 300 gets U+E02C,
            // because 300 - 256 = 44 = 0x2C.
            assertArrayEquals(new char[] { (char) (0xE000 + i - 256) }, glyph.getUnicodeChars());
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < 8; x++) {
                    assertFalse(glyph.isPixelSet(x, y));
                }
            }
        }
        // Glyph 255 must still hold its old row. Row 1 is byte 256, whose low 8 bits are zero, so
        // pixel (0, 1) stays clear.
        assertEquals(set(255, 0, 1), font.getGlyphAt(255).isPixelSet(0, 1));
    }

    @Test
    public void editModeTogglesAPixelOfTheFontsGlyph() throws Exception {
        loadFont(0x00);
        onEdt(pageButton('A')::doClick);
        GlyphEditor editor = window(GlyphEditor.class);
        Glyph glyph = edit.font.getGlyphAt('A');
        assertSame(glyph, editor.glyph);
        JButton pixel = editor.buttons[3][2];
        assertEquals("3:2", pixel.getActionCommand());
        onEdt(pixel::doClick);
        assertEquals(!set('A', 3, 2), glyph.isPixelSet(3, 2));
        assertEquals(set('A', 4, 2), glyph.isPixelSet(4, 2));
        assertEquals(!set('A', 3, 2), black(icon('A'), 3, 2));
        assertEquals(glyph.isPixelSet(3, 2) ? Color.black : Color.white, pixel.getBackground());
    }

    @Test
    public void queryModeShowsTheUnicodeCodes() throws Exception {
        loadFont(0x06);
        JComboBox mode = find(edit.frame, JComboBox.class).get(0);
        onEdt(() -> mode.setSelectedItem("Query mode"));
        onEdt(pageButton('A')::doClick);
        List<String> texts = texts(window(GlyphInfo.class));
        // Glyph 'A' carries the codes U+0041 and U+00C4 in the table, and some other label shows
        // an empty bracket list.
        assertTrue(texts.toString(), texts.contains("[ U+0041  U+00C4 ]"));
        assertTrue(texts.toString(), texts.contains("[]"));
    }

    @Test
    public void saveImageDrawsTheActivePage() throws Exception {
        loadFont(0x00);
        onEdt(() -> edit.editPanel.tabPane.setSelectedIndex(1));
        File png = folder.newFile("page.png");
        choose(png, edit::saveImage);
        BufferedImage image = ImageIO.read(png);
        assertEquals(16 * 8, image.getWidth());
        assertEquals(8 * HEIGHT, image.getHeight());
        for (int py = 0; py < image.getHeight(); py++) {
            for (int px = 0; px < image.getWidth(); px++) {
                // The page image is 16 glyphs across and 8 down, starting at glyph 128. For
                // example, px = 20, py = 9 is column 2, row 1, so glyph 128 + 2 + 16 = 146, pixel
                // (4, 1).
                int glyph = 128 + px / 8 + 16 * (py / HEIGHT);
                assertEquals("pixel " + px + "," + py,
                    set(glyph, px % 8, py % HEIGHT), black(image, px, py));
            }
        }
    }

    @Test
    public void loadImageSetsExactlyItsBlackPixels() throws Exception {
        loadFont(0x00);
        BufferedImage image = new BufferedImage(16 * 8, 8 * HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int py = 0; py < image.getHeight(); py++) {
            for (int px = 0; px < image.getWidth(); px++) {
                image.setRGB(px, py, 0xFFFFFF);
            }
        }
        image.setRGB(0, 0, 0);
        image.setRGB(3 * 8 + 2, HEIGHT + 5, 0);
        File png = folder.newFile("page.png");
        ImageIO.write(image, "png", png);
        choose(png, edit::loadImage);
        // Every pixel of all 128 glyphs is checked, so white image pixels must also clear the bits
        // the loaded font had set.
        for (int i = 0; i < 128; i++) {
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < 8; x++) {
                    boolean black = (i == 0 && x == 0 && y == 0) || (i == 19 && x == 2 && y == 5);
                    assertEquals("glyph " + i, black, edit.font.getGlyphAt(i).isPixelSet(x, y));
                }
            }
        }
        // The page button's icon must be rebuilt from the changed glyph.
        assertTrue(black(icon(19), 2, 5));
    }
}
