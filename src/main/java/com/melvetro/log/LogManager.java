package com.melvetro.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved log lines until LogService names the file they go to, then appends each line
 * to it.
 */
public class LogManager {
    private static final List<String> lines = new ArrayList<>();
    private static File file;

    static synchronized void add(String line) {
        lines.add(System.currentTimeMillis() + " " + line);
        flush();
    }

    static synchronized void writeTo(File logFile) {
        file = logFile;
        flush();
    }

    private static void flush() {
        if (file == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
            lines.clear();
        } catch (IOException e) {
            android.util.Log.e("LogManager", "cannot write " + file, e);
        }
    }
}
