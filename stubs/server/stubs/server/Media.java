package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the DraraLio media servers: the placeholder files the API server serves itself,
 * made from their names so the same name always gives the same bytes. A cover or avatar is a small
 * PNG of one colour (an ad image may have its own size, data.json's image_size); a video is an MP4
 * header followed by filler (the player stand-in plays no frames); an app is a real small APK:
 * ledger.apk (made once with `aapt package -M AndroidManifest.xml -I
 * /usr/share/android-framework-res/framework-res.apk -F ledger.apk` from a manifest of package
 * com.example.ledger), rewritten with a stored filler entry to about APP_BYTES, so its package can
 * be read from the downloaded file and the download lasts long enough to pause.
 */
final class Media {

    static final int VIDEO_SD_BYTES = 16 * 1024;
    static final int VIDEO_HD_BYTES = 32 * 1024;
    static final int APP_BYTES = 64 * 1024;
    /** the APK the apps are made from, relative to the project root (as Store.DATA_FILE) */
    static final String APP_FILE = "stubs/server/stubs/server/ledger.apk";
    private static final long APP_TIME = 315705600000L; // 1980-01-03: a fixed time, so each copy has the same bytes

    private Media() {
    }

    /** a 16x9 PNG of one colour taken from the name */
    static byte[] png(String name) {
        return png(name, 16, 9);
    }

    /** a PNG of that size, of one colour taken from the name */
    static byte[] png(String name, int width, int height) {
        int rgb = name.hashCode() & 0xffffff;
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

    /** ledger.apk's entries, then assets/filler.bin (stored) up to about APP_BYTES; the same bytes each time */
    static byte[] app(String name) {
        try (InputStream in = Files.newInputStream(Paths.get(APP_FILE))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipInputStream zip = new ZipInputStream(in);
            ZipOutputStream out = new ZipOutputStream(bytes);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setTime(APP_TIME);
                out.putNextEntry(copy);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = zip.read(buffer)) != -1) out.write(buffer, 0, n);
                out.closeEntry();
            }
            out.flush();
            byte[] filler = filler(name, Math.max(0, APP_BYTES - bytes.size() - 200));
            ZipEntry pad = new ZipEntry("assets/filler.bin");
            pad.setMethod(ZipEntry.STORED);
            pad.setSize(filler.length);
            CRC32 crc = new CRC32();
            crc.update(filler);
            pad.setCrc(crc.getValue());
            pad.setTime(APP_TIME);
            out.putNextEntry(pad);
            out.write(filler);
            out.closeEntry();
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] filler(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }
}
