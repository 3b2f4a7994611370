// Stand-in for the app's backend: plain placeholder pictures (one solid colour each) for the seed's picture names.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Writes a small PNG of one colour; the colour follows the picture's name, so different pictures look different. */
class Placeholder {

    private static final int SIZE = 120;

    static byte[] png(String name) {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int rgb = fromHue(hue);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + SIZE * 3];
                for (int x = 0; x < SIZE; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < SIZE; y++) {
                    deflate.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, SIZE);
            writeInt(header, SIZE);
            // 8 bits a channel, colour type 2 (RGB), deflate, no filter, no interlace
            header.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A soft colour of the given hue (0..1), light enough for dark text and dark enough for light text. */
    private static int fromHue(float hue) {
        float h = hue * 6f;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float v = 0.78f;
        float p = v * (1f - 0.45f);
        float q = v * (1f - 0.45f * f);
        float t = v * (1f - 0.45f * (1f - f));
        float[][] table = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        float[] c = table[sector];
        return (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8) | Math.round(c[2] * 255);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
