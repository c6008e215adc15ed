/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived reads orgId,
 * newsId, special, contentTitle, message and deviceId from the payload, sets up
 * DeploymentConfiguration if needed, and asks canShowNotification whether the message may appear.
 * When it may, sendNotification posts a notification that opens StarterActivity_ with the ids, and
 * sendStackNotificationIfNeeded adds a group summary once more than one regular notification is
 * active. Both notify calls use the tag GROUP; the summary always uses the id TYPE_STACK, while
 * regular notifications use ids derived from the current time.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SiaFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Cached lazily by getNotificationManager; read it through that method, since the field starts
     * null.
     */
    private NotificationManager notificationManager;

    /* Summary Notification Keys */
    private static final String DEFAULT_GROUP = "GROUP";
    /**
     * Fixed id of the group summary. Reusing it makes each new summary replace the previous one,
     * and it lets the summary be left out when regular notifications are counted.
     */
    public static final int TYPE_STACK = -1000;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        // Main values for the notification
        Integer orgId = null, newsId = null, specialId = null;
        String contentTitle = null, message = null, tokenId = null;

        Log.d(TAG, "FCM Message Received From: " + remoteMessage.getFrom());

        // Without a data payload every value stays null, and canShowNotification then rejects the
        // message.
        if(remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            orgId = MapUtils.getInteger(data, "orgId");
            newsId = MapUtils.getInteger(data, "newsId");
            specialId = MapUtils.getInteger(data, "special");

            contentTitle = MapUtils.getString(data, "contentTitle");
            message = MapUtils.getString(data, "message");
            tokenId = MapUtils.getString(data, "deviceId");
        }

        DeploymentConfiguration deploymentConfiguration = DeploymentConfiguration_.getInstance_(getApplicationContext());

        // Set up the configuration if it has not been done yet
        if(!deploymentConfiguration.isSetupCompleted()) {
            deploymentConfiguration.setupDeploymentConfiguration(getApplicationContext(), true);
        }

        // Setup runs before this check because the check compares orgId with the configured
        // organization.
        if(this.canShowNotification(orgId, tokenId, deploymentConfiguration)) {
            // Show notification
            this.sendNotification(orgId, contentTitle, message, newsId, specialId, deploymentConfiguration);
            // The summary's title is set from the message body, not from contentTitle.
            this.sendStackNotificationIfNeeded(message, orgId, newsId, specialId);
        } else {
            Log.d(TAG, "Cannot show notification");
        }
    }

    private static final String TAG = "FirebaseMessaging";


    private boolean canShowNotification(Integer orgId, String tokenId, DeploymentConfiguration deploymentConfiguration) {
        // A message lacking deviceId or orgId is never shown.
        if(tokenId == null || orgId == null)
            return false;

        // Check if we can show the message.
        PreferencesManager prefs = PreferencesManager_.getInstance_(getApplicationContext());
        // The message's deviceId must equal the currently stored Firebase token, so messages sent
        // to an older token are dropped.
        if(tokenId == null || !tokenId.equals(prefs.getCurrentFirebaseToken())) {
            return false;
        }
        // Alerts must be enabled for this particular organization before any membership check.
        if(!prefs.isMyAlertsEnabled(orgId)) {
            return false;
        }

        // Check if the organization is added.
        if(deploymentConfiguration.getOrgId() == orgId.intValue())
            return true;

        // Otherwise the organization must be among the saved organizations, matched by id.
        List<SavedOrganization> orgs = prefs.getSavedOrganizations();
        for(SavedOrganization org : orgs) {
            if(org.getId() == orgId.intValue())
                return true;
        }

        // As a last step, any selected organization in the current district app allows the
        // message; its id is not compared with orgId here.
        PortalAppModel portalAppModel = prefs.getCurrentDistrictApp();
        if(portalAppModel != null) {
            for(PortalAppModel portal : portalAppModel.getOrganizations()) {
                if(portal.isSelected())
                    return true;
            }
        }

        return false;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    /**
     * The intent carries the org, news and special ids to StarterActivity_. NEW_TASK lets the
     * activity start from a service, and CLEAR_TOP brings an existing instance forward.
     */
    private PendingIntent buildPendingIntent( int orgId, Integer newsId, Integer specialId )
    {
        Intent intent = StarterActivity_.intent(this)
                .notificationOrgId(orgId)
                .notificationNewsId(newsId)
                .notificationSpecialId(specialId)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .get();

        // The request code comes from the current time, so each notification tends to get a
        // distinct PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite an earlier one's
        // extras. FLAG_ONE_SHOT lets it fire only once.
        return PendingIntent.getActivity(this, (int) System.currentTimeMillis() / 1000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }



    /**
     * Scales the app icon to the platform's large-icon size. The icon must resolve to a
     * BitmapDrawable, otherwise the cast throws ClassCastException.
     */
    private Bitmap getLargeIcon( ApplicationInfo applicationInfo, int orgId )
    {
        // The app icon scaled to the large icon size
        int iconResId = applicationInfo.icon;

        Resources resources = getResources();
        int largeIconHeight = (int)resources.getDimension(android.R.dimen.notification_large_icon_height);
        int largeIconWidth = (int)resources.getDimension(android.R.dimen.notification_large_icon_width);

        Drawable iconDrawable = ContextCompat.getDrawable(this, iconResId);
        Bitmap iconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
        // Passing false skips bilinear filtering while scaling.
        return Bitmap.createScaledBitmap(iconBitmap, largeIconWidth, largeIconHeight, false);
    }


    /**
     * Always returns the same drawable, whatever app info or organization is passed.
     */
    private int getSmallIconResId( ApplicationInfo applicationInfo, int orgId ) {
        return R.drawable.notification_icon;
    }

    /**
     * Android O and later need a channel id, so the channel constructor is used there and the
     * channel-less one on older versions.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, SiaNotification.NEWS_NOTIFICATION_CHANNEL);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        return notificationBuilder;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *  @param orgId
     * @param contentTitle
     * @param message FCM message body received.
     */
    private void sendNotification(int orgId, String contentTitle, String message,
                                  Integer newsId, Integer specialId, DeploymentConfiguration deploymentConfiguration)
    {
        Log.d(TAG, "Building notification");

        NotificationManager notificationManager = getNotificationManager();

        // Notification pending intent
        PendingIntent pendingIntent = buildPendingIntent(orgId, newsId, specialId);

        // Any failure while building, such as a missing package or a non-bitmap icon, is caught
        // and logged, and no notification is shown.
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            final NotificationCompat.Builder notificationBuilder = getNotificationBuilder();

            notificationBuilder.setSmallIcon(getSmallIconResId(ai, orgId))
                    .setLargeIcon(getLargeIcon(ai, orgId))
                    .setContentTitle(contentTitle)
                    .setAutoCancel(true)
                    .setStyle( new NotificationCompat.BigTextStyle().bigText(message) )
                    .setContentText(message)
                    .setGroup(DEFAULT_GROUP)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // Auto-cancel is set on both the builder and the flags; sound, lights and vibration
            // are added on top of the builder's defaults.
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            if (notificationManager != null) {
                // The tag and id together identify a notification. Messages arriving close
                // together in time can compute the same id and replace each other instead of
                // stacking.
                notificationManager.notify(DEFAULT_GROUP, (int) System.currentTimeMillis() / 1000, notification);
                Log.d(TAG, "Showing notification");
            } else {
                Log.d(TAG, "Unable to Show Notification. Notification manager is null");
            }

        } catch (final Exception e) {
            e.printStackTrace();

            Log.d(TAG, "Unexpected error", e);
        }
    }

    private void sendStackNotificationIfNeeded( String contentTitle, int orgId, Integer newsId, Integer specialId )
    {

        // getActiveNotifications requires API 23, so older devices never get a summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Get all active notifications except the summary
            StatusBarNotification[] activeNotifications = getNotificationManager().getActiveNotifications();

            ArrayList<StatusBarNotification> notificationList = new ArrayList<>();
            for (StatusBarNotification activeNotification : activeNotifications)
            {
                // Leaves out the existing summary by its id, so only regular notifications are
                // counted and listed.
                if(activeNotification.getId() != TYPE_STACK)
                    notificationList.add(activeNotification);
            }
            // A summary is posted only when at least two regular notifications are active: one
            // active gives none, two give a summary listing both titles.
            if (notificationList.size() > 1)
            {
                NotificationCompat.Builder notificationBuilder = getNotificationBuilder();
                notificationBuilder.setContentTitle(contentTitle).setContentText("New notifications");

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                for (StatusBarNotification notification : notificationList)
                {
                    // Each inbox line is a notification's title from its extras; notifications
                    // without a title add no line.
                    String title = (String) notification.getNotification().extras.get(Notification.EXTRA_TITLE);
                    if (title != null)
                    {
                        inboxStyle.addLine(title);
                    }
                }

                inboxStyle.setSummaryText("New notifications");
                notificationBuilder.setStyle(inboxStyle);

                PackageManager pm = getPackageManager();
                ApplicationInfo ai = null;
                try
                {
                    ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }

                // If the app info lookup failed, the summary is built without icons.
                if (ai != null)
                {
                    notificationBuilder.setSmallIcon(getSmallIconResId(ai, orgId));
                    notificationBuilder.setLargeIcon(getLargeIcon(ai, orgId));
                }

                notificationBuilder
                        .setGroup(DEFAULT_GROUP)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                // Notification pending intent
                notificationBuilder.setContentIntent(buildPendingIntent(orgId, newsId, specialId));

                Notification notification = notificationBuilder.build();

                // DEFAULT_ALL replaces whatever defaults the builder had set.
                notification.defaults = Notification.DEFAULT_ALL;
                // The same tag and TYPE_STACK id make this update the single summary in place
                // rather than add another.
                getNotificationManager().notify(DEFAULT_GROUP, TYPE_STACK, notification);
            }
        }
    }
}
