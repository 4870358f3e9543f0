package beldarex.psfedit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The font file itself: what load refuses and the header that PSF1Font prints.
 */
public class PSF1FontTest {

    /**
     * A PSF1 file of the given mode and height. Row y of glyph i is the byte i + y; with a table,
     * glyph i has the code i, 'A' also U+00C4, 'B' the sequences U+0042 U+0301 and U+0042 U+0300
     * and 'C' nine more codes, past the eight that a glyph first holds.
     */
    static byte[] fontBytes(int mode, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x36);
        out.write(0x04);
        out.write(mode);
        out.write(height);
        int count = (mode & 1) != 0 ? 512 : 256;
        for (int i = 0; i < count; i++) {
            for (int y = 0; y < height; y++) {
                out.write(i + y);
            }
        }
        if ((mode & 2) != 0) {
            for (int i = 0; i < count; i++) {
                word(out, i);
                if (i == 'A') {
                    word(out, 0xC4);
                }
                if (i == 'B') {
                    word(out, 0xFFFE);
                    word(out, 'B');
                    word(out, 0x301);
                    word(out, 0xFFFE);
                    word(out, 'B');
                    word(out, 0x300);
                }
                for (int c = 0; i == 'C' && c < 9; c++) {
                    word(out, 0x100 + c);
                }
                word(out, 0xFFFF);
            }
        }
        return out.toByteArray();
    }

    static void word(ByteArrayOutputStream out, int word) {
        out.write(word & 0xFF);
        out.write(word >> 8);
    }

    static void assertRefused(byte[] bytes) {
        try {
            new PSF1Font().load(new ByteArrayInputStream(bytes));
            fail("loaded a broken font");
        }
        catch (IOException expected) {
        }
    }

    @Test
    public void loadRefusesWrongMagicBadHeightAndEarlyEnd() {
        byte[] good = fontBytes(2, 8);
        byte[] magic = good.clone();
        magic[1] = 0x05;
        assertRefused(magic);
        assertRefused(fontBytes(0, 2));
        assertRefused(fontBytes(0, 32));
        assertRefused(Arrays.copyOf(good, 4 + 100 * 8));
        assertRefused(Arrays.copyOf(good, good.length - 3));
    }

    @Test
    public void mainPrintsTheHeader() throws Exception {
        File file = File.createTempFile("psfedit", ".psf");
        file.deleteOnExit();
        Files.write(file.toPath(), fontBytes(0x01, 14));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            PSF1Font.main(new String[] { file.getPath() });
        }
        finally {
            System.setOut(stdout);
        }
        String header = printed.toString();
        assertTrue(header, header.contains("has512=true\nhasTab=false\nhasSeq=false\nheight=14"));
    }
}
