/*
 * Downloads a file from a URL into the external cache directory and opens it in another app
 * through a FileProvider URI. downloadAndOpenGeneralFile fetches over a plain HttpURLConnection.
 * downloadAndOpenSiaFile fetches by file name through the REST client and passes the response to
 * responseReceived on the UI thread. Both first reuse a local copy recorded in preferencesManager
 * if that file still exists, and drop the record if it does not. A progress broadcast is sent
 * before the network work, and openFile and the download error branches send the matching hide
 * broadcast.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.local.DownloadedFile;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@EBean
public class FileService {

	@RootContext
	protected Context context;

    @Bean
	protected Toaster toaster;

    @Bean
    protected PreferencesManager preferencesManager;

	@Bean
	protected RestService restClient;

	@Bean
	protected NetworkCheckerService networkCheckerService;

    /**
     * Runs off the UI thread. With rememberFile true, a recorded copy whose file still exists is
     * opened with no network call.
     */
    @Background
    public void downloadAndOpenGeneralFile(String urlArg, boolean rememberFile){
        if( rememberFile ){
            DownloadedFile downloadedFile = preferencesManager.getDownloadedFile(urlArg);
            if (downloadedFile != null) {
                File f = new File(downloadedFile.getLocalPath());
                if (f.exists()) {
                    openFile(downloadedFile);
                    return;
                } else {
                    // A record whose file is gone is dropped, so the download below can replace
                    // it.
                    preferencesManager.removeDownloadedFile(urlArg);
                }
            }
        }

        // Check network
        if (!networkCheckerService.checkNetworkAndShowToast()) return;

        // Show progress UI
        ProgressIntentReceiver.broadcastProgressShowIntent(context);

        try {
            URL url = new URL(urlArg);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only a 200 response is saved and opened; any other code hides the progress UI and shows a toast.
            if (connection.getResponseCode() == 200) {

                // Name sources are tried in order: the filename= part of Content-Disposition, then
                // the last URL path segment, then "download" followed by the current time in
                // yyyy-MM-dd-HH-mm-ss form.
                String filename = "";
                String contentDisposition = connection.getHeaderField("Content-Disposition");
                String contentType = connection.getContentType();

                if (contentDisposition != null) {
                    String fileNameKeyword = "filename=";
                    // lastIndexOf takes the last filename= occurrence. For "attachment;
                    // filename=a.pdf" the substring is "filename=a.pdf", and removing the keyword
                    // leaves a.pdf.
                    int index = contentDisposition.lastIndexOf(fileNameKeyword);
                    if (index >= 0) {
                        // fileNameOnly keeps only the last path part, so "../x.pdf" becomes x.pdf,
                        // and a bare . or .. becomes empty and falls through to the next source.
                        filename = fileNameOnly(contentDisposition.substring(index).replace(fileNameKeyword, ""));
                    }
                }

                if (StringUtils.isNullOrEmpty(filename)) {
                    filename = fileNameOnly(urlArg.substring(urlArg.lastIndexOf("/") + 1, urlArg.length()));
                }

                if (StringUtils.isNullOrEmpty(filename)){
                    String format = "yyyy-MM-dd-HH-mm-ss";
                    String dtString = DateTime.now().toString(format);
                    filename = "download" + dtString;
                }

                InputStream input = connection.getInputStream();

                // A later download with the same name overwrites the earlier file in the cache
                // directory.
                String resultPath = this.context.getExternalCacheDir() + File.separator + filename;
                FileOutputStream output = new FileOutputStream(resultPath);

                // Copies in 4096-byte chunks until read returns -1.
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.close();
                input.close();
                connection.disconnect();

                // Keeps the server's Content-Type, which openFile uses as the intent's data type.
                DownloadedFile downloadedFile = new DownloadedFile(urlArg, resultPath, contentType);

                if (rememberFile) {
                    preferencesManager.addDownloadedFile(downloadedFile);
                }
                openFile(downloadedFile);
            } else {
                connection.disconnect();
                ProgressIntentReceiver.broadcastProgressHideIntent(this.context);
                this.toaster.showToast(R.string.something_went_wrong_try_again);
            }
        } catch (Exception e){
            // Any exception thrown in the try block, from opening the connection to writing the
            // file, hides the progress UI and shows the generic toast.
            ProgressIntentReceiver.broadcastProgressHideIntent(this.context);
            this.toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    /**
     * Unlike the general download, the local copy is always checked here, and responseReceived
     * always records the new file.
     */
    @Background
    public void downloadAndOpenSiaFile(final String urlArg) {

        DownloadedFile downloadedFile = preferencesManager.getDownloadedFile(urlArg);

        if (downloadedFile != null) {
            File f = new File(downloadedFile.getLocalPath());
            if (f.exists()) {
                openFile(downloadedFile);
                return;
            } else {
                preferencesManager.removeDownloadedFile(urlArg);
            }
        }

        // Check network
        if (!networkCheckerService.checkNetworkAndShowToast()) return;

        // Stays null only if the extraction below throws; in that case nothing is downloaded and
        // no progress is shown.
        String fileName = null;

        try {
            // Takes the text after the last slash; with no slash, index -1 + 1 keeps the whole
            // string. For ".../files/a.pdf?x=1" this gives "a.pdf?x=1", which the next step cuts
            // to a.pdf.
            fileName = urlArg.substring(urlArg.lastIndexOf('/') + 1);

            // Strip a trailing query part from the file name.
            if (!StringUtils.isNullOrEmpty(fileName) && fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("?"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Download from REST API
        if (fileName != null) {
            // Show progress UI
            ProgressIntentReceiver.broadcastProgressShowIntent(this.context);
            try {
                // The REST call runs synchronously on this background thread; responseReceived is
                // then posted to the UI thread, where the file is written and opened.
                Response response = this.restClient.instance().getFile(fileName);
                responseReceived(response, urlArg);
            } catch (Exception | RestException e) {
                ProgressIntentReceiver.broadcastProgressHideIntent(this.context);
                this.toaster.showToast(R.string.something_went_wrong_try_again);
            }
        }
    }

    /**
     * Takes the file name from the Content-Disposition header and derives the MIME type from its
     * extension. It then writes the body into the cache directory, records the file and opens it.
     */
    @UiThread
	protected void responseReceived(Response response, final String url) {

        String fileName = null;
        // Header names are compared in upper case, so any casing matches; the loop stops at the
        // first such header that has a value.
        for (int i = 0; i < response.getHeaders().size(); i++) {
            Header h = response.getHeaders().get(i);

            String headerName = h.getName();
            if (headerName != null && "CONTENT-DISPOSITION".equals(headerName.toUpperCase())) {
                String value = h.getValue();
                if (value != null) {
                    // Content-Disposition: attachment; filename="myfile.suffix"
                    // Look for '=' before the last character; quotes are removed below
                    fileName = value.substring(value.substring(0, value.length() - 1).lastIndexOf('=') + 1, value.length());
                    break;
                }
            }
        }

        String fileExtension = null;

        // Quotes are stripped and the name is cut to its last path part before the extension is
        // taken.
        if (fileName != null) {
            fileName = fileName.replace("\"", ""); // It works with no quotes; get rid of them just in case.
            fileName = fileNameOnly(fileName);
            // The extension is everything after the last dot; with no dot, lastIndexOf gives -1
            // and the whole name is looked up as the extension.
            int fileExtensionIndex = fileName.lastIndexOf('.');
            fileExtension = fileName.substring(fileExtensionIndex + 1);
        }


        String mime = null;
        if (fileExtension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }

        // Without a known MIME type nothing is written: the progress UI is hidden and a literal
        // message is shown.
        if (mime == null) {
            ProgressIntentReceiver.broadcastProgressHideIntent(this.context);
            this.toaster.showToast("Cannot open this file");
            return;
        }

        // Get the file
        byte []bytes = ((TypedByteArray) response.getBody()).getBytes();

        // Create the file
        File cacheDir = this.context.getExternalCacheDir();
        try {
            File resultFile = new File(cacheDir, fileName);
            FileOutputStream stream = new FileOutputStream(resultFile);
            IOUtils.write(bytes, stream);
            stream.flush();
            stream.close();

            // Open the file
            DownloadedFile downloadedFile = new DownloadedFile(url, resultFile.getAbsolutePath(), mime);
            // Always recorded, so the next call for the same URL reuses this file while it exists.
            preferencesManager.addDownloadedFile(downloadedFile);
            openFile(downloadedFile);

        } catch (FileNotFoundException ex) {
            this.toaster.showToast(R.string.something_went_wrong_try_again);
        } catch (IOException ex) {
            this.toaster.showToast(R.string.something_went_wrong_try_again);
        } catch (ActivityNotFoundException ex) {
            // No Application Found to open this file
            Utils.showMessage(this.context, this.context.getString(R.string.No_App_Found));
        } catch (Exception ex) {
            this.toaster.showToast(R.string.something_went_wrong_try_again);
        }
    }

    /**
     * Returns null for null, the last path part otherwise, and empty for . or ..; for example
     * "a/b/c.pdf" gives c.pdf.
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String baseName = new File(name).getName();
        return ".".equals(baseName) || "..".equals(baseName) ? "" : baseName;
    }

    /**
     * Builds a content URI under the authority package name + ".provider" and starts a view intent
     * with read permission granted. It then hides the progress UI whatever the outcome.
     */
    private void openFile(DownloadedFile downloadedFile){
        try {
            File fileToOpen = new File(downloadedFile.getLocalPath());
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileToOpen);
            android.content.Intent intent = new android.content.Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, downloadedFile.getMime());
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No Application Found to open this file
            Utils.showMessage(this.context, this.context.getString(R.string.No_App_Found));
        } catch (Exception ex) {
            this.toaster.showToast(R.string.something_went_wrong_try_again);
        }

        // Hide progress UI
        ProgressIntentReceiver.broadcastProgressHideIntent(this.context);
    }
}
