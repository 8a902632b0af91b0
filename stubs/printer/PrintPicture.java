package printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the thermal-printer library's image printing (no registry serves it): turns a
 * Bitmap into an ESC/POS raster image.
 */
public class PrintPicture {

    /**
     * GS v 0 mode xL xH yL yH and the bitmap, scaled to width dots (rounded up to whole bytes) with
     * its aspect ratio kept, one bit a dot, set where the pixel is opaque and dark.
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int width, int mode) {
        width = (width + 7) / 8 * 8;
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int rowBytes = width / 8;
        byte[] out = new byte[8 + rowBytes * height];
        byte[] head = {0x1D, 0x76, 0x30, (byte) mode, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)};
        System.arraycopy(head, 0, out, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = scaled.getPixel(x, y);
                int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && luma < 128)
                    out[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return out;
    }
}
