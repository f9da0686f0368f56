/*
 * Packs every file and subfolder under a source folder into one zip whose entry names are relative
 * to that folder, and unpacks such a zip into a target folder, creating folders as needed.
 * ZipFolder walks the tree through zipFiles, and both directions stream bytes through copy in
 * 8192-byte chunks, so neither direction loads a whole file into memory.
 */
package com.velrevio.checkbookwiz.utils.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder for the backup and unzips a backup into a folder.
 */
public class ZipUtils {
    public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
        File outDir = new File(outPathString).getCanonicalFile();
        // The prefix ends in a separator so that a sibling folder such as /data/out2 does not pass
        // the check meant for /data/out.
        String outPrefix = outDir.getPath().endsWith(File.separator)
                ? outDir.getPath() : outDir.getPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName()).getCanonicalFile();
                // Each entry is made canonical first, so an entry named ../x under /data/out
                // becomes /data/x, fails the prefix test and ends unpacking with an IOException,
                // while entries already written stay in place.
                if (!file.equals(outDir) && !file.getPath().startsWith(outPrefix)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, because a file entry may arrive without
                // a matching folder entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        }
    }

    public static void ZipFolder(String srcFileString, String zipFileString) throws IOException {
        File src = new File(srcFileString);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileString))) {
            zipFiles(src, "", out);
        }
    }

    private static void zipFiles(File dir, String prefix, ZipOutputStream out) throws IOException {
        // listFiles gives null when dir is not a readable folder, so a missing source still yields
        // a valid, empty zip.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // Each folder gets its own entry ending in /, which keeps empty folders and lets
                // UnZipFolder recognise them through isDirectory.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                zipFiles(file, name + "/", out);
            } else {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
