/*
 * Keeps a local list of students, each an ID and a PIN stored through an ORMLite DAO, and opens
 * each student's grades page from a web portal. When the views are ready it sets a tap handler
 * (open the page) and a long-press handler (confirm, then delete), then checkStatus probes the
 * portal off the UI thread. checkStatusDone then either reports the portal down, or loads the list
 * and, on the first successful check with exactly one student, opens that student's page at once.
 * Adding a student runs okaloosaAddButtonClick, then checkStudent (network work in the
 * background), then checkStudentDone (UI), which saves the student only when the portal returns a
 * matching STUDENT record. The UI-thread steps return early while paused is set.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.OkaloosaStudentsAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@EFragment(value = R.layout.fragment_okaloosa_my_grades)
public class OkaloosaMyGradesFragment extends ContentFragmentBase {

    /**
     * Set at the end of the first showListOrJumpToWebView run that is not skipped for pause, so
     * the automatic jump to a lone student's page happens at most once per fragment instance.
     */
    private boolean afterFirstStart;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OkaloosaStudentsAdapter studentsAdapter;

    @ViewById(R.id.okaloosaStudentsList)
    protected RecyclerView okaloosaStudentsList;

    @ViewById(R.id.okaloosaStudentsListContainer)
    protected LinearLayout okaloosaStudentsListContainer;

    @ViewById(R.id.okaloosaNewStudentContainer)
    protected SiaShadowLayout okaloosaNewStudentContainer;

    @ViewById(R.id.okaloosaNoStudents)
    protected SiaShadowLayout okaloosaNoStudents;

    @ViewById(R.id.okaloosaAddOrEditTitle)
    protected TextView okaloosaAddOrEditTitle;

    @ViewById(R.id.okaloosaAddButton)
    protected Button okaloosaAddButton;

    @ViewById(R.id.okaloosaPin)
    protected EditText okaloosaPin;

    @ViewById(R.id.okaloosaStudentId)
    protected EditText okaloosaStudentId;

    /**
     * Every list load, insert, update and delete of stored students goes through this DAO, keyed
     * by Long.
     */
    @OrmLiteDao(helper = SiaOrmLiteHelper.class)
    Dao<OkaloosaStudent, Long> studentsDao;

    /**
     * Sets the adapter's listeners, attaches the adapter to the list, themes both panels and
     * starts the portal status check. The list itself is filled only after that check succeeds.
     */
    @AfterViews
    protected void afterViewsOkaloosaMyGradesFragment() {
        setToolBarTitle(getString(R.string.My_Grades));

        studentsAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel siaCellModel, SiaCell cell) {
                OkaloosaStudent student = (OkaloosaStudent) siaCellModel;
                openWeb(student);
            }
        });

        // Asks for confirmation first; once confirmed it deletes the row, reloads from the DAO and
        // refreshes which panel is visible. A SQL failure is only printed and leaves the list as
        // it was.
        studentsAdapter.setSiaCellLongClickListener(new ISiaCellLongClickListener() {
            @Override
            public boolean onLongClick(ISiaCellModel siaCellModel, SiaCell cell) {
                final OkaloosaStudent student = (OkaloosaStudent) siaCellModel;
                String message = getString(R.string.Delete) + " " + student.getStudentName();
                Utils.showConfirmation(mainActivity, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            studentsDao.delete(student);
                            reloadAdapter();
                            showList();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true marks the long press as consumed.
                return true;
            }
        });

        studentsAdapter.initAdapter(okaloosaStudentsList);

        appThemeService.setTheme(okaloosaNoStudents);
        appThemeService.setTheme(okaloosaNewStudentContainer);

        checkStatus();
        Utils.hideKeyboard(mainActivity);
    }

    /**
     * Shows the progress indicator, then sends a GET with a 3 s connect timeout and a 5 s read
     * timeout. Only a 200 reply whose body begins with "CONNECTION SUCCESSFUL" counts as up. Every
     * other outcome (another status, another body, or an I/O error) falls through to
     * checkStatusDone(false), which also hides the indicator.
     */
    @Background
    protected void checkStatus() {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        try {
            HttpGet request = new HttpGet("https://portal.district.example/parentportal/PP903.pgm?task=chkstat");
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5 * 1000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                String responseString = out.toString();
                out.close();

                if (responseString.startsWith("CONNECTION SUCCESSFUL")) {
                    checkStatusDone(true);
                    // Returning here skips the failure call at the end, so checkStatusDone runs
                    // exactly once per check.
                    return;
                }

            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        checkStatusDone(false);
    }

    /**
     * Hides the indicator shown by checkStatus on both paths. On success it refills the adapter
     * before choosing between the list and the automatic page open, because that choice reads the
     * adapter's item count.
     */
    @UiThread
    protected void checkStatusDone(boolean result) {
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        if (!result) {
            Utils.showMessage(mainActivity, getString(R.string.My_Grades_Down));
        } else {
            reloadAdapter();
            showListOrJumpToWebView();
        }
    }

    /**
     * Example: with one saved student and afterFirstStart false, the list is shown and that
     * student's page opens at once. With zero or two students, or on any later call, only the list
     * is shown. While paused the whole method is skipped, so afterFirstStart stays false.
     */
    @UiThread
    protected void showListOrJumpToWebView() {
        if (paused) {
            return;
        }
        showList();
        if (studentsAdapter.getItemCount() == 1 && !afterFirstStart) {
            openWeb(studentsAdapter.getItem(0));
        }
        afterFirstStart = true;
    }

    /**
     * Loads every stored student sorted ascending by the studentName column. A query failure gives
     * the adapter an empty list, so the next showList shows the no-students panel.
     */
    @UiThread
    protected void reloadAdapter() {
        if (paused) {
            return;
        }
        List<OkaloosaStudent> studentList;
        try {
            studentList = studentsDao.queryBuilder().orderBy("studentName", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            studentList = new ArrayList<OkaloosaStudent>();
        }
        studentsAdapter.setItems(studentList);
    }

    /**
     * Hides the add form and shows either the no-students panel (item count 0) or the list. It
     * reads the adapter's current contents, so reloadAdapter must run first for the panel choice
     * to match the database.
     */
    @UiThread
    protected void showList() {
        if (paused) {
            return;
        }
        Utils.hideKeyboard(mainActivity);
        okaloosaNewStudentContainer.setVisibility(View.GONE);
        if (studentsAdapter.getItemCount() == 0) {
            okaloosaStudentsListContainer.setVisibility(View.GONE);
            okaloosaNoStudents.setVisibility(View.VISIBLE);
        } else {
            okaloosaNoStudents.setVisibility(View.GONE);
            okaloosaStudentsListContainer.setVisibility(View.VISIBLE);
            okaloosaStudentsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to an empty add form titled New Student and hides both the list and the no-students
     * panel.
     */
    @OptionsItem(value = R.id.actionStudentAdd)
    protected void actionStudentAddSelected() {
        okaloosaStudentsListContainer.setVisibility(View.GONE);
        okaloosaStudentsList.setVisibility(View.GONE);
        okaloosaNoStudents.setVisibility(View.GONE);
        okaloosaStudentId.setText("");
        okaloosaPin.setText("");
        okaloosaAddOrEditTitle.setText(R.string.New_Student);
        okaloosaNewStudentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The button stays disabled until checkStudentDone enables it again, so repeated taps cannot
     * start overlapping lookups. The raw field text is passed on as typed and is trimmed in
     * checkStudent.
     */
    @Click(value = R.id.okaloosaAddButton)
    protected void okaloosaAddButtonClick() {
        okaloosaAddButton.setEnabled(false);

        String studentId = okaloosaStudentId.getText().toString();
        String pin = okaloosaPin.getText().toString();

        OkaloosaStudent okaloosaStudent = new OkaloosaStudent();
        okaloosaStudent.setStudentId(studentId);
        okaloosaStudent.setPin(pin);

        checkStudent(okaloosaStudent);
    }

    /**
     * A blank ID or PIN after trimming fails at once as invalid, with no request sent. Otherwise
     * both are URL-encoded as UTF-8 (if that fails, the unencoded text is used) and sent to the
     * portal's retrieve task. A non-200 status is reported as invalid credentials.
     */
    @Background
    protected void checkStudent(OkaloosaStudent student) {
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        String studentId = student.getStudentId() != null ? student.getStudentId().trim() : "";
        String pin = student.getPin() != null ? student.getPin().trim() : "";

        if (StringUtils.isNullOrEmpty(studentId) || StringUtils.isNullOrEmpty(pin)) {
            checkStudentDone(false, null, false);
            return;
        }

        try {
            studentId = URLEncoder.encode(studentId, "utf-8");
            pin = URLEncoder.encode(pin, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://portal.district.example/parentportal/PP903.pgm?task=rtrvstdt&stdt=%s&pin=%s", studentId, pin);

        HttpClient httpClient = new DefaultHttpClient();

        try {

            HttpGet request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);

            if (response.getStatusLine().getStatusCode() != 200) {
                //Closes the connection.
                response.getEntity().getContent().close();
                checkStudentDone(false, null, false);
                return;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            String responseString = out.toString();
            out.close();
            String studentPartialSearch = String.format("STUDENT|%s", student.getStudentId());

            // A reply that starts with "STUDENT|" plus the object's ID counts as success. The
            // third pipe-separated field is the name, and a "Last, First" form is swapped.
            // Example: "STUDENT|123|DOE, JANE|…" gives "DOE, JANE", then "JANE DOE", which is
            // lowercased to "jane doe" and passed to Utils.toTitleCase. A parsing exception is
            // only printed, and the student is still reported as valid.
            if (responseString.startsWith(studentPartialSearch)) {
                try {
                    StringTokenizer st = new StringTokenizer(responseString, "|");
                    st.nextToken();
                    st.nextToken();
                    String name = st.nextToken();
                    if (name.contains(",")) {
                        st = new StringTokenizer(name, ",");
                        String lastName = st.nextToken().trim();
                        String firstName = st.nextToken().trim();
                        name = firstName + " " + lastName;
                    }
                    name = name.toLowerCase();
                    name = Utils.toTitleCase(name);
                    student.setStudentName(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                checkStudentDone(true, student, false);
                return;
            } else if (responseString.startsWith("ERROR")) {
                checkStudentDone(false, student, true);
                return;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        checkStudentDone(false, null, false);
    }

    /**
     * While paused nothing is saved or shown; only the button and the progress indicator are
     * reset. The button is null-checked because the view references may already have been cleared.
     */
    @UiThread
    protected void checkStudentDone(boolean result, OkaloosaStudent student, boolean sysError) {

        if (paused) {
            if (okaloosaAddButton != null) {
                okaloosaAddButton.setEnabled(true);
            }
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }

        // On success the student is inserted when no row with its id exists, then updated so the
        // parsed name and the credentials are written. The form is cleared after the list is
        // refreshed. On failure sysError chooses between the connection-interrupted message and
        // the invalid-ID-and-PIN message.
        if (result) {
            try {
                studentsDao.createIfNotExists(student);
                studentsDao.update(student);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            reloadAdapter();
            showList();
            okaloosaStudentId.setText("");
            okaloosaPin.setText("");
        } else {
            String message = getString(sysError ? R.string.connection_interrupted : R.string.Invalid_ID_and_pin);
            Utils.showMessage(mainActivity, message);
        }
        okaloosaAddButton.setEnabled(true);

        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    /**
     * Inflates the menu that holds the add-student action and lets the theme service set its icons
     * before the base class handles the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.okaloosa_my_grades, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    /**
     * Builds the portal's display URL from the trimmed, UTF-8 URL-encoded ID and PIN, plus
     * os=android and a randKey parameter. It then opens the URL in an OkaloosaWebFragment titled
     * with the student's name, under the tag "okaloosa_web". It is used both by a tap on a cell
     * and by the one-student automatic open.
     */
    protected void openWeb(OkaloosaStudent student) {
        Utils.hideKeyboard(mainActivity);
        String randKey = String.format("&randKey=%d", new Random(99999999L).nextInt());
        String studentId = student.getStudentId() != null ? student.getStudentId().trim() : "";
        String pin = student.getPin() != null ? student.getPin().trim() : "";
        try {
            studentId = URLEncoder.encode(studentId, "utf-8");
            pin = URLEncoder.encode(pin, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://portal.district.example/parentportal/PP903.pgm?task=dspstdts&os=android" + randKey + String.format("&stdt=%s&pin=%s", studentId, pin);
        OkaloosaWebFragment fragment = OkaloosaWebFragment_.builder().build();
        fragment.setUrl(url);
        fragment.setTitle(student.getStudentName());
        openFragment(fragment, true, "okaloosa_web");
    }

    /**
     * Leaving the add form returns to the list or the empty panel without saving anything typed.
     */
    @Click(value = R.id.okaloosaAddOrEditBackButton)
    protected void okaloosaAddOrEditBackButtonClick() {
        showList();
    }
}
