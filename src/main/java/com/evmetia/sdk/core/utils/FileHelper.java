/*
 * Reads text from app assets or from files and writes text to files, always as UTF-8. Failures are
 * never thrown: reads return null and writes only log the error. Both reads share readText.
 */
package com.evmetia.sdk.core.utils;

import android.content.Context;
import android.util.Log;

import com.evmetia.sdk.core.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text file access for the SDK. Reads return null where a file is missing.
 */
public class FileHelper {

    public static String readTextFileFromAssets(Context context, String fileName) {
        // A missing asset raises IOException, which becomes null here without a log entry.
        try (InputStream stream = context.getAssets().open(fileName)) {
            return readText(stream);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFilesDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * @param directory the folder, or null when the name is a full path
     */
    public static String readTextFile(String directory, String fileName) {
        // With a directory, the name is resolved inside it; without one, the name is used as a
        // path on its own.
        File file = (directory == null) ? new File(fileName) : new File(directory, fileName);
        // A missing path or a directory returns null before any stream opens, so only real read
        // errors reach the log.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream stream = new FileInputStream(file)) {
            return readText(stream);
        } catch (IOException e) {
            Log.e(Config.TAG, "FileHelper.readTextFile: " + e.getMessage(), e);
            return null;
        }
    }

    public static void writeTextFile(String directory, String fileName, String text) {
        // Creates the file or overwrites it from the start; a path that cannot be written is
        // logged, not thrown.
        try (OutputStream stream = new FileOutputStream(new File(directory, fileName))) {
            stream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(Config.TAG, "FileHelper.writeTextFile: " + e.getMessage(), e);
        }
    }

    private static String readText(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until the end of the stream and decodes only once at the end, so a
        // UTF-8 character split across two chunks still decodes whole.
        byte[] chunk = new byte[8192];
        int count;
        while ((count = stream.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
