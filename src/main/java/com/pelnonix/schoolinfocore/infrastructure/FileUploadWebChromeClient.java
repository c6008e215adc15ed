/*
 * Lets file inputs in a WebView pick a file through the system chooser, launched from the hosting
 * fragment. The openFileChooser overloads store a single-Uri callback. onShowFileChooser stores an
 * array callback and first requests storage read permission if it is missing. openFileChooserCall
 * starts the chooser. handleFileSelection takes the activity result, turns the picked content into
 * a file Uri, delivers it to whichever callback is pending and clears both.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.util.MediaUtility;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.File;

public class FileUploadWebChromeClient extends WebChromeClient {
    /**
     * Both request codes are 1; one goes to startActivityForResult and the other to
     * requestPermissions, so they come back through different fragment callbacks.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private Fragment fragment;

    public FileUploadWebChromeClient(Fragment fragment) {
        this.fragment = fragment;
    }

    public void openFileChooser( ValueCallback<Uri> uploadMsg) {
        filePathCallback = uploadMsg;

        openFileChooserCall();
    }

    public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
        filePathCallback = uploadMsg;

        openFileChooserCall();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        filePathCallback = uploadMsg;

        openFileChooserCall();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {

        filePathCallbackLollipop = uploadMsg;

        // When permission is missing, only the request is made and no chooser opens here; opening
        // it after a grant is left to whoever handles the permission result.
        if (ContextCompat.checkSelfPermission(this.fragment.getContext(),
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
        }
        else {
            openFileChooserCall();
        }

        // Returning true tells the WebView that this client handles the request and will answer
        // the stored callback.
        return true;
    }
    public void openFileChooserCall() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        fragment.startActivityForResult(Intent.createChooser(i,"File chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    public void handleFileSelection(int resultCode, Intent data) {
        if (this.filePathCallback != null) {
            // A cancelled or empty result gives null, and so does a content Uri whose file path
            // MediaUtility cannot resolve.
            Uri result = (data == null || resultCode != android.app.Activity.RESULT_OK) ? null : data.getData();

            Uri uriResult = null;

            if (result != null)
            {
                String path = MediaUtility.getPath(fragment.getActivity(), result);
                if (!StringUtils.isNullOrEmpty(path)) {
                    File f = new File(path);
                    uriResult = Uri.fromFile(f);
                }
            }

            this.filePathCallback.onReceiveValue(uriResult);
        }
        else if (this.filePathCallbackLollipop != null) {

            Uri result = (data == null || resultCode != android.app.Activity.RESULT_OK) ? null : data.getData();

            Uri uriResult = null;

            if (result != null)
            {
                String path = MediaUtility.getPath(fragment.getActivity(), result);

                if (!StringUtils.isNullOrEmpty(path)) {
                    File f = new File(path);
                    uriResult = Uri.fromFile(f);
                }
            }
            // When nothing usable was picked, the array callback gets null rather than an empty
            // array.
            if (uriResult != null) {
                this.filePathCallbackLollipop.onReceiveValue(new Uri[] { uriResult });
            } else {
                this.filePathCallbackLollipop.onReceiveValue(null);
            }
        }

        // Both callbacks are cleared, so a later result cannot reach a callback that has already
        // been answered.
        this.filePathCallback = null;
        this.filePathCallbackLollipop = null;
    }
}
