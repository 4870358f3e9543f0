package beldarex.psfedit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * Main window of the font editor.
 */
public class FontEdit implements ActionListener {

    /**
     * Shown centered at the top of the main window.
     */
    static final String VERSION_STRING = "psfedit 0.2 (2003-10-22)";

    /// the font data of the current file
    PSF1Font font = new PSF1Font();
    
    JFrame frame = new JFrame("psfedit");

    FontEditPanel editPanel;
    
    JButton extend512;
    

    /**
     * Starts editing.
     */
    public static void main(String args[]) {

		// Any command line argument keeps the default look and feel instead of the system one.
		if (args.length == 0) {
		
	    	//
	    	// The interface uses the system look and feel unless
	    	// arguments were given.
	    	//
	    	try {
				UIManager.setLookAndFeel(
			    	UIManager.getSystemLookAndFeelClassName());
	    	}
	    	catch (Exception e) {
				// keep the default look and feel
	    	}
		}

		// Errors while building the window are only printed to standard error.
		try {
    	    new FontEdit();
    	}
		catch (Exception e) {
	    	e.printStackTrace();
		}
    }


    /**
     * Creates and shows the main window.
     */
    public FontEdit() throws IOException {
    
		// Closing the main window ends the whole process, including any open glyph editor frames.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The content pane is built before the frame is sized and shown.
		updateUI();
		frame.setSize(480, 370);
		frame.show();
    }

    
    /**
     * Update the user interface. Call this when the font that is
     * currently edited changes radically.
     */
    protected void updateUI() {
	    
	    //
	    // create button to load a font
	    //
	    editPanel = new FontEditPanel(font);
		JButton loadButton = new JButton("Load font");
		// Each action command must match a string tested in actionPerformed.
		loadButton.setActionCommand("load");
		loadButton.addActionListener(this);
		
	    //
		// save button
	    //
		JButton saveButton = new JButton("Save font");
		saveButton.setActionCommand("save");
		saveButton.addActionListener(this);
		
	    //
		// button to load a page from a png file
	    //
		JButton loadImageButton = new JButton("Load page from PNG");
		loadImageButton.setActionCommand("imgload");
		loadImageButton.addActionListener(this);
		
	    //
		// button to save a page as a png file
	    //
		JButton saveImageButton = new JButton("Save page as PNG");
		saveImageButton.setActionCommand("imgsave");
		saveImageButton.addActionListener(this);
		
		//
		// create button to extend font to 512
		//
		extend512 = new JButton("Extend to 512 chars");
		extend512.setActionCommand("extend512");
		extend512.addActionListener(this);
		// Only a loaded 256 glyph font can be extended. The button is rebuilt on each call, so
		// extend() calls updateUI to disable it.
		extend512.setEnabled((font.getGlyphAt(0) != null) && (!font.has512()));
        
		//
        // combo box to switch between querying and editing
        //
        String actions[] = { "Edit mode", "Query mode" };
        final JComboBox mode = new JComboBox(actions);
        // The listener reads the editPanel field when the event fires, so it reaches the panel
        // from the latest updateUI. Index 0 is edit mode.
        mode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    editPanel.setEditMode(mode.getSelectedIndex() == 0);
                }
            });

		//
		// combine the actual editing controls in a panel
		//
        JPanel headPanel = new JPanel(new GridLayout(2, 3, 5, 5));
        headPanel.add(mode);
		headPanel.add(loadButton);
		headPanel.add(saveButton);
		headPanel.add(extend512);
		headPanel.add(loadImageButton);
		headPanel.add(saveImageButton);
		
		//
		// create main panel
		//
		JLabel version = new JLabel(VERSION_STRING, SwingConstants.CENTER);
		version.setBorder(BorderFactory.createBevelBorder(
			BevelBorder.LOWERED));
		JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(
			10, 10, 10, 10));
		mainPanel.add(editPanel, BorderLayout.CENTER);
		mainPanel.add(headPanel, BorderLayout.SOUTH);
		mainPanel.add(version, BorderLayout.NORTH);
		// Replacing the content pane drops the old panel. Each call therefore resets the mode box
		// to edit mode and the tabs to the first page.
		frame.setContentPane(mainPanel);
		frame.validate();
    }
    

    /**
     * Handles the button actions.
     */
    public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();
		if ("load".equals(command)) {
    	    load();
		}
		else if ("save".equals(command)) {
    	    save();
		}
		else if ("extend512".equals(command)) {
    	    extend();
		}
		else if ("imgsave".equals(command)) {
		    saveImage();
		}
		else if ("imgload".equals(command)) {
		    loadImage();
		}
		else {
			// Unknown commands are only logged.
			System.err.println("?!?! " + e);
		}
    }


    /**
     * Opens a load dialog and loads a font.
     */
    protected void load() {
		JFileChooser fileBrowser = new JFileChooser(".");
		if (fileBrowser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File selectedFile = fileBrowser.getSelectedFile();
		PSF1Font loadedFont = new PSF1Font();
		try {
    	    loadedFont.load(new FileInputStream(selectedFile));
    	    // Only a font that loaded whole replaces the shown one.
    	    font = loadedFont;
    	    editPanel = new FontEditPanel(font);
    	    // updateUI builds its own panel from the new font, so the tab count follows the loaded
    	    // file's has512 flag.
    	    updateUI();
		}
		catch (Exception e) {
		    e.printStackTrace();			
		}
    }
    

    /**
     * Opens a save dialog and stores the font.
     */
    protected void save() {
		JFileChooser fileBrowser = new JFileChooser(".");
		if (fileBrowser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File selectedFile = fileBrowser.getSelectedFile();
		try {
    	    font.store(new FileOutputStream(selectedFile));
		}
		catch (Exception e) {
		    e.printStackTrace();			
		}
    }
    

    /**
     * Extends the font to 512 glyphs.
     */
    protected void extend() {
        if (font.has512()) {
            return;
        }
        // Glyphs 256..511 get the codes U+E000..U+E0FF, one each.
        font.extendTo512('\uE000');
        // Rebuilding adds the two new tabs and disables the extend button.
        updateUI();
    }
    

    /**
     * Saves the current page as an image.
     */
    protected void saveImage() {

		JFileChooser fileBrowser = new JFileChooser(".");
		if (fileBrowser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File selectedFile = fileBrowser.getSelectedFile();
		try {

		    int cw = font.getWidth();
		    int ch = font.getHeight();
		    // A page is 16 columns by 8 rows of glyph cells, so 16 pixel high glyphs give a 128 x
		    // 128 image. TYPE_BYTE_BINARY stores one bit per pixel, black or white.
		    BufferedImage image = new BufferedImage(cw * 16, ch * 8,
			    BufferedImage.TYPE_BYTE_BINARY);
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, cw, ch);
			g.setColor(Color.black);
		    // Tab index times 128 gives the first glyph of the page. For example, page 1 starts at
		    // glyph 128.
		    int offset = editPanel.getActivePage() * 128;
		    for (int y = 0; y < 8; y++) {
			    for (int x = 0; x < 16; x++) {
				    // The cell at row y, column x is glyph offset + x + y * 16. For example, page
				    // 1, row 2, column 3 is glyph 163.
				    g.drawImage(new GlyphIcon(font.getGlyphAt(
					    offset + x + y * 16)).getImage(),
						x * cw,	y * ch, Color.white, null);
				}
			}
		    ImageIO.write(image, "png", selectedFile);
		}
		catch (Exception e) {
		    e.printStackTrace();			
		}
    }
    

    /**
     * Opens a load dialog and loads the current page from a png file.
     * The dimensions must match exactly. There is no sanity checking.
     */
    protected void loadImage() {
    
		JFileChooser fileBrowser = new JFileChooser(".");
		if (fileBrowser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File selectedFile = fileBrowser.getSelectedFile();
		try {
		
		    BufferedImage image = ImageIO.read(selectedFile);
		    int cw = font.getWidth();
		    int ch = font.getHeight();
			BufferedImage pageImage = new BufferedImage(cw * 16, ch * 8,
			    BufferedImage.TYPE_BYTE_BINARY);
			Graphics g = pageImage.getGraphics();
			g.setColor(Color.white);
			// After the white fill, any area the read image does not cover counts as blank pixels.
			// Parts of the image beyond the page size are cut off.
			g.fillRect(0, 0, cw * 16, ch * 8);
			g.setColor(Color.black);
			// Drawing onto the binary page reduces all colors to black and white.
			g.drawImage(image, 0, 0, Color.white, null);
		    int offset = editPanel.getActivePage() * 128;
		    for (int y = 0; y < 8; y++) {
			    for (int x = 0; x < 16; x++) {
				    Glyph glyph = font.getGlyphAt(offset + x + y * 16);
				    // Each glyph is cleared first, so toggling below sets exactly the black
				    // pixels.
				    glyph.makeBlank();
				    Raster raster = pageImage.getSubimage(x * cw, y * ch,
					    cw, ch).getData();
		            int pixel[] = new int[1];
		            for (int yy = 0; yy < ch; yy++) {
    	                for (int xx = 0; xx < cw; xx++) {
    	                    pixel = raster.getPixel(xx, yy, pixel);
    	                    // In the default TYPE_BYTE_BINARY palette, sample 0 is black.
    	                    if (pixel[0] == 0) {
    	                        glyph.togglePixel(xx, yy);
    	                    }
    	                }
    	            }
				}
			}
		    // Rebuilding refreshes the glyph icons, and the first tab is shown again.
		    updateUI();
		}
		catch (Exception e) {
		    e.printStackTrace();			
		}
    }
    
}
