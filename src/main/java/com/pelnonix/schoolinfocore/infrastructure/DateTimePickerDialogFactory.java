/*
 * Shows a two-step date-then-time picker in an AlertDialog and reports the chosen moment to a
 * listener. showDialog builds the dialog from an inflated layout through getDialogBuilder and
 * seeds both pickers from the given DateTime. It then wires three buttons that drive a
 * ViewSwitcher: Next moves from the date page to the time page, Back returns, and Next on the time
 * page builds the result and dismisses. The injected context is used by the builder, the inflater
 * and the slide animations.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

@EBean
public class DateTimePickerDialogFactory {
    /**
     * Injected root context; every view, animation and builder in this class is created from it.
     */
    @RootContext
    protected Context context;

    /**
     * Returns the dialog already on screen. dateTime must not be null because its fields seed the
     * pickers; a null callback only skips the report.
     */
    public AlertDialog showDialog(String dialogTitle, DateTime dateTime, final DateTimeSelectedListener dateTimeCallback) {
        AlertDialog.Builder builder = getDialogBuilder(dialogTitle);

        // Showing the dialog first lets findViewById reach the pickers and buttons that come from
        // the inflated layout.
        final AlertDialog alertDialog = builder.show();

        final ViewSwitcher viewSwitcher = (ViewSwitcher) alertDialog.findViewById(R.id.dateTimeViewSwitcher);
        final DatePicker datePicker = (DatePicker) alertDialog.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) alertDialog.findViewById(R.id.timePicker);
        // DatePicker months run 0 to 11 while Joda months run 1 to 12, so March (3) is passed as
        // 2; the null means no date-change listener.
        datePicker.init(dateTime.getYear(), dateTime.getMonthOfYear() -1, dateTime.getDayOfMonth(), null);
        // setHour and setMinute exist only from API 23, so older releases use the setCurrent
        // methods instead.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(dateTime.getHourOfDay());
            timePicker.setMinute(dateTime.getMinuteOfHour());
        } else {
            timePicker.setCurrentHour(dateTime.getHourOfDay());
            timePicker.setCurrentMinute(dateTime.getMinuteOfHour());
        }

        Button cancelButton = (Button) alertDialog.findViewById(R.id.dateTimeCancelButton);
        final Button backButton = (Button) alertDialog.findViewById(R.id.dateTimeBackButton);
        final Button nextButton = (Button) alertDialog.findViewById(R.id.dateTimeNextButton);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child 0 is the date page: the first Next only slides to the time page, shows
                // Back and relabels Next as Ok.
                if (viewSwitcher.getDisplayedChild() == 0) {
                    viewSwitcher.setInAnimation(context, R.anim.slide_in_right);
                    viewSwitcher.setOutAnimation(context, R.anim.slide_out_left);
                    viewSwitcher.showNext();
                    backButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.Ok);
                } else {
                    // On the time page Next reads the picker values, again choosing the getter by
                    // API level.
                    int hour;
                    int minute;
                    if (Build.VERSION.SDK_INT >= 23) {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    }
                    else {
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }

                    // Adds 1 back to the 0-based month, so a picker month of 11 becomes December
                    // (12); seconds and milliseconds are zero and the default time zone applies.
                    DateTime selectedDateTime = new DateTime(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hour, minute);

                    if (dateTimeCallback != null) {
                        dateTimeCallback.dateTimeSelected(selectedDateTime);
                    }
                    alertDialog.dismiss();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing on the date page; from the time page it slides the other way,
                // hides itself and restores the Next label.
                if (viewSwitcher.getDisplayedChild() > 0) {
                    viewSwitcher.setInAnimation(context, R.anim.slide_in_left);
                    viewSwitcher.setOutAnimation(context, R.anim.slide_out_right);
                    viewSwitcher.showPrevious();
                    backButton.setVisibility(View.GONE);
                    nextButton.setText(R.string.Next);
                }
            }
        });

        return alertDialog;
    }

    /**
     * Only sets the title and the inflated dialog_datetime_picker view; the buttons come from that
     * layout, not from builder buttons.
     */
    private AlertDialog.Builder getDialogBuilder(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_datetime_picker, null);

        builder.setTitle(title);
        builder.setView(dialogView);

        return builder;
    }

    /**
     * Receives the chosen DateTime when Ok is pressed; Cancel dismisses without calling it.
     */
    public interface DateTimeSelectedListener {
        void dateTimeSelected(DateTime dateTime);
    }
}
