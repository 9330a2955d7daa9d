package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Tells a saved file's type from its first bytes. */
public class FileUtil {
    public FileUtil(Context context) {
    }

    public static String getFileExtension(File file) {
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        String text = new String(head, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u0089PNG")) {
            return "png";
        } else if (text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        } else if (text.startsWith("GIF8")) {
            return "gif";
        } else if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
            return "webp";
        } else if (text.startsWith("%PDF")) {
            return "pdf";
        } else if (text.startsWith("PK\u0003\u0004")) {
            return "zip";
        } else if (text.startsWith("ftyp", 4)) {
            return "mp4";
        }
        return "bin";
    }
}
