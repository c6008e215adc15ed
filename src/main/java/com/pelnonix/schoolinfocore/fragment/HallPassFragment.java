/*
 * Drives a hall pass screen that switches between an issue form and an active-pass view with a
 * live countdown. Each resume runs tryGetActiveHallPass on a background thread. Its UI-thread
 * callback picks setupForActiveHallPass when a pass came back, and otherwise setupForIssue, which
 * loads the student ID card, remaining-pass count, pending passes, teachers and reasons. Work is
 * done in pairs: a @Background method stores its results in shared fields such as currentHallPass,
 * teachers or reasons, then calls a @UiThread callback that returns early while paused. Issuing
 * checks teacher, reason and duration, may ask for a teacher PIN, picks a student and posts a
 * create query. A successful check-in returns the screen to a cleared issue form.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.model.dto.HallPassCheckInQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassCreateQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassParamsQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassReason;
import com.pelnonix.schoolinfocore.model.dto.HallPassStatus;
import com.pelnonix.schoolinfocore.model.dto.HallPassStudent;
import com.pelnonix.schoolinfocore.model.dto.HallPassTeacher;
import com.pelnonix.schoolinfocore.model.dto.RemainingHallPasses;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StudentIdCardService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_hall_pass)
public class HallPassFragment extends ContentFragmentBase {
    /**
     * Warning shown when PINs are required for issuing but the selected teacher has none; toggled
     * in teacherSelected.
     */
    @ViewById(R.id.hallPassNoPin)
    protected TextView hallPassNoPin;

    @ViewById(R.id.hallPassSelectTeacherCtr)
    protected LinearLayout selectTeacherContainer;

    @ViewById(R.id.hallPassSelectTeacher)
    protected Button selectTeacherButton;

    @ViewById(R.id.hallPassReason)
    protected Button reasonButton;

    @ViewById(R.id.hallPassOtherReason)
    protected TextInputEditText otherReason;

    @ViewById(R.id.hallPassReasonCtr)
    protected LinearLayout reasonContainer;

    @ViewById(R.id.hallPassSeparatorLine)
    protected View separatorLine;

    @ViewById(R.id.hallPassIssue)
    protected Button issueButton;

    @ViewById(R.id.hallPassDuration)
    protected EditText hallPassDuration;

    @ViewById(R.id.hallPassDurationCtr)
    protected RelativeLayout hallPassDurationCtr;

    @ViewById(R.id.hallPassCheckIn)
    protected Button checkInButton;

    @ViewById(R.id.hallPassCountdown)
    protected TextView countdown;

    @ViewById(R.id.hallPassStudentName)
    protected TextView studentName;

    @ViewById(R.id.hallPassReasonForHallPass)
    protected TextView reasonForHallPass;

    @ViewById(R.id.hallPassIssuedByImage)
    protected ImageView hallPassIssuedByImage;

    @ViewById(R.id.hallPassIssuedByName)
    protected TextView issuedByName;

    @ViewById(R.id.hallPassStudentImage)
    protected ImageView studentImage;

    @ViewById(R.id.hallPassImage)
    protected ImageView hallPassImage;

    @ViewById(R.id.hallPassIssuedAt)
    protected TextView issuedAt;

    @ViewById(R.id.hallPassHeaderStudentName)
    protected TextView headerStudentName;

    @ViewById(R.id.hallPassRemainingContainer)
    protected LinearLayout remainingHallPassesContainer;

    @ViewById(R.id.hallPassRemainingText)
    protected TextView remainingHallPassesText;

    @ViewById(R.id.pendingHallPassesListView)
    protected RecyclerView pendingHallPassesListView;

    @ViewById(R.id.pendingHallPassesContainer)
    protected LinearLayout pendingHallPassesContainer;

    @ViewById(R.id.pendingHallPassesTitle)
    protected TextView pendingHallPassesTitle;

    @ViewById(R.id.hallPassPendingHallPassesButton)
    protected Button hallPassPendingHallPassesButton;

    @ViewById(R.id.hallPassIssueInnerContainer)
    protected SiaShadowLayout issueInnerContainer;

    @ViewById(R.id.hallPassActiveContainer)
    protected SiaShadowLayout activeContainer;

    @ViewById(R.id.hallPassIssueContainer)
    protected LinearLayout issueContainer;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    @Bean
    protected RestService restService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected HallPassAdapter hallPassAdapter;

    @Bean
    protected FilteredItemSelectorDialogFactory dialogFactory;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected StudentIdCardService studentIdCardService;

    @Bean
    protected Toaster toaster;

    /**
     * Kept in a field so the item click listener built with it can dismiss it after a choice;
     * check-in reuses it for its own teacher picker.
     */
    private AlertDialog teacherSelectorDialog;

    private AlertDialog studentSelectorDialog;
    private AlertDialog reasonSelectorDialog;

    /**
     * Filled by getTeachers from the server or, failing that, from the per-organization cache in
     * preferences; also used as the teacher list when check-in needs a PIN.
     */
    protected List<HallPassTeacher> teachers;
    /**
     * Loaded only when no associated student is set, by downloadStudents, with the same
     * server-then-cache fallback.
     */
    protected List<HallPassStudent> students;
    protected List<HallPassReason> reasons;

    private HallPassTeacher selectedTeacher;

    private HallPassReason selectedReason;
    /**
     * Holds whatever the last PIN dialog accepted; stays null until a dialog is confirmed and
     * keeps its old value afterwards, so queries built when no PIN is required may carry an
     * earlier PIN.
     */
    private String currentPin;
    /**
     * When non-null, issuing skips the student picker and issues straight to this id; null forces
     * the student list download and selection dialog.
     */
    private Integer selectedStudentId;

    private StudentIdCard studentIdCard;

    /**
     * Set by the countdown's onFinish and read by check-in to skip the confirmation dialog once
     * the pass has run out.
     */
    private boolean hallPassExpired = false;
    private CountDownTimer countDownTimer;

    private HallPass currentHallPass;
    /**
     * Only filled when a student ID card exists, so pending hall passes are shown only in that
     * case.
     */
    private HallPassStatus currentHallPassStatus;

    /**
     * Raised for the length of the check-in request so repeated taps on the check-in button are
     * ignored while it runs.
     */
    private boolean checkInInProgress = false;


    @AfterViews
    protected void afterViewsHallPassFragment() {
        // Stays disabled until getTeachersDone sees a non-null teacher list, which keeps the
        // teacher picker from opening on a null list.
        selectTeacherButton.setEnabled(false);
        // Limits the duration field to two characters, so the minutes sent when issuing are at
        // most 99.
        hallPassDuration.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        // Starts with the associated student so that, when one exists, issuing never shows the
        // student picker.
        selectedStudentId = preferencesManager.getAssociatedStudentId();
        appThemeService.setTheme(issueInnerContainer);
        appThemeService.setTheme(activeContainer);
        appThemeService.setTextColor(pendingHallPassesTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.disableTouchEventHandling = true;
        // Re-queries the server on every resume so the screen reflects passes issued or checked in
        // elsewhere.
        tryGetActiveHallPass();
    }

    @Override
    public void onPause() {
        mainActivity.disableTouchEventHandling = true;
        super.onPause();
    }

    @Background
    protected void setupRemainingHallPasses() {
        // Without a card there is no student id to ask about, so the remaining-pass container
        // keeps its current visibility.
        if(studentIdCard == null)
            return;

        RemainingHallPasses remaining = null;
        try {
            remaining = restService.instance().getRemainingHallPasses(organizationManager.getCurrentOrgId(), studentIdCard.getStudentId());
        } catch (Exception e) {
            // Hides the container on failure; remaining stays null, so the branch below hides it
            // again, which is harmless.
            hideRemainingHallPasses();
            e.printStackTrace();
        }

        if(remaining != null){
            onSetupRemainingHallPassesDone(remaining.getRemainingHallPasses());
        }
        else {
            hideRemainingHallPasses();
        }
    }

    private void hideRemainingHallPasses() {
        final View container = remainingHallPassesContainer;
        if (container == null)
            return;
        // Runs on a background thread, so the visibility change is posted to the view's own UI
        // queue instead of being set directly.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.GONE);
            }
        });
    }

    @UiThread
    protected void onSetupRemainingHallPassesDone(int remaining) {
        if (paused) return;
        // Chooses the wording by count: 3 gives the formatted plural string with 3 filled in, 1
        // gives the singular string, and 0 or any negative value gives the none-left string.
        if(remaining > 1) {
            remainingHallPassesText.setText(String.format(getString(R.string.more_remaining_hallpasses), remaining));
        }
        else if(remaining == 1) {
            remainingHallPassesText.setText(R.string.one_remaining_hallpass);
        }
        else {
            remainingHallPassesText.setText(R.string.no_hall_passes);
        }

        remainingHallPassesContainer.setVisibility(View.VISIBLE);
    }

    @Background
    protected void tryGetActiveHallPass(){
        // Shows the progress indicator; the hide is sent from tryGetActiveHallPassDone, which the
        // finally block always calls.
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        try {
            studentIdCard = studentIdCardService.getStudentIdCard();
            // With a card, the status endpoint is keyed by the card id and also returns pending
            // passes; without one, the active pass is looked up by organization and this device's
            // push token.
            if(studentIdCard != null) {
                int orgId = organizationManager.getCurrentOrgId();
                currentHallPassStatus = restService.instance().getHallPassStatus(orgId, studentIdCard.getId());
                if(currentHallPassStatus != null)
                {
                    currentHallPass = currentHallPassStatus.getActiveHallPass();

                    if(currentHallPass != null)
                        preferencesManager.setLastHallPassTimestamp(currentHallPass.getIssuedAtStr());
                }

            } else {
                currentHallPass = restService.instance().getActiveHallPass(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (RestException e) {
            e.printStackTrace();
        } finally {
            tryGetActiveHallPassDone();
        }
    }

    @UiThread
    protected void tryGetActiveHallPassDone(){
        // While paused this returns before the hide broadcast, so the progress indicator shown at
        // the start is not hidden by this call.
        if (paused) return;

        if(currentHallPass == null)
            setupForIssue();
        else
            setupForActiveHallPass();

        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    @UiThread
    protected void setupForActiveHallPass() {
        if (paused) return;

        Utils.hideKeyboard(mainActivity);

        // Remaining time is measured against the pass's own system time, not the device clock.
        // Example: issued 10:00:00 with 15 minutes and system time 10:05:00 gives 900000 - 300000
        // = 600000 ms, a ten-minute countdown.
        long expiration = currentHallPass.getIssuedAt().getMillis() + currentHallPass.getExpiration() * 60 * 1000 - currentHallPass.getSystemTime().getMillis();
        // Cancels any earlier timer so two countdowns never write to the same text view.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        hallPassExpired = false;
        countDownTimer = new CountDownTimer(expiration, 1000) {

            public void onTick(long millisUntilFinished) {
                // The timer can outlive the view, so each tick checks the bound view is still
                // there before writing.
                if (HallPassFragment.this.countdown == null)
                    return;

                String text = remainingTimeFromMillis(millisUntilFinished);
                HallPassFragment.this.countdown.setText(text);
            }

            public void onFinish() {
                hallPassExpired = true;
                if (HallPassFragment.this.countdown == null)
                    return;

                HallPassFragment.this.countdown.setText(R.string.Expired);
            }
        };

        // Refreshes the teacher list, which the check-in flow offers when a PIN is needed.
        getTeachers();
        countDownTimer.start();

        if(preferencesManager.getLastHallPassTimestamp() != null) {
            issuedAt.setText(preferencesManager.getLastHallPassTimestamp());
        }

        studentName.setText(currentHallPass.getIssuedToName());
        reasonForHallPass.setText(currentHallPass.getReasonString());
        reasonForHallPass.setMovementMethod(new ScrollingMovementMethod());
        issuedByName.setText(currentHallPass.getIssuedByName());
        // Shows the pending button only when the status call returned pending passes; INVISIBLE
        // keeps its layout space.
        if (currentHallPassStatus != null && currentHallPassStatus.getPendingHallPasses().size() > 0) {
            hallPassPendingHallPassesButton.setVisibility(View.VISIBLE);
        }
        else {
            hallPassPendingHallPassesButton.setVisibility(View.INVISIBLE);
        }
        issueContainer.setVisibility(View.GONE);
        activeContainer.setVisibility(View.VISIBLE);

        SiaGlide.load(mainActivity, hallPassImage, UrlUtils.getFileResourceUrl(currentHallPass.getIssuedToImageUrl()), null, false, false, null, null, R.drawable.user);
        if (StringUtils.isNullOrEmpty(currentHallPass.getIssuedByImageUrl())) {
            hallPassIssuedByImage.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.user));
        }
        else {
            // The callback passed here repeats the same load with the user placeholder as
            // fallback; the empty-URL branch above sets the placeholder as background directly.
            SiaGlide.load(mainActivity, hallPassIssuedByImage, UrlUtils.getFileResourceUrl(currentHallPass.getIssuedByImageUrl()), null, false, false, new Runnable() {
                @Override
                public void run() {
                    SiaGlide.load(mainActivity, hallPassIssuedByImage, UrlUtils.getFileResourceUrl(currentHallPass.getIssuedByImageUrl()), null, false, false, null, null, R.drawable.user);
                }
            }, null, R.drawable.user);
        }
    }

    private String remainingTimeFromMillis(long millisUntilFinished) {
        // Splits milliseconds into clock parts, e.g. 3725000 ms gives 1 h, 2 min, 5 s and prints
        // 01:02:05. Hours wrap at 24, so 25 hours would show as 01.
        int seconds = (int) (millisUntilFinished / 1000) % 60 ;
        int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
        int hours   = (int) ((millisUntilFinished / (1000*60*60)) % 24);

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @UiThread
    protected void setupForIssue() {
        if (paused) return;

        // Stops and drops the active-pass countdown so its onFinish cannot mark a new pass as
        // expired.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (separatorLine != null)
            separatorLine.setBackgroundColor(organizationManager.getAppTheme().getNavbarColor());

        // Card loading runs in the background; the rest of the issue form is built in
        // studentIdCardDone.
        getStudentIdCard();
    }

    @Background
    protected void getStudentIdCard() {
        studentIdCard = studentIdCardService.getStudentIdCard();
        studentIdCardDone();
    }

    @UiThread
    protected void studentIdCardDone() {
        if (paused) return;

        if(studentIdCard != null) {
            // Starts the background remaining-pass lookup, which needs the card's student id.
            setupRemainingHallPasses();
        }
        else {
            // With no card and no container bound, this returns before any of the form setup below
            // runs.
            if(remainingHallPassesContainer == null)
                return;
            remainingHallPassesContainer.setVisibility(View.GONE);
        }

        // Clears the stored issued-at text so a later active pass doesn't show a stale time.
        preferencesManager.setLastHallPassTimestamp(null);

        issueButton.setEnabled(true);

        selectTeacherContainer.setVisibility(View.VISIBLE);
        reasonContainer.setVisibility(View.VISIBLE);
        otherReason.setVisibility(View.VISIBLE);
        hallPassDurationCtr.setVisibility(View.VISIBLE);
        issueButton.setVisibility(View.VISIBLE);
        activeContainer.setVisibility(View.GONE);
        issueContainer.setVisibility(View.VISIBLE);

        // Fills the pending list only when the status call returned pending passes; the adapter is
        // bound to the list view before items are set.
        if (currentHallPassStatus != null && currentHallPassStatus.getPendingHallPasses().size() > 0) {
            pendingHallPassesContainer.setVisibility(View.VISIBLE);
            hallPassAdapter.initAdapter(pendingHallPassesListView);
            hallPassAdapter.setItems(currentHallPassStatus.getPendingHallPasses());
        }
        else {
            pendingHallPassesContainer.setVisibility(View.GONE);
        }

        if (studentIdCard != null) {
            SiaGlide.load(mainActivity, studentImage, UrlUtils.getFileResourceUrl(studentIdCard.getImageUrl()));
            headerStudentName.setText(String.format("%s %s", studentIdCard.getFirstName(), studentIdCard.getLastName()));
        }
        else {
            studentImage.setVisibility(View.GONE);
        }

        // Both lists load in the background; their done callbacks enable the teacher and reason
        // buttons once data is present.
        getTeachers();
        getReasons();
    }

    @UiThread
    protected void resetIssueScreen() {
        if (paused) return;

        // Returns the form to its empty state after a check-in; selections, reason text, duration
        // and the expired flag are cleared together so the next issue starts fresh.
        selectTeacherButton.setText(mainActivity.getString(R.string.Select_Teacher));
        selectedTeacher = null;
        reasonButton.setText(mainActivity.getString(R.string.Select_Reason));
        selectedReason = null;
        hallPassExpired = false;
        otherReason.setText("");
        hallPassDuration.setText("");
        selectedStudentId = preferencesManager.getAssociatedStudentId();
    }

    @Click(R.id.hallPassSelectTeacher)
    protected void hallPassSelectTeacherClick() {
        // Opens the teacher picker; on a non-null pick it stores the teacher and updates the
        // button and PIN warning, and it always closes the dialog.
        teacherSelectorDialog = dialogFactory.getBuilder(teachers, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HallPassTeacher teacher = (HallPassTeacher) parent.getAdapter().getItem(position);
                if (teacher != null) {
                    selectedTeacher = teacher;
                    teacherSelected();
                }

                teacherSelectorDialog.dismiss();
            }
        }).show();
    }

    private void teacherSelected() {
        if (selectedTeacher == null)
            return;

        selectTeacherButton.setText(selectedTeacher.getFullName());

        // Shows the no-PIN warning only when issuing needs a PIN and the chosen teacher has none;
        // otherwise it is hidden.
        if (organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin()) {
            if (selectedTeacher.isHasPin())
                hallPassNoPin.setVisibility(View.GONE);
            else
                hallPassNoPin.setVisibility(View.VISIBLE);
        }
        else {
            hallPassNoPin.setVisibility(View.GONE);
        }
    }

    @Background
    protected void getTeachers() {
        try {
            // A successful fetch is cached per organization so later failures can fall back to it.
            teachers = restService.instance().getHallPassTeachers(organizationManager.getCurrentOrgId());
            preferencesManager.setHallPassTeachers(organizationManager.getCurrentOrgId(), teachers);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showMessage(mainActivity, getString(R.string.something_went_wrong_try_again));
        } catch (RestException e) {
            e.printStackTrace();
            Utils.showMessage(mainActivity, getString(R.string.something_went_wrong_try_again));
        }
        // Falls back to the cache only when the list is still null; a failed refresh keeps any
        // list already loaded.
        if (teachers == null) {
            teachers = preferencesManager.getHallPassTeachers(organizationManager.getCurrentOrgId());
        }

        getTeachersDone();
    }

    @Background
    protected void getReasons() {
        try {
            // Same server-then-cache pattern as getTeachers, applied to reasons.
            reasons = restService.instance().getHallPassReasons(organizationManager.getCurrentOrgId());
            preferencesManager.setHallPassReasons(organizationManager.getCurrentOrgId(), reasons);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showMessage(mainActivity, getString(R.string.something_went_wrong_try_again));
        } catch (RestException e) {
            e.printStackTrace();
            Utils.showMessage(mainActivity, getString(R.string.something_went_wrong_try_again));
        }
        if (reasons == null) {
            reasons = preferencesManager.getHallPassReasons(organizationManager.getCurrentOrgId());
        }

        getReasonsDone();
    }

    @UiThread
    protected void getTeachersDone(){
        if (paused)
            return;

        // The view null check covers callbacks that arrive after the view has gone.
        if(teachers != null && selectTeacherButton != null) {
            selectTeacherButton.setEnabled(true);
        }
    }

    @UiThread
    protected void getReasonsDone(){
        if (paused)
            return;

        if(reasons != null && reasonButton != null) {
            reasonButton.setEnabled(true);
        }
    }

    @UiThread
    protected void showSelectStudentDialog() {
        if (paused) return;

        // Nothing to pick from, so no dialog; downloadStudents has already shown a message in that
        // case.
        if(students == null)
            return;

        studentSelectorDialog = dialogFactory.getBuilder(students, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HallPassStudent student = (HallPassStudent) parent.getAdapter().getItem(position);
                if (student != null) {
                    // Stores the chosen student id; after this, later issues go straight to this
                    // student without showing the picker.
                    selectedStudentId = student.getStudentId();
                    studentSelected();
                }

                studentSelectorDialog.dismiss();
            }
        }).show();
    }

    private void studentSelected() {
        // Builds the create query from the current form. It relies on hallPassIssueClick having
        // checked for a teacher and a non-empty duration, since both are read here without null
        // checks.
        HallPassCreateQuery createQuery = new HallPassCreateQuery();
        createQuery.setPin(currentPin);
        createQuery.setContactId(selectedTeacher.getContactId());
        createQuery.setDeviceId(firebaseTokenService.getToken());
        // Parses the two-character duration text as minutes; this throws if the text is not a
        // number.
        createQuery.setExpires(Integer.valueOf(hallPassDuration.getText().toString()));
        createQuery.setOtherReason(otherReason.getText().toString());
        // A free-text reason alone is allowed, so the reason id is set only when a listed reason
        // was picked.
        if (selectedReason != null)
            createQuery.setReasonId(selectedReason.getReasonId());
        createQuery.setStudentId(selectedStudentId);

        issueHallPass(createQuery);
    }

    @UiThread
    protected void startDownloadingStudentsFromUIThread(){
        // Called from dialog callbacks; downloadStudents is @Background, so this only queues the
        // download.
        downloadStudents();
    }

    @Background
    protected void downloadStudents(){
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        try {
            HallPassParamsQuery params = new HallPassParamsQuery();
            // The student list is requested with the teacher's contact and the PIN last entered.
            params.setPin(currentPin);
            params.setContactId(selectedTeacher.getContactId());
            GenericApiOperationResult<List<HallPassStudent>> studentsResult = restService.instance().getHallPassStudents(organizationManager.getCurrentOrgId(), params);

            // On a failed result the cached list for this organization is used instead; if that is
            // also null, the server's message is shown and no dialog opens.
            if (studentsResult.isSuccess()) {
                students = studentsResult.getResult();
                preferencesManager.setHallPassStudents(organizationManager.getCurrentOrgId(), students);
            }
            else {
                students = preferencesManager.getHallPassStudents(organizationManager.getCurrentOrgId());
            }

            if (students == null) {
                Utils.showMessage(mainActivity, studentsResult.getMessage());
                // Returning here still runs the finally block, so the progress indicator is
                // hidden.
                return;
            }

            // Show student selection dialog
            showSelectStudentDialog();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showMessage(mainActivity, getString(R.string.something_went_wrong_try_again));
        } catch (RestException e) {
            e.printStackTrace();
            Utils.showMessage(mainActivity, getString(R.string.something_went_wrong_try_again));
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }
    }

    @Click(R.id.hallPassReason)
    protected void hallPassReasonClick() {
        // Reasons may not have loaded yet; the click does nothing until they have.
        if(reasons == null)
            return;

        reasonSelectorDialog = dialogFactory.getBuilder(reasons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HallPassReason reason = (HallPassReason) parent.getAdapter().getItem(position);
                if (reason != null) {
                    selectedReason = reason;
                    reasonSelected();
                }

                reasonSelectorDialog.dismiss();
            }
        }).show();
    }

    private void reasonSelected() {
        reasonButton.setText(selectedReason.getReason());
    }

    @Click(R.id.hallPassIssue)
    protected void hallPassIssueClick() {
        // Checks run in this order: teacher chosen, teacher has a PIN when one is required, a
        // listed or typed reason, then a duration. The first failure shows a message and stops.
        if (selectedTeacher == null) {
            Utils.showMessage(mainActivity, "Select Teacher");
            return;
        }

        if (organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin()) {
            if (!selectedTeacher.isHasPin()) {
                Utils.showMessage(mainActivity, getString(R.string.Hall_Pass_No_Pin));
                return;
            }
        }

        if (selectedReason == null && StringUtils.isNullOrEmpty(otherReason.getText())) {
            Utils.showMessage(mainActivity, "Select Reason");
            return;
        }

        if (StringUtils.isNullOrEmpty(hallPassDuration.getText())) {
            Utils.showMessage(mainActivity, "Add Duration");
            return;
        }

        // With PINs required the issue step runs only after the PIN dialog is confirmed with a
        // non-empty value. Both paths then issue directly to a known student or download the
        // student list for a choice.
        if(organizationManager.getAppSettings().getHallPassSettings().isIssueRequiresPin()) {
            showTeacherPinDialog(new Runnable() {
                @Override
                public void run() {
                    if(selectedStudentId != null){
                        studentSelected();
                    }
                    else {
                        startDownloadingStudentsFromUIThread();
                    }
                }
            });
        }
        else {
            if(selectedStudentId != null){
                studentSelected();
            }
            else {
                startDownloadingStudentsFromUIThread();
            }
        }
    }

    @UiThread
    protected void showTeacherPinDialog(final Runnable onSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.Teacher_Pin);

        final EditText input = new EditText(mainActivity);
        // Numeric password input capped at 20 characters, shown masked.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        builder.setView(input);

        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Trims and stores the PIN before the callback runs, since the callback reads
                // currentPin rather than a parameter.
                currentPin = input.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(currentPin)) {
                    // An empty PIN only shows a toast; the dialog still closes, so the user must
                    // start the action again.
                    toaster.showToast(R.string.wrong_pin_format);
                    return;
                }

                onSuccess.run();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if(window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.show();
    }

    @Background
    protected void issueHallPass(HallPassCreateQuery query){
        GenericApiOperationResult<HallPass> issueResult = null;

        try {
            // Either failure leaves the result null; only a RestException also shows a message.
            issueResult = restService.instance().issueHallPass(organizationManager.getCurrentOrgId(), query);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (RestException e) {
            Utils.showMessage(mainActivity, mainActivity.getString(R.string.something_went_wrong_try_again));
        }

        issueHallPassDone(issueResult);
    }

    @UiThread
    protected void issueHallPassDone(GenericApiOperationResult<HallPass> issueResult){
        if (paused)
            return;

        // A null result means the request failed; the form keeps its inputs so the user can try
        // again.
        if (issueResult == null)
            return;

        if (issueResult.isSuccess()) {
            // Stores the device's current time as the issued-at text, since this path has no
            // server status text to use.
            preferencesManager.setLastHallPassTimestamp(Utils.commonDateFormat(DateTime.now()));
            currentHallPass = issueResult.getResult();
            // Switches to the active-pass view built from the returned pass; currentHallPassStatus
            // is not refreshed here.
            setupForActiveHallPass();
        }
        else {
            Utils.showMessage(mainActivity, issueResult.getMessage());
        }
    }

    @Click(R.id.hallPassCheckIn)
    protected void hallPassCheckInClick() {
        // Check-in does nothing without an active pass or while a check-in request is still
        // running.
        if(currentHallPass == null)
            return;

        if(checkInInProgress)
            return;

        final HallPassCheckInQuery query = new HallPassCheckInQuery();
        query.setDeviceId(firebaseTokenService.getToken());
        query.setHallPassId(currentHallPass.getHallPassId());

        if (organizationManager.getAppSettings().getHallPassSettings().isCheckinRequiresPin()) {
            // When check-in needs a PIN, a teacher is picked from the list (the builder also gets
            // the issuer's name), then that teacher's PIN is asked for. The teacher id and PIN are
            // added to the query only after the PIN dialog succeeds.
            teacherSelectorDialog = dialogFactory.getBuilder(currentHallPass.getIssuedByName(), teachers, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final HallPassTeacher teacher = (HallPassTeacher) parent.getAdapter().getItem(position);
                            if (teacher != null) {
                                showTeacherPinDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        query.setTeacherContactId(teacher.getContactId());
                                        query.setTeacherPin(currentPin);
                                        checkIn(query);
                                    }
                                });

                                // The picker is closed only when a teacher was actually resolved
                                // from the clicked row.
                                teacherSelectorDialog.dismiss();
                            }
                        }
                    }).show();
        }
        else {
            // An expired pass is checked in at once; a running one first asks for confirmation,
            // since checking in ends it.
            if (hallPassExpired){
                checkIn(query);
            }
            else {
                Utils.showConfirmation(mainActivity, R.string.Checking_in_will_end_this_Hall_Pass, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkIn(query);
                    }
                });
            }
        }
    }

    @Click(R.id.hallPassPendingHallPassesButton)
    protected void pendingHallPassesClick() {
        // Guards against a stale click when there is no status or the pending list is empty.
        if (currentHallPassStatus == null || currentHallPassStatus.getPendingHallPasses().size() == 0)
            return;

        PendingHallPassesFragment fragment = PendingHallPassesFragment_.builder().title(getString(R.string.pending_hall_passes)).build();
        // Hands the current pending list to the new fragment before it opens.
        fragment.setHallPasses(currentHallPassStatus.getPendingHallPasses());
        mainActivity.openFragment(fragment, true, PendingHallPassesFragment.class.getSimpleName());
    }

    @Background
    protected void checkIn(HallPassCheckInQuery query) {
        checkInInProgress = true;
        ApiOperationResult result = null;
        try {
            result = restService.instance().checkInHallPass(organizationManager.getCurrentOrgId(), query);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (RestException e) {
            Utils.showMessage(mainActivity, mainActivity.getString(R.string.something_went_wrong_try_again));
        }
        // Cleared after both success and failure, so a failed check-in can be retried.
        checkInInProgress = false;

        checkInDone(result);
    }

    @UiThread
    protected void checkInDone(ApiOperationResult result) {
        if (paused)
            return;

        // A null result means the request failed; the active view stays up so the user can retry.
        if(result == null)
            return;

        if (result.isSuccess()) {
            Utils.showMessage(mainActivity, getString(R.string.You_have_checked_in_successfully));
            // Goes back to the associated student before rebuilding the issue form; setupForIssue
            // and resetIssueScreen are both UI-thread calls, queued in that order.
            selectedStudentId = preferencesManager.getAssociatedStudentId();
            setupForIssue();
            resetIssueScreen();
        }
        else {
            Utils.showMessage(mainActivity, result.getMessage());
        }
    }
}
