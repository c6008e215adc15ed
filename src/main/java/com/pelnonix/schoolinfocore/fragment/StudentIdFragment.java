/*
 * Shows the student ID card linked to this device for the current organization, or a form to link
 * one. Once beans are injected, a background call asks StudentIdCardService for a card. The
 * UI-thread callback then shows the card, or the form when no card comes back. Submitting the form
 * sends the last name, student ID and Firebase token to the REST service, and a success result
 * runs the card lookup again. Unlinking asks for confirmation, calls the REST service with the
 * token, then clears the stored card and associated ID in preferences; UI-thread callbacks do
 * nothing while the fragment is paused.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.StudentBadgeAdapter;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.StudentBadge;
import com.pelnonix.schoolinfocore.model.dto.StudentIdAssociation;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StudentIdCardService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaListView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The card and the form share one layout; showStudentIdCard and showAssociateForm swap which of
 * the two containers is visible.
 */
@EFragment(R.layout.fragment_student_id)
public class StudentIdFragment extends ContentFragmentBase {
    @Bean
    protected RestService restService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected StudentBadgeAdapter studentBadgeAdapter;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected StudentIdCardService studentIdCardService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @ViewById
    protected SiaShadowLayout studentIdFormContainer;
    @ViewById
    protected EditText studentIdLastName;
    @ViewById
    protected EditText studentIdStudentId;
    @ViewById
    protected Button studentIdGetIdButton;

    @ViewById
    protected SiaShadowLayout studentIdContainer;
    @ViewById
    protected TextView studentIdCardName;
    @ViewById
    protected TextView studentIdCardGradeLabel;
    @ViewById
    protected TextView studentIdCardGrade;
    @ViewById
    protected TextView studentIdCardStudentId;
    @ViewById(R.id.studentIdCardImage)
    protected ImageView studentIdCardImage;
    @ViewById
    protected ImageView studentIdCardBarcode;
    @ViewById
    protected Button studentIdCardDisassociate;
    @ViewById
    protected SiaListView studentIdCardBadgesListView;

    /**
     * Holds the last card returned by the lookup, set only when that result is non-null;
     * showStudentIdCard and loadBarcode read it and expect it to be set.
     */
    protected StudentIdCard studentIdCard;

    /**
     * Runs once beans are injected and before views are bound, so the lookup starts early and its
     * result reaches the views only through the UI-thread callback.
     */
    @AfterInject
    protected void afterInjectStudentIdFragment() {
        getStudentIdCard();
    }

    /**
     * Applies the organization theme to both containers and to the unlink button's text once the
     * views are bound.
     */
    @AfterViews
    protected void afterViewsStudentIdFragment() {
        appThemeService.setTheme(studentIdFormContainer);
        appThemeService.setTheme(studentIdContainer);
        appThemeService.setTextColor(studentIdCardDisassociate);
    }

    /**
     * Keeps the service call off the UI thread and passes its result, a card or null, straight to
     * the UI-thread callback.
     */
    @Background
    protected void getStudentIdCard() {
        getStudentIdCardDone(studentIdCardService.getStudentIdCard());
    }

    /**
     * When paused, the whole result is dropped so no views are touched after the user has left. A
     * null card means none is linked, so the form is shown instead.
     */
    @UiThread
    protected void getStudentIdCardDone(StudentIdCard studentIdCard) {
        if (!paused) {
            if (studentIdCard != null) {
                this.studentIdCard = studentIdCard;
                showStudentIdCard();
            } else {
                showAssociateForm();
            }
        }
    }

    /**
     * Requires studentIdCard to be set. Saves the card's id as the associated student id, hides
     * the form, fills in the name, ID, photo and barcode, tints the unlink button and binds the
     * badge list.
     */
    protected void showStudentIdCard() {
        Utils.hideKeyboard(mainActivity);
        preferencesManager.setAssociatedStudentId(studentIdCard.getId());
        studentIdFormContainer.setVisibility(View.GONE);
        studentIdContainer.setVisibility(View.VISIBLE);
        // The grade label and value are made visible only when a grade exists; for a null or empty
        // grade they keep whatever visibility they already had, since nothing here hides them.
        if (StringUtils.isNullOrEmpty(studentIdCard.getGrade()) == false) {
            studentIdCardGradeLabel.setVisibility(View.VISIBLE);
            studentIdCardGrade.setVisibility(View.VISIBLE);
            studentIdCardGrade.setText(studentIdCard.getGrade());
        }
        // Joins first and last name with one space, e.g. "Ana" and "Lee" give "Ana Lee";
        // String.format prints a null part as "null".
        studentIdCardName.setText(String.format("%s %s", studentIdCard.getFirstName(), studentIdCard.getLastName()));
        studentIdCardStudentId.setText(studentIdCard.getStudentId());
        SiaGlide.load(mainActivity, studentIdCardImage, UrlUtils.getFileResourceUrl(studentIdCard.getImageUrl()));

        loadBarcode();

        // SRC_IN keeps the background's shape but replaces its color with the theme's button
        // color.
        studentIdCardDisassociate.getBackground().setColorFilter(organizationManager.getAppTheme().getButtonColor(), PorterDuff.Mode.SRC_IN);

        // Replaces the adapter's badges with this card's badges, attaches the adapter, then
        // notifies it so the list redraws.
        studentBadgeAdapter.setBadges(studentIdCard.getBadges());
        studentIdCardBadgesListView.setAdapter(studentBadgeAdapter);
        studentBadgeAdapter.notifyDataSetChanged();

        // Each tap builds a new dialog for the tapped badge showing its name and image; the OK
        // button only dismisses it.
        studentIdCardBadgesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentBadge studentBadge = (StudentBadge) parent.getItemAtPosition(position);

                final Dialog dialog = new Dialog(mainActivity);
                dialog.setContentView(R.layout.dialog_studentbadge);
                dialog.setTitle("Badge Info");

                TextView badgeName = (TextView) dialog.findViewById(R.id.studentBadgeDialogName);
                badgeName.setText(studentBadge.getName());

                ImageView badgeImage = (ImageView) dialog.findViewById(R.id.studentBadgeDialogImage);
                SiaGlide.load(mainActivity, badgeImage, UrlUtils.getFileResourceUrl(studentBadge.getImageUrl()));

                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Builds the barcode URL from the current organization id and the card's barcode data, then
     * loads the image as a bitmap and sizes the barcode view to fit it.
     */
    private void loadBarcode() {
        String barcodeUrl = UrlUtils.getAbsoluteUrl(String.format("BarCode/GenerateBarCode?organizationId=%d&data=%s", organizationManager.getCurrentOrgId(), studentIdCard.getStudentIdBarcodeData()));
        // Loads into a SimpleTarget rather than straight into the ImageView so the view's height
        // can be set before the bitmap is shown; disk and memory caching are both left on.
        GlideApp.with(mainActivity)
                .asBitmap()
                .load(barcodeUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.NORMAL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Barcode height is capped at 200dp
                        int height = DisplayUtils.dpToPx(resource.getHeight(), mainActivity);
                        // The bitmap's height goes through dpToPx and is then clamped to
                        // dpToPx(200); e.g. if these give 500 and 400, the view height becomes
                        // 400.
                        int maxHeight = DisplayUtils.dpToPx(200, mainActivity);
                        if (height > maxHeight) {
                            height = maxHeight;
                        }
                        // Changes the height through the view's existing layout params before the
                        // bitmap is set on the view.
                        studentIdCardBarcode.getLayoutParams().height = height;
                        studentIdCardBarcode.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Switches visibility only; the field text and studentIdCard are left as they are.
     */
    protected void showAssociateForm() {
        studentIdContainer.setVisibility(View.GONE);
        studentIdFormContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Stops before building a request when there is no network, because the checker has already
     * shown a toast. Field text is sent exactly as typed, with no trimming or empty check.
     */
    @Click(R.id.studentIdGetIdButton)
    protected void studentIdGetIdButtonClick() {
        boolean hasNetwork = networkCheckerService.checkNetworkAndShowToast();
        if (hasNetwork == false) {
            return;
        }
        StudentIdAssociation association = new StudentIdAssociation();
        association.setDeviceId(firebaseTokenService.getToken());
        association.setLastName(studentIdLastName.getText().toString());
        association.setStudentId(studentIdStudentId.getText().toString());
        associateDevice(association);
    }

    /**
     * The unlink call runs only if the user confirms the dialog.
     */
    @Click(R.id.studentIdCardDisassociate)
    protected void studentIdCardDisassociateClick() {
        Utils.showConfirmation(mainActivity, R.string.Student_Id_Will_Remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                disassociateDevice();
            }
        });
    }

    /**
     * Any failure is printed and leaves the result null, and associationDone ignores a null
     * result, so a failed call shows the user nothing.
     */
    @Background
    protected void associateDevice(StudentIdAssociation association) {
        ApiOperationResult operationResult = null;
        try {
            operationResult = restService.instance().associateStudentId(organizationManager.getCurrentOrgId(), association);
        } catch (Exception ex) {
            ex.printStackTrace();

        } catch (RestException ex) {
            ex.printStackTrace();
        }
        associationDone(operationResult);
    }

    /**
     * Repeats the network check because the click path has none before the confirmation. With no
     * network it returns without calling disassociationDone, and the device is identified by its
     * Firebase token.
     */
    @Background
    protected void disassociateDevice() {
        boolean hasNetwork = networkCheckerService.checkNetworkAndShowToast();
        if (hasNetwork == false) {
            return;
        }
        ApiOperationResult operationResult = null;
        try {
            operationResult = restService.instance().disassociateStudentId(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken());
        } catch (Exception ex) {
            ex.printStackTrace();

        } catch (RestException ex) {
            ex.printStackTrace();
        }
        disassociationDone(operationResult);
    }

    /**
     * On success the card is fetched again rather than read from the result; on failure the
     * message from the result is shown.
     */
    @UiThread
    protected void associationDone(ApiOperationResult operationResult) {
        if (!paused && operationResult != null) {
            if (operationResult.isSuccess()) {
                getStudentIdCard();
            } else {
                Utils.showMessage(mainActivity, operationResult.getMessage());
            }
        }
    }

    /**
     * On success the form is shown, the stored card for this organization is set to null and the
     * associated student id is reset to 0; on failure the message from the result is shown.
     */
    @UiThread
    protected void disassociationDone(ApiOperationResult operationResult) {
        if (!paused && operationResult != null) {
            if (operationResult.isSuccess()) {
                showAssociateForm();
                preferencesManager.setStudentIdCard(organizationManager.getCurrentOrgId(), null);
                preferencesManager.setAssociatedStudentId(0);
            } else {
                Utils.showMessage(mainActivity, operationResult.getMessage());
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
