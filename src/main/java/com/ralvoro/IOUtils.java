package com.ralvoro;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream copying and files under the app's files folder, addressed by path parts.
 */
public class IOUtils {

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void copyNoClose(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            copyNoClose(in, out);
        } finally {
            close(in);
            close(out);
        }
    }

    /** Reads the stream whole as UTF-8 and closes it. */
    public static String toString(InputStream in, int sizeHint) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(sizeHint, 32));
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The file at these path parts under the files folder; its folder is made. */
    public static File getFile(String... parts) {
        File file = new File(XApp.getContext().getFilesDir(), String.join(File.separator, parts));
        file.getParentFile().mkdirs();
        return file;
    }

    /** Where getFile's file is written before doitTempFile puts it in place. */
    public static File getTempFile(String... parts) {
        File file = getFile(parts);
        return new File(file.getPath() + ".tmp");
    }

    public static void doitTempFile(String... parts) {
        File file = getFile(parts);
        file.delete();
        getTempFile(parts).renameTo(file);
    }
}
