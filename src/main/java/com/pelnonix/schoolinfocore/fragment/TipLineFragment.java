/*
 * Shows a tip-submission screen: it loads the organization's disclaimer text, lets the user pick a
 * photo, and posts the typed tip (with an optional image) through the REST client. Network calls
 * run on background threads and report back through main-thread methods, which check the shared
 * paused flag before touching views. While a send is in progress the send menu item and the
 * choose-file button are disabled, and sendTipDone re-enables them. The picked image is kept in
 * selectedImageBitmap between onActivityResult and sendTip, and is cleared after a successful
 * send.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.TipLine;
import com.pelnonix.schoolinfocore.model.dto.TipLineInfo;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.mime.TypedFile;

@EFragment(R.layout.fragment_tipline)
public class TipLineFragment extends ContentFragmentBase {

  /**
   * Request code passed to startActivityForResult; onActivityResult only handles results carrying
   * this value.
   */
  private static final int SELECT_PHOTO = 100;
  @ViewById
  protected EditText tipLineTip;
  @ViewById
  protected EditText tipLineName;
  @ViewById
  protected EditText tipLineEmail;
  @ViewById
  protected EditText tipLinePhone;
  @ViewById
  protected ImageView tipLineSelectedImage;
  @ViewById
  protected TextView tipLineDisclaimerText;
  @ViewById
  protected Button tipLineChooseFile;
  @ViewById
  protected SiaShadowLayout tipLineContainer;
  @OptionsMenuItem(R.id.actionSendTip)
  protected MenuItem actionSendTip;
  @Bean
  protected OrganizationManager organizationManager;
  /**
   * Upload-sized bitmap decoded at about 1280 px per side; null means sendTip posts no file part.
   */
  private Bitmap selectedImageBitmap;
  @Bean
  protected RestService restClient;
  @Bean
  protected AppThemeService appThemeService;

  @Override
  protected boolean hasOptionsMenuInternal() {
    return true;
  }

  @AfterInject
  protected void afterInjectTipLineFragment() {
    // Starts the disclaimer fetch as soon as the beans are injected, so it can run while the view
    // is still being built.
    getTipLineInfo();
  }

  @Background
  protected void getTipLineInfo() {
    // Stays null when the request throws, and getTipLineInfoDone then leaves the disclaimer text
    // as it is.
    TipLineInfo tipLineInfo = null;
    try {
      tipLineInfo = restClient.instance().getTipLineInfo(organizationManager.getCurrentOrgId());
    } catch (Exception ex) {
      ex.printStackTrace();
    } catch (RestException ex) {
      Utils.showMessage(mainActivity, ex.getMessage());
    }
    getTipLineInfoDone(tipLineInfo);
  }

  @UiThread
  protected void getTipLineInfoDone(TipLineInfo tipLineInfo) {
    // Skips the update while the fragment is paused, so a late reply does not write to views that
    // may be gone.
    if (paused) {
      return;
    }
    if (tipLineInfo == null) {
      return;
    }
    tipLineDisclaimerText.setText(tipLineInfo.getDisclaimerText());
  }

  @AfterViews
  protected void afterViewsTipLineFragment() {
    appThemeService.setTheme(tipLineContainer);
  }

  @Click(R.id.tipLineChooseFile)
  protected void tipLineChooseFileClick() {
    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    photoPickerIntent.setType("image/*");
    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    // Cancelled picks and results for other request codes are ignored here.
    if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
      Uri selectedImage = imageReturnedIntent.getData();
      try {

        // Decodes the same Uri twice: a large copy kept for upload and a roughly 100 px copy that
        // is only used for the on-screen preview.
        selectedImageBitmap = decodeUri(selectedImage, 1280);
        Bitmap preview = decodeUri(selectedImage, 100);
        tipLineSelectedImage.setImageBitmap(preview);

      } catch (FileNotFoundException e) {
        Log.e("Image Selected", Arrays.toString(e.getStackTrace()));
      }
    }
  }

  // Decodes the image, downsampled by powers of two while both sides stay at least preferredSize.
  private Bitmap decodeUri(Uri selectedImage, int preferredSize) throws FileNotFoundException {
    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    // The first pass reads only the image size into outWidth and outHeight and allocates no
    // pixels.
    boundsOptions.inJustDecodeBounds = true;
    InputStream stream = mainActivity.getContentResolver().openInputStream(selectedImage);
    BitmapFactory.decodeStream(stream, null, boundsOptions);
    int width = boundsOptions.outWidth;
    int height = boundsOptions.outHeight;
    int scale = 1;
    while (true) {
      // Stops before a halving would drop either side below preferredSize. For example, a
      // 4000x3000 image with 1280 halves once to 2000x1500 (scale 2), because the next halving
      // would give 1000. With 100 it halves four times to 250x187 (scale 16).
      if (width / 2 < preferredSize || height / 2 < preferredSize) {
        break;
      }
      width /= 2;
      height /= 2;
      scale *= 2;
    }
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    decodeOptions.inSampleSize = scale;
    // Opens a new stream because the bounds pass has already consumed the first one.
    stream = mainActivity.getContentResolver().openInputStream(selectedImage);
    return BitmapFactory.decodeStream(stream, null, decodeOptions);
  }

  @UiThread
  protected void sendTipDone(ApiOperationResult apiOperationResult) {
    // Hides the progress indicator before the paused check, so it never stays on screen after a
    // send finishes.
    ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    if (paused) {
      // enableSendTipAction and enableChooseFile return early while paused, so the controls are
      // re-enabled directly here.
      if (actionSendTip != null) {
        actionSendTip.setEnabled(true);
      }
      if (tipLineChooseFile != null) {
        tipLineChooseFile.setEnabled(true);
      }
      return;
    }
    if (apiOperationResult == null) {
      return;
    }
    if (apiOperationResult.isSuccess()) {
      Utils.showMessage(mainActivity, getString(R.string.Your_tip_has_been_sent));
      tipLineTip.setText("");
      tipLineName.setText("");
      tipLineEmail.setText("");
      tipLinePhone.setText("");
      // Clears the stored bitmap so the next tip is sent without the old image.
      selectedImageBitmap = null;
      tipLineSelectedImage.setImageBitmap(null);
    } else {
      Utils.showMessage(mainActivity, apiOperationResult.getMessage());
    }
    enableSendTipAction(true);
    enableChooseFile(true);
  }

  @UiThread
  protected void enableSendTipAction(boolean enable) {
    if (paused) {
      return;
    }
    if (actionSendTip != null) {
      actionSendTip.setEnabled(enable);
    }
  }

  @UiThread
  protected void enableChooseFile(boolean enable) {
    if (paused) {
      return;
    }
    if (tipLineChooseFile != null) {
      tipLineChooseFile.setEnabled(enable);
    }
  }

  @Background
  protected void sendTip(TipLine tipLine) {
    // These calls post to the main thread; this method runs on a background thread.
    enableSendTipAction(false);
    enableChooseFile(false);
    Utils.hideKeyboard(mainActivity);
    ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
    ApiOperationResult res = null;
    if (selectedImageBitmap == null) { //NO FILE
      try {
        res = restClient.instance().sendTip(organizationManager.getCurrentOrgId(), tipLine.getBody(), tipLine.getName(), tipLine.getEmail(), tipLine.getPhone(), null);
      } catch (Exception ex) {
        ex.printStackTrace();
      } catch (RestException ex) {
        Utils.showMessage(mainActivity, ex.getMessage());
      }
    } else {
      // A single fixed cache file is created or reused for every send, and each image overwrites
      // it.
      File photoTmpFile = new File(mainActivity.getCacheDir(), "sia_tipline_tmp");
      try {
        photoTmpFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // Re-encodes the bitmap as lossless PNG, which matches the image/png type given to TypedFile
      // below.
      selectedImageBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
      byte[] bitmapdata = bos.toByteArray();
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(photoTmpFile);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      if (fos != null) {
        try {
          fos.write(bitmapdata);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        res = restClient.instance().sendTip(organizationManager.getCurrentOrgId(), tipLine.getBody(), tipLine.getName(), tipLine.getEmail(), tipLine.getPhone(), new TypedFile("image/png", photoTmpFile));
      } catch (Exception ex) {
        ex.printStackTrace();
      } catch (RestException ex) {
        Utils.showMessage(mainActivity, ex.getMessage());
      }
    }
    // Always reached, even when both catches ran; res is then null.
    sendTipDone(res);
  }

  @OptionsItem
  protected void actionSendTipSelected() {
    String tipText = String.valueOf(tipLineTip.getText());
    // An empty tip only shows a message; name, email and phone may be blank.
    if (tipText == null || StringUtils.isNullOrEmpty(tipText)) {
      Utils.showMessage(mainActivity, getString(R.string.No_tip_to_send));
    } else {
      String name = String.valueOf(tipLineName.getText());
      String email = String.valueOf(tipLineEmail.getText());
      String phone = String.valueOf(tipLinePhone.getText());
      TipLine tipLine = new TipLine();
      tipLine.setBody(tipText);
      tipLine.setName(name);
      tipLine.setEmail(email);
      tipLine.setPhone(phone);
      sendTip(tipLine);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.tip_line, menu);
    // Keeps a reference to the send item so the send methods can enable or disable it.
    actionSendTip = menu.findItem(R.id.actionSendTip);
    appThemeService.setToolbarMenuIcons(menu);
    super.onCreateOptionsMenu(menu, inflater);
  }


}
