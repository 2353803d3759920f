/*
 * Compresses every file under a folder, recursively, into a zip named after the folder with
 * ".mcpack" added, placed beside it. Entry names are relative to the folder. Directories get no
 * entries of their own, so empty ones are left out. Any exception, including a null listing from a
 * non-directory, makes zipFolder return null.
 */
package com.norlavik.skinsyoutubersforminecraftpe.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFolderToMcPack {
    public static File zipFolder(final File folder) {
        final File output = new File(folder.getParent(), String.format("%s.mcpack", folder.getName()));
        try {
            final ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(output));
            // The base length lets each entry drop the folder prefix. With folder /a/pack (length
            // 7), the file /a/pack/skins/x.png becomes "skins/x.png", since the +1 also skips the
            // separator.
            zipSubFolder(zipOutputStream, folder, folder.getPath().length());
            zipOutputStream.close();
        } catch (final Exception e) {
            e.printStackTrace();
            // Callers must handle null. The output stream is not closed on this path.
            return null;
        }
        return output;
    }

    private static void zipSubFolder(final ZipOutputStream out, final File folder, final int basePathLength) throws IOException {
        final int bufferSize = 2048;
        for (final File file : folder.listFiles()) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                final byte[] buffer = new byte[bufferSize];
                final String path = file.getPath();
                final String entryPath = path.substring(basePathLength + 1);
                final FileInputStream fileInputStream = new FileInputStream(path);
                final BufferedInputStream origin = new BufferedInputStream(fileInputStream, bufferSize);
                final ZipEntry zipEntry = new ZipEntry(entryPath);
                // Carries each file's modification time into the archive entry.
                zipEntry.setTime(file.lastModified());
                out.putNextEntry(zipEntry);
                int count;
                // Copies in 2048-byte chunks until read returns -1 at end of file.
                while ((count = origin.read(buffer, 0, bufferSize)) != -1) {
                    out.write(buffer, 0, count);
                }
                origin.close();
                out.closeEntry();
            }
        }
    }
}
