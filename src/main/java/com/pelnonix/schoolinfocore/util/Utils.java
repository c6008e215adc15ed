/*
 * Gathers static Android helpers that launch external apps through intents, build and show
 * dialogs, format dates, times and colors, and turn HTML fragments into complete pages for
 * display. The main path is getHtmlWrapper: it removes namespace text, unescapes entities, parses
 * with Jsoup, swaps video containers when offline, and runs linkifyAll. That last step wraps
 * e-mail addresses, phone numbers and URLs found in plain text in anchors, and the page is then
 * built around the result. Network-dependent actions first ask NetworkCheckerService_ and stop
 * when it reports no connection. The shared state is limited to the two precompiled patterns and
 * the singletons reached through getInstance_.
 */
package com.pelnonix.schoolinfocore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.NoNetworkDialog;
import com.pelnonix.schoolinfocore.view.NoNetworkDialog_;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.StrBuilder;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeVisitor;

public class Utils {

    /**
     * Chooses the target app in openShareDialog; EMAIL is accepted but that method does nothing
     * for it.
     */
    public enum ShareType {
        FACEBOOK, TWITTER, EMAIL
    }

    /**
     * Matches an optional 1–3 digit country code, a 3-digit area code (optionally in parentheses),
     * then 3 and 4 digits, each separated by an optional space, dash or dot; for example
     * "555-123-4567" and "+1 (555) 123.4567" both match in full.
     */
    private static Pattern PHONE_NUMBER_PATTERN = Pattern.compile("((\\+?((\\d{1,3}))(\\s|-|\\.)?)?(\\(?((\\d{3}))\\)?(\\s|-|\\.)?)(((\\d{3}))(\\s|-|\\.)?)(((\\d{4}))))");
    /**
     * Requires an http, https, ftp or file scheme, so bare host names are not linkified; the last
     * character class leaves out . , ; : so trailing sentence punctuation is not captured.
     */
    private static Pattern WEB_URL_PATTERN = Pattern
            .compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

    /**
     * Does nothing for a null or empty URL, and turns any launch failure, such as no app handling
     * the intent, into a toast instead of an exception.
     */
    public static void openUrlInExternalApp(Activity activity, String url) {
        if (StringUtils.isNullOrEmpty(url))
            return;

        Intent intent;
        try {
            // The comparison is case-insensitive because both checks use the lowercased URL;
            // permalink.php links skip the native-app rewrite and open as a normal view intent.
            if (url.toLowerCase().startsWith("https://www.facebook.com") && !url.toLowerCase().startsWith("https://www.facebook.com/permalink.php")) {
                intent = newFacebookIntent(activity.getPackageManager(), url);
            } else {
                Uri uri = Uri.parse(StringUtils.urlify(url));
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Toaster_.getInstance_(activity).showToast(R.string.no_app_for_action);
        }
    }

    /**
     * The network check comes first, so a toast about the connection can appear even when the URL
     * is empty and nothing would be opened.
     */
    public static void openUrlInBrowser(final Context context, String url) {
        if (!NetworkCheckerService_.getInstance_(context).checkNetworkAndShowToast())
            return;
        if (StringUtils.isNullOrEmpty(url))
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster_.getInstance_(context).showToast(R.string.something_went_wrong_try_again);
        }
    }

    /**
     * Falls back to a plain view intent for the urlified URL when the com.facebook.katana package
     * is missing, disabled or below the versionCode threshold; NameNotFoundException is swallowed
     * for that reason.
     */
    private static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(StringUtils.urlify(url));
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                if (pm.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                    // The raw URL, not the urlified one, is appended to the href parameter.
                    uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Unlike newFacebookIntent this returns null when the package is missing or disabled, so
     * callers must check for null before starting it.
     */
    public static Intent newFacebookIntentIfAvailable(PackageManager pm, String url) {
        Uri uri;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            } else {
                return null;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * The cc extra is always set, even when cc is null; the message/rfc822 type narrows the
     * chooser to e-mail clients.
     */
    public static Intent getEmailIntent(String to, String subject, String message, String cc) {
        // Compose Email
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, new String[] { cc }); // cc

        emailIntent.setType("message/rfc822");

        return emailIntent;
    }

    /**
     * Builds a full-screen dialog that cannot be closed with back or an outside tap; the
     * NoNetworkDialog view is given the dialog through setParentDialog.
     */
    public static Dialog getNetworkUnreachableDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.fullscreenDialog);
        NoNetworkDialog content = NoNetworkDialog_.build(context);
        content.setParentDialog(dialog);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * @param color
     *            is a color integer type, e.g Color.RED (as opposed to "android.R.color").
     * @return String html representation of a color, without alpha.
     */
    public static String convertColorToHexString(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0x80336699 becomes "#336699"; %06X pads
        // with zeros, so blue 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static String trimHtmlTags(String description) {
        // Html.fromHtml parses the markup and toString keeps only its text, so tags disappear
        // while entities come out decoded.
        return Html.fromHtml(description).toString();
    }

    public static String getHtmlWrapper(Context context, String body) {
        return getHtmlWrapper(context, body, null);
    }

    /**
     * A null body yields an empty page. Otherwise the text color comes from the organization theme
     * and is used both as the body text color and as the body link attribute.
     */
    public static String getHtmlWrapper(Context context, String body, String extraStyling) {

        if (body == null)
            return "<html><body></body></html>";

        String fontColor = OrganizationManager_.getInstance_(context).getAppTheme().getDynamicHtmlTextColor();

        Document document = Jsoup.parse(StringEscapeUtils.unescapeHtml4(removeXmlNamespaces(body)));

        // Must run before linkifyAll, because linkifyAll serializes the document and any change
        // made afterwards would not reach the returned string.
        replaceVideoContainerIfOffline(context, document);

        String linkifiedBody = linkifyAll(document);

        return "<html>"
                + "<head>" + getGenericStyle(extraStyling) + getFontLinks() + getViewport() + "</head>"
                + "<body "
                + "link=\"" + fontColor + "\""
                + getBodyStyle(fontColor) + ">"
                + linkifiedBody + "</body></html>";
    }

    /**
     * Variant without the theme lookup, offline video replacement, body link attribute or font
     * links: text is always black and no Context is needed.
     */
    public static String getHtmlWrapperForLoginHelp(String body, String extraStyling) {
        if (body == null)
            return "<html><body></body></html>";

        String fontColor = "#000000";

        Document document = Jsoup.parse(StringEscapeUtils.unescapeHtml4(removeXmlNamespaces(body)));

        String linkifiedBody = linkifyAll(document);

        return "<html>"
                + "<head>" + getGenericStyle(extraStyling) + getViewport() + "</head>"
                + "<body " + getBodyStyle(fontColor) + ">"
                + linkifiedBody + "</body></html>";
    }

    /**
     * extraStyling is placed as-is inside the style element after the built-in rule that keeps
     * images within the page width.
     */
    private static String getGenericStyle(String extraStyling) {
        StrBuilder result = new StrBuilder();
        result.append("<style type=\"text/css\"> ");
        result.append("img:not(a) { max-width:100% !important; height: auto; } ");
        if (!StringUtils.isNullOrEmpty(extraStyling)) {
            result.append(extraStyling);
        }
        result.append("</style>");

        return result.toString();
    }

    private static String getBodyStyle(String fontColor) {
        return "style=\"word-break: break-word; padding: 0; margin: 5px; background: transparent; color:" + fontColor + ";\"";
    }

    /**
     * Null or empty input is returned unchanged; otherwise every case-insensitive match of the
     * pattern is replaced with nothing before the body is unescaped and parsed.
     */
    private static String removeXmlNamespaces(String body) {
        if (StringUtils.isNullOrEmpty(body))
            return body;

        Pattern pattern = Pattern.compile("xmlns=\"*\"", Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        return pattern.matcher(body).replaceAll("");
    }

    /**
     * Wraps links inside text nodes and returns the body element's HTML. The anchor markup is
     * stored as text, so Jsoup escapes it on output, and the final unescapeHtml4 turns it back
     * into real tags.
     */
    private static String linkifyAll(Document document) {
        document.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                // Text directly inside an a or img element is skipped, so existing links are not
                // wrapped a second time.
                if (node instanceof TextNode && !"a".equals(node.parentNode().nodeName()) && !"img"
                        .equals(node.parentNode().nodeName())) {
                    TextNode textNode = (TextNode) node;
                    String text = textNode.text();
                    if (!StringUtils.isNullOrEmpty(text)) {
                        Matcher m = Patterns.EMAIL_ADDRESS.matcher(text);
                        while (m.find()) {
                            String matchedText = m.group();
                            String href = String.format("<a href=\"mailto:%s\">%s</a>", matchedText, matchedText);
                            // text.replace swaps every occurrence at the first find, so when the
                            // same address appears twice the next find sees its href already
                            // present and skips it instead of nesting anchors.
                            if (text.contains(href))
                                continue;
                            // The node text is rewritten and reread after each replacement, so the
                            // phone and URL passes below run on text that already holds the e-mail
                            // anchors.
                            textNode.text(text.replace(matchedText, href));
                            text = textNode.text();
                        }
                        m = PHONE_NUMBER_PATTERN.matcher(text);
                        while (m.find()) {
                            String matchedText = m.group();
                            String href = String.format("<a href=\"tel:%s\">%s</a>", matchedText, matchedText);
                            if (text.contains(href))
                                continue;
                            textNode.text(text.replace(matchedText, href));
                            text = textNode.text();
                        }
                        m = WEB_URL_PATTERN.matcher(text);
                        while (m.find()) {
                            String matchedText = m.group();
                            String href = StringUtils.addHttp(matchedText);
                            // Only the link target loses a trailing . , ; or :; the visible anchor
                            // text stays the matched text.
                            if (href.endsWith(".") || href.endsWith(",") || href.endsWith(";") || href.endsWith(":")) {
                                href = href.substring(0, href.length() - 1);
                            }
                            href = String.format("<a href=\"%s\">%s</a>", href, matchedText);
                            if (text.contains(href))
                                continue;
                            textNode.text(text.replace(matchedText, href));
                            text = textNode.text();

                        }
                    }
                } else if (node instanceof Element) {
                    // Element nodes are visited only to rewrite their style attribute.
                    Element element = (Element) node;
                    String existingStyle = element.attr("style");
                    if (!StringUtils.isNullOrEmpty(existingStyle)) {
                        // Double quotes in a style value would come back raw after the final
                        // unescapeHtml4 and end the attribute early, so they are turned into
                        // single quotes first.
                        element.attr("style", existingStyle.replace('"', '\''));
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
            }
        });
        return StringEscapeUtils.unescapeHtml4(document.body().outerHtml());
    }

    /**
     * When there is no network, the inner content of every element with class video-container is
     * replaced with an offline notice; with a network the document is left as it is.
     */
    private static void replaceVideoContainerIfOffline(Context context, Document document) {
        if (NetworkCheckerService_.getInstance_(context).hasNetwork())
            return;
        Elements videoContainers = document.select(".video-container");
        for (Element videoContainer : videoContainers) {
            videoContainer.html("<div class='offline-video'>Cannot play video offline</div>");
        }
    }

    /**
     * Null or empty input is returned unchanged; otherwise Jsoup returns the document's combined
     * text with tags removed and whitespace normalized.
     */
    public static String stripHtml(String value) {
        if (StringUtils.isNullOrEmpty(value))
            return value;
        return Jsoup.parse(value).text();
    }

    /**
     * @param fraction applies additional alpha to the set alpha.  Value should be in <0 - 1> range.
     **/
    public static int getColorWithAlpha(int color, float fraction) {
        // Multiplies the existing alpha rather than replacing it: alpha 200 with fraction 0.5
        // rounds to 100, while an opaque color with 0.25 gets 64.
        return Color.argb(Math.round(fraction * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static String createImageTag(Context context, String filename) {
        // Centers the image and caps its width at the container; the src comes from
        // UrlUtils.getFileResourceUrl for the filename.
        return "<div style=\"text-align:center;\"><img src=\"" + UrlUtils.getFileResourceUrl(filename) + "\" style=\"max-width:100%;\"/></div>";
    }

    public static void callNumber(Context activity, String number) {
        if (activity == null)
            return;

        // Spaces are removed so "555 123 4567" becomes tel:5551234567; ACTION_DIAL opens the
        // dialer with the number filled in and does not place the call.
        String uri = "tel:" + number.replace(" ", "");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);
    }

    public static void sendMail(Context activity, String emailAddress) {
        if (activity == null)
            return;

        // The chooser has an empty title; the address goes into a mailto URI built with
        // Uri.fromParts.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        activity.startActivity(Intent.createChooser
                (emailIntent, ""));
    }

    public static String getDateTimeInCommonFormat(DateTime dateTime) {
        if (dateTime == null)
            return "";
        // Uses a 12-hour clock with an AM/PM marker; commonDateFormat below produces the same text
        // from the same pattern.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm aa");
        return dateTime.toString(formatter);
    }

    public static String commonDateFormat(DateTime dateTime) {
        return dateTime != null ? dateTime.toString("MM/dd/yyyy hh:mm aa") : "";
    }

    /**
     * Looks up the message string and delegates, so context must not be null here even though the
     * String overload checks for null.
     */
    public static void showConfirmation(final Context context, int messageId, DialogInterface.OnClickListener okListener) {
        showConfirmation(context, context.getString(messageId), okListener);
    }

    public static void showConfirmation(final Context context, String message, DialogInterface.OnClickListener okListener) {
        if (context == null)
            return;

        AlertDialog dialog = new AlertDialog.Builder(context) //
                .setIcon(android.R.drawable.ic_dialog_alert) //
                .setTitle(context.getString(R.string.Are_you_sure)) //
                .setMessage(message) //
                .setPositiveButton(context.getString(R.string.Ok),
                        okListener) //
                .setNegativeButton(context.getString(R.string.cancel), null).show();
        // The default message view is centered after show(); the lookup sits in a try because a
        // missing view would cause a NullPointerException, which is then ignored.
        try {
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        } catch (Exception ignored) {
        }
    }

    public static void showMessage(Context context, final String message) {
        showMessage(context, message, null);
    }

    /**
     * Posts the dialog to the main looper, so callers may use it from any thread; the dialog
     * appears later, not when this returns.
     */
    public static void showMessage(final Context context, final String message, final Runnable onDismiss) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String correctedMessage = message;
        // A message that starts with a double quote loses its first and last characters, so a
        // JSON-style "\"Saved\"" is shown as Saved.
        if (message != null && message.startsWith("\""))
            correctedMessage = message.substring(1, message.length() - 1);
        final String finalCorrectedMessage = correctedMessage;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setMessage(finalCorrectedMessage);
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.Ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Dismisses first and then runs onDismiss, so the callback runs
                                // after the dialog has been closed.
                                if (dialogInterface != null)
                                    dialogInterface.dismiss();
                                if (onDismiss != null)
                                    onDismiss.run();
                            }
                        });
                try {
                    dialog.show();
                    TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Returns midnight on day 1 in the default time zone; monthOfYear is 1-based, as in Joda-Time.
     */
    public static DateTime getFirstDay(int year, int monthOfYear) {
        return new DateTime(year, monthOfYear, 1, 0, 0);
    }

    public static DateTime getLastDay(int year, int monthOfYear) {
        DateTime firstDay = getFirstDay(year, monthOfYear);
        // Keeps the midnight time and moves to the month's last valid day, for example the 29th
        // for February in a leap year and the 30th for April.
        return firstDay.dayOfMonth().withMaximumValue();
    }

    /**
     * Expects "H:MM" or "HH:MM" input; a value without a colon or a non-numeric hour throws.
     * Traces: "00:30" gives 12:30 AM, "12:00" gives 12:00 PM, "13:05" gives 1:05 PM; the minutes
     * part is copied as-is.
     */
    public static String get12HourFrom24HourFormat(String time) {
        String[] hourAndMinute = time.split(":");
        int hour = Integer.valueOf(hourAndMinute[0]);
        String timeUnit = "AM";
        if (hour >= 12) {
            timeUnit = "PM";
            if (hour != 12)
                hour -= 12;
        }
        if (hour == 0)
            hour = 12;
        return String.format("%d:%s %s", hour, hourAndMinute[1], timeUnit);
    }

    public static void openShareDialog(Context context, String description, ShareType type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);

        PackageManager pm = context.getPackageManager();
        // Lists every activity that accepts a plain-text send, and the loops below pick the first
        // matching one.
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);

        final String nameOfShareType;
        switch (type) {
        case FACEBOOK:
            nameOfShareType = "facebook";
            for (final ResolveInfo app : activityList) {
                // Matches any activity whose class name contains the substring, so the first such
                // entry in the list is started.
                if ((app.activityInfo.name).contains(nameOfShareType)) {
                    final ActivityInfo activity = app.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                            activity.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(name);
                    context.startActivity(intent);
                    // This break only leaves the for loop; if nothing matches, no activity is
                    // started and the user sees nothing.
                    break;
                }
            }
            break;
        case TWITTER:
            for (final ResolveInfo app : activityList) {
                // Needs an exact activity class name, unlike the substring test used for the
                // FACEBOOK case.
                if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
                    final ActivityInfo activity = app.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                            activity.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(name);
                    context.startActivity(intent);
                    break;
                }
            }
            break;
        case EMAIL:
            break;
        }
    }

    /**
     * Stops after the network toast when offline. The message is converted from HTML into styled
     * text, and cc or bcc are added only when non-empty.
     */
    public static void sendMail(Context context, String to, String cc,
                                String bcc, String subject, String message) {
        if (!NetworkCheckerService_.getInstance_(context).checkNetworkAndShowToast())
            return;

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

        if (!StringUtils.isNullOrEmpty(cc))
            email.putExtra(Intent.EXTRA_CC, new String[] { cc });
        if (!StringUtils.isNullOrEmpty(bcc))
            email.putExtra(Intent.EXTRA_BCC, new String[] { bcc });

        context.startActivity(Intent.createChooser(email, "Email:"));
    }

    public static void sendMail(Context context, String to, String subject, String message) {
        sendMail(context, to, null, null, subject, message);
    }

    public static boolean canMakePhoneCall(Context context) {
        if (context == null)
            return false;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices that report PHONE_TYPE_NONE, such as tablets without a modem, return false; a
        // null context also returns false.
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isTablet(Context context) {
        // Reads a boolean resource, so the answer depends on the resources chosen for the current
        // configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static void drawColorOverlay(ImageView imageView, int color) {
        if (imageView == null || imageView.getDrawable() == null)
            return;

        // SRC_IN keeps the drawable's shape and alpha but paints every visible pixel with the
        // given color.
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        try {
            Drawable backgroundDrawable = imageView.getBackground();
            if (backgroundDrawable != null && (backgroundDrawable instanceof GradientDrawable)) {
                // Only a GradientDrawable background gets a 1-pixel stroke in the same color;
                // failures are logged and do not stop the invalidate below.
                GradientDrawable border = (GradientDrawable) backgroundDrawable;

                // Set the stroke width and stroke color. The width must be in pixels.
                int strokeWidth = 1;
                border.setStroke(strokeWidth, color);
            }
        } catch (Exception ex) {
            Log.e("DrawColorOverlay", ex.toString());
        }
        imageView.invalidate();
    }

    public static String toTitleCase(String string) {
        // Splitting on single spaces gives empty tokens for runs of spaces, which are skipped, so
        // "hello  world" becomes "Hello World" with one space; letters after the first are left as
        // they are.
        String[] words = string.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty())
                continue;
            sb.append(Character.toUpperCase(word.charAt(0)));
            sb.append(word.substring(1));
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Returns quietly if the input method service is not available; the view should be focused for
     * showSoftInput to take effect.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;

        // Uses the focused view's window token when there is one, or else the token of the content
        // root.
        IBinder windowToken = activity.getCurrentFocus() != null ? activity.getCurrentFocus().getWindowToken() : activity.findViewById(android.R.id.content).getWindowToken();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static boolean isHardwareKeyboard(Context context) {
        // A device whose configuration reports any keyboard type other than KEYBOARD_NOKEYS counts
        // as having a hardware keyboard.
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public static void setFocusDelayed(final View view) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Focus is requested on the main thread 300 ms later, so the call comes after the current
        // layout pass has run.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    view.requestFocus();
            }
        }, 300);
    }

    public static String getStringResourceByName(Context context, String resourceName) {
        String packageName = context.getPackageName();
        int resourceId = context.getResources().getIdentifier(resourceName, "string", packageName);
        // getIdentifier returns 0 when no string resource has that name, and the name itself is
        // then returned as the text.
        if (resourceId == 0)
            return resourceName;
        return context.getString(resourceId);
    }

    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value by 0.9, so value 1.0 becomes 0.9; HSVToColor(float[]) returns
        // a fully opaque color, so any input alpha is lost.
        hsv[2] *= 0.9f; // value component
        return Color.HSVToColor(hsv);
    }

    private static String getFontLinks() {
        // Links a hosted web-font stylesheet, so those fonts load only when the page can reach the
        // network; only getHtmlWrapper includes it.
        return "<link href=\"https://fonts.googleapis.com/css?family=Arimo|Catamaran|" +
                "Farsan|Homemade+Apple|Lato|Lobster|" +
                "Montserrat|Open+Sans|Quicksand|" +
                "Raleway|Roboto|Source+Sans+Pro\" rel=\"stylesheet\">";
    }

    private static String getViewport() {
        // Makes the page use the device width at 1x zoom, so the width cap on images from
        // getGenericStyle applies to the screen.
        return "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
    }
}
