/*
 * Builds and shows a share chooser dialog for any ICanBeShared object. showShareDialogFor queries
 * the installed apps that accept ACTION_SEND with text/plain and keeps that list for
 * ShareIntentAdapter, which fills a grid with app labels and icons. It also records which packages
 * accept text/html. Tapping a cell builds an explicit send intent for that app, with a body shaped
 * by its package, starts it and dismisses the dialog. The list, adapter, inflater and dialog are
 * instance fields replaced on every call, so a later call changes what an earlier dialog's handler
 * and adapter read.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The RootContext and Bean fields are filled by ShareDialogFactory_, so instances should come from
 * its getInstance_ rather than from new.
 */
@EBean
public class ShareDialogFactory {

    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected Toaster toaster;

    /**
     * Apps accepting plain-text sends; adapter rows and click positions both index into this list,
     * so it must not change while a dialog is open.
     */
    private List<ResolveInfo> plainTextActivities;
    /**
     * Packages that also accept text/html; it is consulted only for apps that are neither facebook
     * nor twitter matches.
     */
    private Set<String> htmlActivitiesPackages;

    private LayoutInflater layoutInflater;

    private ShareIntentAdapter shareIntentAdapter;
    private Dialog dialog;

    private static final String TAG = "ShareDialogFactory";

    public void showShareDialogFor(final ICanBeShared objectToShare) {
        if (objectToShare == null) {
            return;
        }

        final String subject = objectToShare.getShareSubject();
        // The link is made absolute once here; each branch below treats a null result as having no
        // link.
        final String link = UrlUtils.getAbsoluteUrl(objectToShare.getShareLink());
        layoutInflater = LayoutInflater.from(context);

        Intent senderIntent = new Intent(Intent.ACTION_SEND);
        senderIntent.setType("text/plain");
        plainTextActivities = context.getPackageManager().queryIntentActivities(senderIntent, 0);

        // With no plain-text targets, no dialog is built and a toast is shown instead.
        if (plainTextActivities.size() > 0) {
            htmlActivitiesPackages = new HashSet<>();
            // Reuses the same intent with only the MIME type changed, to find the html-capable
            // apps among installed ones.
            senderIntent.setType("text/html");

            List<ResolveInfo> htmlActivities = context.getPackageManager().queryIntentActivities(senderIntent, 0);
            for (ResolveInfo ri : htmlActivities) {
                htmlActivitiesPackages.add(ri.activityInfo.packageName);
            }

            shareIntentAdapter = new ShareIntentAdapter();

            View shareView = layoutInflater.inflate(R.layout.dialog_share_us_chooser, null);
            GridView gridView = (GridView) shareView.findViewById(R.id.resolver_grid);
            gridView.setAdapter(shareIntentAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ResolveInfo resolveInfo = shareIntentAdapter.getItem(position);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TITLE, subject);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);

                    final String LINE_BREAKS = "\n\n";

                    // Packages are matched by substring in a fixed order: facebook, then twitter,
                    // then html, then the rest. Facebook gets only the link, or the marketing URL
                    // from app settings when the link is null.
                    if (resolveInfo.activityInfo.packageName.contains("facebook")) {
                        String fbBody = link != null ? link : organizationManager.getAppSettings().getAboutInfo().getMarketingUrl();
                        intent.putExtra(Intent.EXTRA_TEXT, fbBody);
                    } else if (resolveInfo.activityInfo.packageName.contains("twitter")) {
                        // The body and link are joined by two line breaks, and the whole text is
                        // limited to 144 characters.
                        String postBody = objectToShare.getShareBody();
                        postBody = link != null ? postBody + LINE_BREAKS + link : postBody;
                        // A null text becomes empty. Longer text is cut, which can drop the link:
                        // a 140-character body plus two breaks and a 20-character link is 162
                        // characters, cut to 144.
                        if (postBody == null) {
                            postBody = "";
                        } else if (postBody.length() > 144) {
                            postBody = postBody.substring(0, 144);
                        }

                        intent.putExtra(Intent.EXTRA_TEXT, postBody);
                    } else if (htmlActivitiesPackages.contains(resolveInfo.activityInfo.packageName)) {
                        // Html-capable apps still receive a text/plain intent; their body is built
                        // exactly like the fallback branch, without a length limit.
                        String htmlBody = objectToShare.getShareBody();

                        htmlBody = link != null ? htmlBody + LINE_BREAKS + link : htmlBody;
                        intent.putExtra(Intent.EXTRA_TEXT, htmlBody);
                    } else {
                        String postBody = objectToShare.getShareBody();
                        postBody = link != null ? postBody + LINE_BREAKS + link : postBody;

                        intent.putExtra(Intent.EXTRA_TEXT, postBody);
                    }
                    Log.d(TAG, resolveInfo.activityInfo.packageName);
                    context.startActivity(intent);
                    // Dismisses the dialog held in the field, which is the one from the latest
                    // call.
                    dialog.dismiss();
                }
            });

            // At most three columns: two apps give two columns, five apps give three columns over
            // two rows.
            int columnCount = Math.min(plainTextActivities.size(), 3);
            gridView.setNumColumns(columnCount);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(objectToShare.getShareDialogTitleId());
            builder.setView(shareView);

            dialog = builder.create();
            dialog.show();
        } else {
            // The toast text is fixed English, not a string resource.
            toaster.showToast("No social apps installed.");
        }
    }

    public interface ICanBeShared {
        int getShareDialogTitleId();

        String getShareSubject();

        String getShareBody();

        String getShareLink();
    }

    /**
     * Reads the outer plainTextActivities and layoutInflater, so it only works after
     * showShareDialogFor has set them.
     */
    public class ShareIntentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows before any list has been loaded.
            return plainTextActivities != null ? plainTextActivities.size() : 0;
        }

        @Override
        public ResolveInfo getItem(int position) {
            return plainTextActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled grid cell when the GridView passes one, and inflates a new one
            // only otherwise.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.griditem_share_us, parent, false);
            }

            bindView(convertView, plainTextActivities.get(position));
            return convertView;
        }

        private void bindView(View view, ResolveInfo item) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
            // Shows the owning application's label and icon, so two activities from one app appear
            // identical in the grid.
            text.setText(item.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            icon.setImageDrawable(
                    item.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        }
    }

}
