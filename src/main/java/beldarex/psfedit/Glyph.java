package beldarex.psfedit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The bitmap and unicode equivalent of a glyph. */
public class Glyph {
    
    // the bitmap data. first index is y, second index is x DIV 8
    byte data[][];
    // width and height in pixels
    int width, height;
    
    // the unicode code points that identify this glyph
    char uniChars[];
    // counts how many unicode chars are actually set
    int uniCharsCount;
    
    // unicode sequences combining more than one codepoint
    char uniCharsCombined[];
    /**
     * Both code arrays start at 8 entries and double when full. For example, the ninth char grows
     * an array to 16.
     */
    int uniCharsCombinedCount;


    /**
     * Creates an empty glyph with given dimensions.
     */
    public Glyph(int width, int height) {
        this.width = width;
        this.height = height;
        uniChars = new char[8];
        uniCharsCount = 0;
        uniCharsCombined = new char[8];
        uniCharsCombinedCount = 0;
    }
    
    
    /**
     * Loads bitmap data from an InputStream.
     */
    public void load(InputStream in) throws IOException {

        // One byte per row holds at most 8 pixels. data stays null until load or makeBlank, and
        // the pixel methods need it.
        if (width > 8) {
            throw new IOException("width > 8 not supported yet");
        }
        int bytesPerLine = 1;
        data = new byte[height][bytesPerLine];
        int b;
        // Reads exactly height bytes, for example 16 bytes for a 16 pixel high glyph.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerLine; x++) {
                b = in.read();
                if (b == -1) {
                    throw new IOException("Unexpected end of input stream");
                }
                data[y][x] = (byte) b;
            }
        }
    }
    
    
    /**
     * Make this a blank glyph, erasing the data.
     */
    public void makeBlank() {
        // New arrays are zero-filled, so every pixel is clear.
        data = new byte[height][1];
    }


    /**
     * Saves bitmap data to an OutputStream.
     */
    public void store(OutputStream out) throws IOException {

        if (width > 8) {
            throw new IOException("width > 8 not supported yet");
        }
        int bytesPerLine = 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerLine; x++) {
                // The mask turns the signed byte into 0..255. For example, -128 is written as
                // 0x80.
                out.write(data[y][x] & 0xFF);
            }
        }
    }
    

    /**
     * Return the linked unicode values.
     */
    public char[] getUnicodeChars() {
        // Returns a copy sized to the count, so an empty list gives a zero-length array.
        char result[] = new char[uniCharsCount];
        for (int i = 0; i < uniCharsCount; i++) {
            result[i] = uniChars[i];
        }
        return result;
    }
    
    
    /**
     * Returns the combined unicode codepoint sequence.
     */
    public char[] getUnicodeCharsCombined() {
        char result[] = new char[uniCharsCombinedCount];
        for (int i = 0; i < uniCharsCombinedCount; i++) {
            result[i] = uniCharsCombined[i];
        }
        return result;
    }
    
    
    /**
     * Add a unicode character.
     */
    public void addUnicodeChar(char ch) {
        if (uniCharsCount == uniChars.length) {
            char grown[] = new char[uniChars.length * 2];
            System.arraycopy(uniChars, 0, grown, 0, uniCharsCount);
            uniChars = grown;
        }
        uniChars[uniCharsCount++] = ch;
    }
    
    
    /**
     * Add a combined unicode character.
     */
    public void addUnicodeCharCombined(char ch) {
        if (uniCharsCombinedCount == uniCharsCombined.length) {
            char grown[] = new char[uniCharsCombined.length * 2];
            System.arraycopy(uniCharsCombined, 0, grown, 0,
                uniCharsCombinedCount);
            uniCharsCombined = grown;
        }
        uniCharsCombined[uniCharsCombinedCount++] = ch;
    }


    /**
     * Is the pixel at (x|y) set? (x is 0, 1, 2 ...)
     * No range checks.
     */
    public boolean isPixelSet(int x, int y) {
        // Bit 7 is the leftmost pixel: 0x80 sets only x = 0, and 0x01 sets only x = 7.
        return (data[y][0] & (1 << (7 - x))) != 0;
    }
    
    
    /**
     * Toggle the pixel at (x|y). (x is 0, 1, 2 ...)
     * No range checks.
     */
    public void togglePixel(int x, int y) {
        // x % 8 keeps the mask within the single row byte. isPixelSet does not reduce x, so the
        // two agree only for x in 0..7.
        int mask = 1 << (7 - x % 8);
        data[y][0] ^= mask;
    }
    
    
    /**
     * Returns the width of the glyph.
     */
    public int getWidth() {
    	return (width);
    }
    
    
    /**
     * Returns the height of the glyph.
     */
    public int getHeight() {
    	return (height);
    }
}
