/*
 * Checks whether the current organization is marked as canceled and, if so, shows a dialog with
 * its info text, header image and optional actions to send feedback by e-mail or to switch
 * organization. showDialogIfNeeded stores the activity, app settings and cancellation info in
 * fields. showDialog and both button handlers read those fields later, so showDialogIfNeeded must
 * run first on the same instance.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.CancellationInfo;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.CanceledOrgDialog;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class CanceledOrgDialogFactory {
    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    private AppCompatActivity activity;
    private AppSettings appSettings;
    private CancellationInfo cancellationInfo;

    /**
     * Returns true as soon as cancellation is detected; the dialog itself is shown later on the UI
     * thread. If the settings are null, cancellationInfo is cleared and no dialog is shown.
     */
    public boolean showDialogIfNeeded(AppCompatActivity activity) {
        // The fields are overwritten on each call; a dialog that is already queued reads whatever
        // the latest call stored.
        this.activity = activity;
        this.appSettings = this.organizationManager.getAppSettings();

        if (this.appSettings != null) {
            cancellationInfo = this.appSettings.getCancellationInfo();
        } else {
            cancellationInfo = null;
        }

        if (cancellationInfo != null && cancellationInfo.isCanceled()) {
            showDialog();
            return true;
        }

        return false;
    }

    @UiThread
    protected void showDialog() {
        CanceledOrgDialog dialog = new CanceledOrgDialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_canceled_org);
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);

        View view = dialog.findViewById(R.id.canceled_org_dialog_container);

        ImageView headerImage = view.findViewById(R.id.canceledOrgHeader);
        SiaGlide.load(activity, headerImage, UrlUtils.getFileResourceUrl(this.appSettings.getImages().getNewsfeedHeader()));

        TextView textView = view.findViewById(R.id.canceledOrgText);
        textView.setText(this.cancellationInfo.getInfoText());

        Button mySchoolsButton = view.findViewById(R.id.mySchoolsButton);
        Button leaveFeedbackButton = view.findViewById(R.id.leaveFeedbackButton);
        // Without a primary contact address the feedback button is hidden, since sendMail would
        // have no receiver.
        if(StringUtils.isNullOrEmpty(this.cancellationInfo.getPrimaryContactEmail())){
            leaveFeedbackButton.setVisibility(View.GONE);
        } else {
            leaveFeedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMail();
                }
            });
        }

        // Standalone deployments hide the My Schools button; other app types open the organization
        // selector from it.
        if(this.deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.STANDALONE) {
            mySchoolsButton.setVisibility(View.GONE);
        } else {
            mySchoolsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrganizationSelector();
                }
            });
        }

        dialog.show();
    }

    /**
     * The feedback mail goes to the primary contact with the configured bcc and no cc. The subject
     * is the organization name followed by " App", and the body is the cancellation e-mail text.
     */
    private void sendMail() {
        String bcc = this.cancellationInfo.getBccEmail();
        String subject = this.appSettings.getOrganizationName() + " App";
        String receiver = this.cancellationInfo.getPrimaryContactEmail();
        String text = this.cancellationInfo.getCancellationEmailText();

        Utils.sendMail(this.activity,receiver,null,bcc,subject,text);
    }

    private void showOrganizationSelector() {
        // Opens the organization list with CLEAR_TOP and NEW_TASK, so an existing instance in the
        // target task is brought forward and the activities above it are finished.
        Intent intent = new Intent(activity, PortalAppOrganizationsActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
