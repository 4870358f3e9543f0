package beldarex.psfedit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The representation of the font found in a PSF1 file.
 */
public class PSF1Font {
    
    //
    // Constants
    //
    
    /**
     * The first two bytes of every PSF1 file; load rejects anything else.
     */
    public static final int PSF1_MAGIC0 = 0x36;
    public static final int PSF1_MAGIC1 = 0x04;
    
    /**
     * Mode byte flags: 512 glyphs instead of 256, a Unicode table after the glyphs, and sequences
     * within that table.
     */
    public static final int PSF1_MODE512    = 0x01;
    public static final int PSF1_MODEHASTAB = 0x02;
    public static final int PSF1_MODEHASSEQ = 0x04;
    public static final int PSF1_MAXMODE    = 0x05;
    
    /**
     * In the Unicode table, 0xFFFF ends a glyph's entries and 0xFFFE starts a sequence.
     */
    public static final int PSF1_SEPARATOR  = 0xFFFF;
    public static final int PSF1_STARTSEQ   = 0xFFFE;
    
    
    //
    // UI
    //
    
    /**
     * Prints the header information of the given font file.
     */
    public static void main(String args[]) {
		// Expects a file path as the first argument. A missing argument or an unreadable file is
		// only printed.
		try {
    	    PSF1Font font = new PSF1Font();
    	    font.load(new FileInputStream(args[0]));
    	    System.out.println(font.toString());
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
    }


    // the glyphs
    Glyph glyphs[];
    
    // has this 512 glyphs?
    boolean has512;
    
    // are there unicode translation tables?
    boolean hasTab;
    
    // are there unicode sequences?
    boolean hasSeq;

    // height of each glyph. Width is fixed to 8.
    int height;
    
    // number of glyphs
    int charcount;


    /**
     * PSF1 glyphs are always 8 pixels wide, one byte per row.
     */
    public int getWidth() {
        return (8);
    }
    
    public int getHeight() {
        return (height);
    }
    
    
    /**
     * Loads font data from an InputStream. Stream will be closed.
     */
    public void load(InputStream in) throws IOException {
        
        try {
            // A truncated header yields -1 here, which then fails the magic or height check.
            int magic0 = in.read();
            int magic1 = in.read();
            int mode = in.read();
            int hh = in.read();
        
            if (magic0 != PSF1_MAGIC0 || magic1 != PSF1_MAGIC1) {
                throw new IOException("Not a psf1 font (magic bytes mismatch)");
            }

            has512  = (mode & PSF1_MODE512) != 0;
            hasTab  = (mode & PSF1_MODEHASTAB) != 0;
            hasSeq  = (mode & PSF1_MODEHASSEQ) != 0;
            height = hh;
            charcount = has512 ? 512 : 256;
        
            // Heights outside 3..31 are rejected before any glyph is read.
            if (height < 3 || height > 31) {
                throw new IOException(
                    "Illegal character height: " + height);
            }

            // Glyph bitmaps come first, then the table, which is read only when its mode flag is
            // set.
            loadGlyphs(in);
            if (hasTab) {
                loadUnicodeTable(in);
            }
        }
        finally {
            in.close();
        }
    }
    
    
    /**
     * Saves font data to an OutputStream. Stream will be closed.
     */
    public void store(OutputStream out) throws IOException {
        
        try {
            out.write(PSF1_MAGIC0);
            out.write(PSF1_MAGIC1);
            // Mode bits are rebuilt from the flags as loaded, so hasSeq is written back unchanged.
            int modes = 0;
            if (has512) {
                modes |= PSF1_MODE512;
            }
            if (hasSeq) {
                modes |= PSF1_MODEHASSEQ;
            }
            if (hasTab) {
                modes |= PSF1_MODEHASTAB;
            }
            out.write(modes);
            out.write(height);
            storeGlyphs(out);
        
            if (hasTab) {
                storeUnicodeTable(out);
            }
        }
        finally {
            out.close();
        }
    }
   
    
    /**
     * Does this font contain all 512 glyphs?
     */
    public boolean has512() {
        return (has512);
    }

    
    /**
     * Load glyph data from an InputStream. Used by load(InputStream).
     */
    protected void loadGlyphs(InputStream in) throws IOException {

        glyphs = new Glyph[charcount];
        for (int i = 0; i < charcount; i++) {
            glyphs[i] = new Glyph(getWidth(), getHeight());
            glyphs[i].load(in);
        }
    }


    /**
     * Store glyph data to an OutputStream. Used by store(OutputStream).
     */
    protected void storeGlyphs(OutputStream out) throws IOException {

        for (int i = 0; i < charcount; i++) {
            glyphs[i].store(out);
        }
    }
    
    
    /**
     * Load unicode translation tables.
     */
    protected void loadUnicodeTable(InputStream in) throws IOException {
        int glyph = 0;
        int word;
        // The glyph index advances only on a separator, so the table must hold charcount
        // separators. For example, the words 0x0041, 0x00C4, 0xFFFF give glyph 0 the codes U+0041
        // and U+00C4.
        while (glyph < charcount) {
            boolean seq = false;
            while (true) {
                word = readWordLittleEndian(in);
                if (word == -1) {
                    throw new IOException("Unexpected end of input stream");
                }
                if (word == PSF1_SEPARATOR) {
                    glyph++;
                    break;
                }
                else if (word == PSF1_STARTSEQ) {
                    // From the second 0xFFFE within one glyph on, the 0xFFFE stays in the
                    // combined list between the sequences, so they are stored back apart.
                    if (seq) {
                        glyphs[glyph].addUnicodeCharCombined((char) word);
                    }
                    seq = true;
                }
                else {
                    if (seq) {
                        glyphs[glyph].addUnicodeCharCombined((char) word);
                    } else {
                        glyphs[glyph].addUnicodeChar((char) word);
                    }
                }
            }
        }
    }
    
    
    /**
     * Store unicode translation tables.
     */
    protected void storeUnicodeTable(OutputStream out) throws IOException {
        
        for (int i = 0; i < charcount; i++) {
            char unicodeChars[] = glyphs[i].getUnicodeChars();
            for (int j = 0; j < unicodeChars.length; j++) {
                writeWordLittleEndian(out, unicodeChars[j]);
            }
            // Writes single codes first, then the sequences after 0xFFFE (later ones keep their own
            // 0xFFFE in the list), then 0xFFFF, which is the order loadUnicodeTable reads.
            unicodeChars = glyphs[i].getUnicodeCharsCombined();
            if (unicodeChars.length > 0) {
                writeWordLittleEndian(out, PSF1_STARTSEQ);
                for (int j = 0; j < unicodeChars.length; j++) {
                    writeWordLittleEndian(out, unicodeChars[j]);
                }
            }
            writeWordLittleEndian(out, PSF1_SEPARATOR);
        }
    }
    

    /**
     * Read a 2-byte unsigned int, least significant byte first,
     * from the input stream.
     * @return 0x00..0xFFFF, or -1 if EOF reached.
     */
    protected int readWordLittleEndian(InputStream in) throws IOException {
        int result;
        result = in.read();
        // Low byte first, so the bytes 0x34, 0x12 give 0x1234.
        result |= in.read() << 8;
        return result;
    }

    /**
     * Write a 2-byte unsigned int, least significant byte first,
     * to the output stream.
     */
    protected void writeWordLittleEndian(OutputStream out, int x)
    throws IOException {
        // For example, 0x1234 is written as 0x34, then 0x12.
        out.write(x & 0xFF);
        out.write((x & 0xFF00) >> 8);
    }
    

    /**
     * Will contain information about this font in string form.
     * Not very useful at the moment.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[PSF1Font");
        
        buf.append("\nhas512=");
        buf.append(has512);
        buf.append("\nhasTab=");
        buf.append(hasTab);
        buf.append("\nhasSeq=");
        buf.append(hasSeq);
        buf.append("\nheight=");
        buf.append(height);

        buf.append("]");
        return buf.toString();
    }
    
    
    /**
     * Get the glyph with given index from the font (0..255)
     * or (0..511). Returns null if no glyphs are loaded.
     */
    public Glyph getGlyphAt(int index) {
        if (glyphs == null) {
            return null;
        }
        // The index must be below the array length; larger ones throw
        // ArrayIndexOutOfBoundsException.
        return glyphs[index];
    }
    
    
    /**
     * Extend to 512 glyphs. The new glyphs are empty, but some
     * free PUA unicode codepoints are linked to them.
     */
    public void extendTo512(char puaCharStart) {
        has512 = true;
        charcount = 512;
        Glyph newGlyphs[] = new Glyph[charcount];
        // Needs loaded glyphs. The first 256 stay the same objects, so open editors remain
        // attached to them.
        System.arraycopy(glyphs, 0, newGlyphs, 0, 256);
        for (int i = 256; i < 512; i++) {
            newGlyphs[i] = new Glyph(getWidth(), getHeight());
            newGlyphs[i].makeBlank();
            // Consecutive codes from the start value. For example, U+E000 gives glyphs 256..511
            // the codes U+E000..U+E0FF.
            newGlyphs[i].addUnicodeChar(puaCharStart);
            puaCharStart++;
        }
        glyphs = newGlyphs;
    }
}
