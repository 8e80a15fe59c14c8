package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the DraraLio media servers: the placeholder files the API server serves itself,
 * made from their names so the same name always gives the same bytes. A cover or avatar is a small
 * PNG of one colour; a video is an MP4 header followed by filler (the player stand-in plays no
 * frames); an app is a block of bytes whose size the download ads report.
 */
final class Media {

    static final int VIDEO_SD_BYTES = 16 * 1024;
    static final int VIDEO_HD_BYTES = 32 * 1024;
    static final int APP_BYTES = 64 * 1024;

    private Media() {
    }

    /** a 16x9 PNG of one colour taken from the name */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0xffffff;
        int width = 16;
        int height = 9;
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream header = new DataOutputStream(ihdr);
            header.writeInt(width);
            header.writeInt(height);
            header.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream dos = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        dos.writeInt(data.length);
        dos.write(typeBytes);
        dos.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        dos.writeInt((int) crc.getValue());
    }

    /** size bytes: an MP4 ftyp box, then a free box of filler */
    static byte[] video(String name, int size) {
        byte[] bytes = filler(name, size);
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, bytes, 0, ftyp.length);
        int free = size - ftyp.length;
        bytes[24] = (byte) (free >>> 24);
        bytes[25] = (byte) (free >>> 16);
        bytes[26] = (byte) (free >>> 8);
        bytes[27] = (byte) free;
        bytes[28] = 'f';
        bytes[29] = 'r';
        bytes[30] = 'e';
        bytes[31] = 'e';
        return bytes;
    }

    static byte[] app(String name) {
        return filler(name, APP_BYTES);
    }

    private static byte[] filler(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }
}
