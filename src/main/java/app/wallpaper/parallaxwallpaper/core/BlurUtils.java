/*
 * Box-blurs RGBA8888 pixel data in layers: the Pixmap overload turns the input into a whole
 * RGBA8888 pixmap, the ByteBuffer overload packs each four-byte pixel into an int, and the int[]
 * overload runs blurPass twice per iteration, transposing each time so one routine handles both
 * rows and columns. Results return through unpack into a newly allocated Pixmap that the caller
 * owns. Every array and buffer is allocated per call, so nothing is shared between calls.
 */
package app.wallpaper.parallaxwallpaper.core;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BlurUtils {

    public static Pixmap blur(Pixmap src, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstW, int dstH, int blurRadius, int radius, boolean disposeSrc) {

        // TODO validate params

        boolean isSrcWhole = srcX == 0 && srcY == 0 && srcW == src.getWidth() && srcH == src.getHeight();
        boolean isDstWhole = dstX == 0 && dstY == 0 && dstW == src.getWidth() && dstH == src.getHeight();

        // A different format, a sub-region or a resize forces a copy into a scratch RGBA8888
        // pixmap, so the bytes below are four per pixel at dstW by dstH.
        if (src.getFormat() != Pixmap.Format.RGBA8888 || !isSrcWhole || !isDstWhole) {
            Pixmap temp = new Pixmap(dstW, dstH, Pixmap.Format.RGBA8888);
            temp.drawPixmap(src, srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH);
            if (disposeSrc) {
                src.dispose();
            }
            src = temp;
            // The scratch copy is owned here, so it is disposed at the end even when the caller
            // kept the original.
            disposeSrc = true;
        }

        // The pixel buffer's limit must equal 4 * dstW * dstH, or the ByteBuffer overload throws.
        ByteBuffer blurredDataBuf = blur(src.getPixels(), dstW, dstH, blurRadius, radius);

        Pixmap blurred = new Pixmap(dstW, dstH, Pixmap.Format.RGBA8888);
        ByteBuffer blurredBuf = blurred.getPixels();
        ((Buffer) blurredBuf).clear();
        blurredBuf.put(blurredDataBuf);
        ((Buffer) blurredBuf).flip();

        if (disposeSrc) {
            src.dispose();
        }

        return blurred;
    }

    /**
     * Rejects any buffer that is not exactly four bytes per pixel; a 2x1 image needs a limit of 8.
     */
    public static ByteBuffer blur(ByteBuffer inputRGBA, int width, int height, int blurRadius, int radius) {
        if (inputRGBA.limit() != (4 * width * height)) {
            throw new IllegalArgumentException("inputRGBA must be in RGBA format");
        }
        int[] rgb = blur(pack(inputRGBA), width, height, blurRadius, radius);
        return unpack(rgb);
    }

    public static int[] blur(int[] input, int width, int height, int blurRadius, int radius) {
        final int[] rgb = new int[width * height];
        final int[] blurredChannels = new int[width * height];

        System.arraycopy(input, 0, rgb, 0, rgb.length);

        // The first pass blurs rows and stores them transposed; the second, with width and height
        // swapped, blurs the original columns and transposes back, so rgb ends each iteration in
        // its original layout.
        for (int i = 0; i < radius; i++) {
            blurPass(rgb, blurredChannels, width, height, blurRadius);
            blurPass(blurredChannels, rgb, height, width, blurRadius);
        }
        return rgb;
    }

    public static void blurPass(int rgb[], int dstChannels[], int width, int height, int blurRadius) {

        // divide[sum] is the rounded-down average of a full window, and no lane sum exceeds 255 *
        // tableSize; with blurRadius 2, tableSize is 5 and divide[1000] is 200.
        int tableSize = 2 * blurRadius + 1;
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int srcIndex = 0;
        int dstIndex;
        int ta, tr, tg, tb;

        // Limit radius to no more than the image's size
        int blurArraySize = (blurRadius + 1);
        int blurArray[] = new int[blurArraySize];
        // blurArray[i] is the offset of the i-th right neighbour, clamped to the last column; for
        // width 3 and blurRadius 4 it is {0, 1, 2, 2, 2}.
        if (blurRadius < width) {
            for (int i = 0; i < blurArraySize; i++) {
                blurArray[i] = i;
            }
        } else {
            for(int i = 0; i < width; i++) {
                blurArray[i] = i;
            }
            for(int i = width; i < blurArray.length; i++) {
                blurArray[i] = width -1;
            }
        }

        int a, r, g, b;

        int hStart = 0;
        // Blur each row and write it transposed into the destination
        for (int y = 0; y < height; y++) {
            srcIndex = hStart;
            dstIndex = y;
            a = rgb[srcIndex] >> 24 & 0xff;
            r = rgb[srcIndex] >> 16 & 0xff;
            g = rgb[srcIndex] >> 8 & 0xff;
            b = rgb[srcIndex] & 0xff;

            // The window starts centred on column 0, counting the edge pixel blurRadius + 1 times
            // in place of pixels beyond the edge.
            ta = a * blurArraySize;
            tr = r * blurArraySize;
            tg = g * blurArraySize;
            tb = b * blurArraySize;
            for (int i = 1; i <= blurRadius; i++) {
                int index = srcIndex + blurArray[i];
                int color = rgb[index];
                ta += color >> 24 & 0xff;
                tr += color >> 16 & 0xff;
                tg += color >> 8 & 0xff;
                tb += color & 0xff;
            }

            for (int x = 0; x < width; x++) {
                // dstIndex starts at y and steps by height, so row y lands in column y of the
                // destination, transposed.
                dstChannels[dstIndex] = divide[ta] << 24
                        | divide[tr] << 16
                        | divide[tg] << 8
                        | divide[tb];

                dstIndex += height;

                // Sliding one column adds the pixel entering on the right and drops the one
                // leaving on the left, each clamped to the row, so the sum stays a full window
                // total and divide stays in range.
                int addX = x + blurRadius + 1;
                if (addX >= width) {
                    addX = width - 1;
                }

                int removeX = x - blurRadius;
                if (removeX < 0) {
                    removeX = 0;
                }

                int i = srcIndex + addX;
                int addColor = rgb[i];
                i = srcIndex + removeX;
                int removeColor = rgb[i];
                ta += addColor >> 24 & 0xff;
                ta -= removeColor >> 24 & 0xff;
                tr += addColor >> 16 & 0xff;
                tr -= removeColor >> 16 & 0xff;
                tg += addColor >> 8 & 0xff;
                tg -= removeColor >> 8 & 0xff;
                tb += addColor & 0xff;
                tb -= removeColor & 0xff;
            }
            hStart += width;
        }
    }


    public static int[] pack(ByteBuffer buffer) {
        int[] rgb = new int[buffer.limit() / 4];
        for (int i = 0; i < rgb.length; i++) {
            int r = buffer.get() & 0xff;
            int g = buffer.get() & 0xff;
            int b = buffer.get() & 0xff;
            int a = buffer.get() & 0xff;
            // Each byte ends up in its own 8-bit lane, in the order unpack writes them back, and
            // blurPass averages every lane independently.
            rgb[i] = r << 24 | g << 16 | b << 8 | a;
        }
        return rgb;
    }

    public static ByteBuffer unpack(int[] rgb) {
        // Lanes are written highest first, the order pack read them in, and flip leaves position 0
        // and limit rgb.length * 4.
        ByteBuffer buffer = BufferUtils.newByteBuffer(rgb.length * 4);
        for (int i : rgb) {
            buffer.put((byte) ((i & 0xff000000) >>> 24))
                    .put((byte) ((i & 0xff0000) >>> 16))
                    .put((byte) ((i & 0xff00) >>> 8))
                    .put((byte) (i & 0xff));
        }
        ((Buffer) buffer).flip();
        return buffer;
    }

}
