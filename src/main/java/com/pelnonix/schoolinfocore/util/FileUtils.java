package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class around reading and writing files
 */
public class FileUtils {

	private static final String TAG = "FileUtils";
	public static final String UTF8 = "UTF-8";

	/**
	 * Writes the contents of a string to a cache file for the specified file.
	 *
	 * Writes it using gzip, because we want to keep the cache small.
	 *
	 * @param context the context for finding the cache dir
	 * @param fullPath the full path of the file where to save including a possible child folder
 	 * @param contents the data to save in the cache
	 */
	public static synchronized void writeToCacheFile(Context context, String fullPath, String contents) {
		// The .gz suffix is added in every method here so writes, reads and existsCache resolve to
		// the same file.
		if (!fullPath.endsWith(".gz")) {
			fullPath += ".gz";
		}
		File file = new File(getBasePath(context), fullPath);
		FileOutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		try {
			File parentDir = file.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream truncates any earlier contents.
			outputStream = new FileOutputStream(file);
			outputStreamWriter = new OutputStreamWriter(new GZIPOutputStream(outputStream), UTF8);
			outputStreamWriter.write(contents);
		} catch (IOException e) {
			// Failures are only logged; the caller gets no signal and a partial file may remain.
			Log.e(TAG, "Error while writing to file: " + file.getAbsolutePath(), e);
		} finally {
			if (outputStreamWriter != null) {
				try {
					// Closing the writer also closes the gzip stream, which writes the trailer
					// that readCacheFile needs to decompress.
					outputStreamWriter.flush();
					outputStreamWriter.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while writing to file: " + file.getAbsolutePath(), e);
				}
			}
			if (outputStream != null) {
				try {
					// Already closed through the writer above; closing a FileOutputStream again
					// does nothing.
					outputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while writing to file: " + file.getAbsolutePath(), e);
				}
			}
		}
	}

	/**
	 * Writes a byte array to a file for the specified path.
	 *
	 * Writes the raw bytes without compression.
	 *
	 * @param context the context for finding the cache dir
	 * @param fullPath the full path of the file where to save including a possible child folder
	 * @param contents the data to save in the cache
	 */
	public static synchronized void writeToFile(Context context, String fullPath, byte[] contents) {
		// Gets the same .gz suffix as the cache methods, so existsCache finds this file, though
		// its bytes are stored as given.
		if (!fullPath.endsWith(".gz")) {
			fullPath += ".gz";
		}
		File file = new File(getBasePath(context), fullPath);
		FileOutputStream outputStream = null;
		try {
			File parentDir = file.getParentFile();
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file);
			outputStream.write(contents);
		} catch (IOException e) {
			Log.e(TAG, "Error while writing to file: " + file.getAbsolutePath(), e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while writing to file: " + file.getAbsolutePath(), e);
				}
			}
		}
	}

	/**
	 * Tries to read the cache file at the given path.
	 *
	 * It automatically decompresses the file using gzip.
	 *
	 * @param context the application context for finding the cache dir
	 * @param fullPath the full path of the file to read including a possible child folder
	 * @return the retrieved contents from disk or null if the file is not found
	 */
	public static String readCacheFile(Context context, String fullPath) {
		if (!fullPath.endsWith(".gz")) {
			fullPath += ".gz";
		}
		File file = new File(getBasePath(context), fullPath);
		// A missing file and a read error both give null.
		if (!file.exists()) {
			Log.e(TAG, "File not found: " + file.getAbsolutePath());
			return null;
		}

		StringWriter stringWriter = new StringWriter();
		InputStreamReader inputStreamReader = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(new GZIPInputStream(inputStream), UTF8);
			final char[] charBuffer = new char[10240];
			int length;
			// Copies 10240 chars at a time until read returns -1 at end of stream.
			while ((length = inputStreamReader.read(charBuffer)) > 0) {
				stringWriter.write(charBuffer, 0, length);
			}
			return  stringWriter.toString();
		} catch (IOException e) {
			Log.e(TAG, "Error while reading from file: " + file.getAbsolutePath(), e);
			return null;
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while reading from file: " + file.getAbsolutePath(), e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Error while reading from file: " + file.getAbsolutePath(), e);
				}
			}
		}
	}

	/**
	 * Checks if a cache file exists
	 *
	 * It will automatically append a necessary .gz file extension
	 *
	 * @param context the context used to find the cache dir
	 * @param fullPath the full path of the file to check including a possible child folder
	 * @return true if the file exists
	 */
	public static boolean existsCache(Context context, String fullPath) {
		if (!fullPath.endsWith(".gz")) {
			fullPath += ".gz";
		}
		return exists(context, fullPath);
	}

	/**
	 * Checks if a cache file exists
	 *
	 * @param context the context used to find the cache dir
	 * @param fullPath the full path of the file to check including a possible child folder
	 * @return true if the file exists
	 */
	public static boolean exists(Context context, String fullPath) {
		// Uses the path as given, with no .gz suffix, unlike existsCache.
		return new File(getBasePath(context), fullPath).exists();
	}

	/**
	 * Deletes a directory with all its files and contents
	 *
	 * @param context the context used to find the cache dir
	 * @param fullPath the full path of the file to delete
	 */
	public static void deleteDirectory(Context context, String fullPath) {
		File file = new File(getBasePath(context), fullPath);
		if (!file.exists()) {
			return;
		}

		deleteRecursive(file);
	}

	/**
	 * Recursively delete directory contents and files
	 * @param file the file to delete
	 */
	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteRecursive(child);
			}
		}
		// Children are deleted first because File.delete fails on a non-empty directory; a failed
		// delete is ignored.
		file.delete();
	}

	/**
	 * All paths resolve under the app's internal files directory, despite the cache naming above.
	 */
	private static File getBasePath(Context context) {
		return context.getFilesDir();
	}

}
