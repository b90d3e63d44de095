/*
 * Keeps a comma-separated record of package names in a hidden file under the download directory.
 * addPackage reads the whole record through readAddedPackages, appends the name and a trailing
 * comma, and rewrites the file. isPackageAdded reads the same record and tests it for an exact
 * match.
 */
package com.midedor.service.ad;

import com.midedor.service.MidedorUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public final class AddedPackageStore {

    /**
     * Record file; its text has the form "com.a,com.b," on a single line.
     */
    private String filePath = MidedorUtils.downloadDir + "/.packageadded";

    private static void ensureDirectory() {
        File folder = new File(MidedorUtils.downloadDir);
        folder.mkdirs();
    }

    /**
     * Lines are joined with no separator, so the single comma-terminated line comes back as
     * written; a missing or unreadable file yields "".
     */
    public final String readAddedPackages() {
        String s = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                stringBuffer.append(line);
            }
            reader.close();
            s = stringBuffer.toString();
            MidedorUtils.logDebug("getAddedPackageList:" + s);
            return s;

        } catch (IOException e) {
            System.err.println("File Error!");
        }
        return s;
    }

    public final boolean isPackageAdded(String pkgname) {
        boolean found = false;
        String list = readAddedPackages();
        if (list == null || list.equals("")) {
            return found;
        }
        // split drops the trailing empty piece, so "com.a,com.b," gives two entries; matching is
        // whole-entry, so "com.a" does not match "com.ab".
        String[] packages = list.split(",");
        MidedorUtils.logDebug("isPackageExists:" + pkgname);
        if (packages == null) {
            return found;
        }
        for (int i = 0; i <= packages.length - 1; i++) {
            String str = packages[i];
            if (str != null && pkgname.equals(str)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final boolean addPackage(String pkgname) {
        boolean added = false;
        // No record is written when external storage isn't mounted or the name is null or empty,
        // and the caller gets false.
        if (!MidedorUtils.isSdCardMounted() || pkgname == null || pkgname.equals("")) {
            return added;
        }
        try {
            ensureDirectory();
            String list = readAddedPackages();
            // Nothing here checks for an existing entry, so adding the same name twice stores it
            // twice.
            list = list + pkgname + ",";
            File file = new File(filePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(list.getBytes());
            outputStream.close();
            MidedorUtils.logDebug("appendAddedPackage:" + pkgname);
            added = true;
        } catch (Exception e) {
            MidedorUtils.logInfo("error: " + e.getMessage());
        }
        return added;
    }

}
