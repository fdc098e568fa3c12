package com.lanrinex.sg2d.android.os;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id of this installation of the app: a random UUID made on the first call and kept in the
 * app's files directory, so that every later call returns the same one.
 */
public class Installations {
    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes());
                out.close();
            }
            RandomAccessFile in = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
