package printer;

import java.nio.charset.Charset;

/**
 * Stand-in for the thermal-printer library's ESC/POS command builders (no registry serves it):
 * only the builders the app calls.
 */
public class PrinterCommand {

    /** ESC @: reset the printer. */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, 0x40};
    }

    /** ESC J n: print the buffer and feed the paper n dots. */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 0x4A, (byte) feed};
    }

    /** GS V m: cut the paper (0 full, 1 partial). */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 0x56, (byte) cut};
    }

    /**
     * The text in the named charset, preceded by ESC t codePage (character table), GS ! (width and
     * height multipliers, 0 = normal, 1 = double) and ESC M fontType. An unknown charset throws.
     */
    public static byte[] POS_Print_Text(String text, String encoding, int codePage, int widthTimes, int heightTimes, int fontType) {
        byte[] body = text.getBytes(Charset.forName(encoding));
        byte[] out = new byte[9 + body.length];
        byte[] head = {0x1B, 0x74, (byte) codePage, 0x1D, 0x21, (byte) ((widthTimes & 7) << 4 | (heightTimes & 7)), 0x1B, 0x4D, (byte) fontType};
        System.arraycopy(head, 0, out, 0, 9);
        System.arraycopy(body, 0, out, 9, body.length);
        return out;
    }
}
