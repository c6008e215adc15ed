/*
 * Loads a collection of external schools from JSON kept under the app's files directory. On first
 * use it creates that JSON by copying a zip out of the app's raw resources and extracting one
 * entry. getExternalSchools and prepare both look in order at the cached collection, then an
 * existing JSON file, then copy-and-extract, after which the copied zip is deleted and the JSON
 * parsed. prepare fills the in-memory cache. When getExternalSchools has to read from disk it
 * returns the result without caching it. Both methods are synchronized, so two threads cannot
 * extract into the same files at once.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.util.Log;

import com.pelnonix.schoolinfocore.model.local.ExternalSchoolCollection;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ExternalSchoolService {

    private static final String TAG = "ExternalSchoolService";
    private static final String ZIP_NAME = "external_schools.zip";
    /**
     * Name of the entry looked up inside the zip, and also of the extracted file, because
     * extraction keeps the entry's own file name.
     */
    private static final String JSON_NAME = "external_schools.json";

    @RootContext
    protected Context context;

    /**
     * Assigned only by prepare; it stays null until prepare has parsed the JSON successfully.
     */
    private ExternalSchoolCollection externalSchoolCollection;

    /**
     * Returns null when the JSON is absent and extraction fails, or when parsing fails. Without a
     * prior prepare, every call reads and parses the file again.
     */
    public synchronized ExternalSchoolCollection getExternalSchools() {
        if (externalSchoolCollection != null) {
            return externalSchoolCollection;
        } else {
            File jsonFile = new File(getExtractionDir(), JSON_NAME);
            if (jsonFile.exists()) {
                return readJson(jsonFile);
            } else {
                // Once extraction succeeds the JSON sits next to the zip copy, so the copy is no
                // longer needed and is removed.
                if (extractZip() && jsonFile.exists()) {
                    File zipFile = new File(getExtractionDir(), ZIP_NAME);
                    if (zipFile.exists()) {
                        // Only the copied file is deleted; the raw resource stays in the package,
                        // so the zip can be copied again if the JSON is later removed.
                        zipFile.delete();
                    }
                    return readJson(jsonFile);
                }
            }
        }

        return null;
    }

    @Background
    public synchronized void prepare() {
        File jsonFile = new File(getExtractionDir(), JSON_NAME);
        if (jsonFile.exists()) {
            externalSchoolCollection = readJson(jsonFile);
        } else {
            if (extractZip() && jsonFile.exists()) {
                File zipFile = new File(getExtractionDir(), ZIP_NAME);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                externalSchoolCollection = readJson(jsonFile);
            }
        }
    }

    /**
     * Decodes the file as UTF-8 with the shared Gson instance. An I/O failure is logged and yields
     * null, while other exceptions from the parse propagate. Reader and stream are closed in
     * finally however the parse ends.
     */
    private ExternalSchoolCollection readJson(File file) {
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            inputStream = new FileInputStream(file);
            reader = new InputStreamReader(inputStream, "UTF-8");
            return GsonProvider.getGson().fromJson(reader, ExternalSchoolCollection.class);

        } catch (IOException ex) {
            Log.e(TAG, "Error while reading from file: " + file.getAbsolutePath(), ex);
            return null;
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.e(TAG, "Error while reading from file: " + file.getAbsolutePath(), ex);
                }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e(TAG, "Error while reading from file: " + file.getAbsolutePath(), ex);
                }
        }
    }


    /**
     * Copies the raw resource named external_schools into the extraction directory as ZIP_NAME,
     * creating the directory first. Returns null when no such resource exists or the copy fails.
     */
    private File getZipFileFromResources() {
        File file = new File(getExtractionDir(), ZIP_NAME);
        File zipDir = file.getParentFile();

        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }

        InputStream input = null;
        OutputStream output = null;

        try {
            // Looked up by name at runtime, and getIdentifier yields 0 when there is no match. A
            // build without the resource therefore just skips extraction.
            int resId = context.getResources().getIdentifier("external_schools", "raw", context.getPackageName());
            if (resId != 0) {
                input = context.getResources().openRawResource(resId);
                output = new FileOutputStream(file);

                byte[] buffer = new byte[4096];
                int read;

                // Copies in chunks of up to 4096 bytes and stops at the first read that returns 0
                // or -1.
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }

                return file;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while reading from asset file: " + file.getAbsolutePath(), e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Opens the copied zip with zip4j, sets a password when the archive is encrypted, and writes
     * only the JSON entry to disk. Returns true only after that entry is fully written. Returns
     * false when the resource is missing, the entry is absent or any exception occurs.
     */
    private boolean extractZip() {
        try {
            File zipFile = getZipFileFromResources();
            if (zipFile == null) return false;

            ZipFile zip = new ZipFile(zipFile);
            String extractDir = getExtractionDir();

            if (zip.isEncrypted()) {
                zip.setPassword("YOUR_ZIP_PASSWORD");
            }

            FileHeader fileHeader = zip.getFileHeader(JSON_NAME);

            if (fileHeader != null) {
                // Joins the extraction directory with the entry's stored name, so an entry kept in
                // a subfolder lands in a matching subdirectory, which is created just below.
                File extractedFile = new File(extractDir + System.getProperty("file.separator") + fileHeader.getFileName());

                File parentFile = extractedFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                ZipInputStream inputStream = zip.getInputStream(fileHeader);
                FileOutputStream outputStream = new FileOutputStream(extractedFile);

                byte[] readContent = new byte[4096];
                int readLen;

                while ((readLen = inputStream.read(readContent)) != -1) {
                    outputStream.write(readContent, 0, readLen);
                }

                inputStream.close();
                outputStream.close();

                // Applies the file attributes recorded in the entry's header to the extracted
                // file.
                UnzipUtil.applyFileAttributes(fileHeader, extractedFile);

                return true;
            } else {
                Log.e(TAG, "FileHeader does not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both the zip copy and the extracted JSON live in this subdirectory of the app's private
     * files directory.
     */
    private String getExtractionDir() {
        return context.getFilesDir() + "/external_schools";
    }
}
