/*
 * Collects the first step of a registration form: address, birth date, nationality, employment
 * status and the fields that depend on it, and writes each value into the shared phaseOne object.
 * onCreateView binds the views and listeners, then fillAdapters loads the spinner choices from the
 * RegulationData singleton, and fillRadioGroup builds one radio button per employment status. The
 * checked status is kept in mRadioId, and both spinner listeners read it to decide which Phase1
 * field receives the chosen key and which fields are blanked. The Next handler copies the text
 * fields, validates them, and passes phaseOne to the host activity through the communicator set in
 * onAttach.
 */
package com.ellebex.net.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.Phase1;
import com.ellebex.net.datamng.RegulationData;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.interfaces.IOnCommunicator;
import com.ellebex.net.lang.LanguageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirstFragment extends Fragment {
    /**
     * Radio buttons are tagged with the values from getEmploymentStatuseArrayValue, and the check
     * listener compares those tags against these constants, so a status value that matches none of
     * them is ignored there.
     */
    public static final String RETIRED = "Retired";
    public static final String STUDENT = "Student";
    public static final String UNEMPLOYED = "Unemployed";
    public static final String EMPLOYED = "Employed";
    public static final String SELF_EMPLOYED = "SelfEmployed";
    /**
     * Set in onAttach by casting the host activity, so the host must implement IOnCommunicator or
     * the cast throws ClassCastException; the Next and Back handlers call it.
     */
    private IOnCommunicator<Phase1> Communicator;
    /**
     * Accumulates the form as the user acts: the spinner, radio and date listeners write into it
     * immediately, while the text fields are copied only when Next is clicked.
     */
    public Phase1 phaseOne = new Phase1();
    private Spinner mNationalitySpinner;
    /**
     * Assigned in fillAdapters at the end of onCreateView; the spinner and radio listeners
     * dereference it when they fire.
     */
    private RegulationData regulationData;
    private EditText addressOne;
    private EditText addressTwo;
    private EditText city;
    private EditText zip;
    private Spinner mRetiredStudentUnemployedSpinner;
    private Spinner mEmployedSelfemploySpinner;
    private EditText organizationName;
    private EditText organizationActivities;
    private EditText employPosition;
    /**
     * Tag of the currently checked employment status; the spinner listeners branch on it to pick
     * the target field.
     */
    private String mRadioId;
    private TextView mBackText;

    private AlertDialogBuilder dialog;
    private TextView mNextText;
    /**
     * Scrolled to the bottom when Employed is checked so the revealed organization fields come
     * into view.
     */
    private ScrollView scroolView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.first_frag, container, false);
        addressOne = (EditText) v.findViewById(R.id.address_one_text);
        addressOne.setHint(LanguageManager.getLanguageStringValue("address"));
        addressTwo = (EditText) v.findViewById(R.id.address_two_text);
        addressTwo.setHint(LanguageManager.getLanguageStringValue("address"));
        city = (EditText) v.findViewById(R.id.city_regulation);
        city.setHint(LanguageManager.getLanguageStringValue("city"));
        zip = (EditText) v.findViewById(R.id.zip_regulation);
        zip.setHint(LanguageManager.getLanguageStringValue("Zip"));

        organizationName = (EditText) v.findViewById(R.id.organization_name_regulation);
        organizationName.setHint(LanguageManager.getLanguageStringValue("OrganizationName"));
        organizationActivities = (EditText) v.findViewById(R.id.organization_activities_regulation);
        organizationActivities.setHint(LanguageManager.getLanguageStringValue("OrganizationActivities"));
        employPosition = (EditText) v.findViewById(R.id.employes_position_regulation);
        employPosition.setHint(LanguageManager.getLanguageStringValue("EmployeePosition"));

        scroolView = (ScrollView) v.findViewById(R.id.scrollView_fregment_one);

        // Starting value before any radio button is checked, so a business-nature pick made first
        // goes into the employed field.
        mRadioId = EMPLOYED;
        mNationalitySpinner = (Spinner) v.findViewById(R.id.nationality_spinner);
        mNationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner shows display names, so the chosen name is mapped back to its key;
                // position 0 is the prompt text added in fillAdapters and goes through the same
                // lookup.
                phaseOne.setNationality(
                        regulationData.getNationalityKey(parent.getItemAtPosition(position).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mRetiredStudentUnemployedSpinner = (Spinner) v.findViewById(R.id.retired_student_unemployed_spinner);
        mRetiredStudentUnemployedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Exactly one fund-source field gets the key and the other two are blanked, so a
                // change of status leaves no stale value; any status other than Retired or Student
                // falls into the unemployed branch.
                if (mRadioId.equals(RETIRED)) {
                    phaseOne.setFundSourcesRetired(regulationData.getFundSourcesKey(parent
                            .getItemAtPosition(position).toString()));
                    phaseOne.setFundSourcesStudent("");
                    phaseOne.setFundSourcesUnEmployed("");
                } else if (mRadioId.equals(STUDENT)) {
                    phaseOne.setFundSourcesRetired("");
                    phaseOne.setFundSourcesStudent(regulationData.getFundSourcesKey(parent
                            .getItemAtPosition(position).toString()));
                    phaseOne.setFundSourcesUnEmployed("");
                } else {
                    phaseOne.setFundSourcesRetired("");
                    phaseOne.setFundSourcesStudent("");
                    phaseOne.setFundSourcesUnEmployed(regulationData.getFundSourcesKey(parent
                            .getItemAtPosition(position).toString()));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mEmployedSelfemploySpinner = (Spinner) v.findViewById(R.id.employed_selfemploy_spinner);
        mEmployedSelfemploySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Employed fills the employee business field and every other status fills the
                // self-employed one, with the other field cleared.
                if (mRadioId.equals(EMPLOYED)) {
                    phaseOne.setNatureOfBusinessEmp(regulationData.getBusinesNatureKey(parent
                            .getItemAtPosition(position).toString()));
                    phaseOne.setNatureOfBusinessSelf("");
                } else {
                    phaseOne.setNatureOfBusinessEmp("");
                    phaseOne.setNatureOfBusinessSelf(regulationData.getBusinesNatureKey(parent
                            .getItemAtPosition(position).toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mNextText = (TextView) v.findViewById(R.id.next_text);
        mNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text fields reach phaseOne only here, so typing alone never updates it; Back
                // does not copy them.
                phaseOne.setAddressLineOne(addressOne.getText().toString());
                phaseOne.setAddressLineTwo(addressTwo.getText().toString());
                phaseOne.setTownOrCity(city.getText().toString());
                phaseOne.setPostcode(zip.getText().toString());
                phaseOne.setOrganizationName(organizationName.getText().toString());
                phaseOne.setOrganizationActivities(organizationActivities.getText().toString());
                phaseOne.setEmployeePosition(employPosition.getText().toString());
                // On failure one generic missing-field message is shown, whether the cause was an
                // empty field or an age under 18.
                if (ValidationFields()) {
                    Communicator.onFinishPhase(phaseOne);
                } else {

                    showAlertDialog(LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"),
                            LanguageManager.getLanguageStringValue("requiredField"));
                }
            }
        });

        mBackText = (TextView) v.findViewById(R.id.back_text);
        mBackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Communicator.onGoBack(0);

            }
        });

        TextView dateBirth = (TextView) v.findViewById(R.id.date_text);
        dateBirth.setHint(LanguageManager.getLanguageStringValue("DateOfBirth"));
        dateBirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The clicked TextView is passed on so the date picker can write the chosen date
                // into it.
                popUpDialog(v);

            }
        });

        // Must run after the spinners are found above, since it sets their adapters and then
        // builds the radio group.
        fillAdapters(v);
        return v;
    }

    /**
     * Factory method for this fragment class.
     */
    public static FirstFragment newInstance(String text) {
        FirstFragment f = new FirstFragment();
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored as the callback target for the Next and Back handlers.
        Communicator = (IOnCommunicator) activity;
    }

    private void popUpDialog(final View v) {
        // The picker opens on today's date; Calendar.MONTH is 0-based, which is what
        // DatePickerDialog expects.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        ((TextView) v).setText(dayOfMonth + "-" + (monthOfYear + 1)
                                + "-" + year);
                        // The picker's month is 0-based and is stored 1-based as text; picking 5
                        // March 2000 shows "5-3-2000" and stores "5", "3" and "2000".
                        phaseOne.setDayOfBirth(String.valueOf(dayOfMonth));
                        phaseOne.setMonthOfBirth(String.valueOf((monthOfYear + 1)));
                        phaseOne.setYearOfBirth(String.valueOf(year));

                        // The date is stored even when the age is under 18; this dialog only
                        // warns, and ValidationFields rejects the same date again at Next.
                        if (getAge(year, monthOfYear + 1, dayOfMonth) < 18) {
                            showAlertDialog("invalid date", "you are too young");
                        }
                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }

    private void fillAdapters(View v) {
        regulationData = RegulationData.getInstance();
        List<String> nationalityList = new ArrayList<String>();
        List<String> retiredList = new ArrayList<String>();
        List<String> employedList = new ArrayList<String>();
        List<String> fundSources = new ArrayList<String>();
        // Only the map values, the display names, are listed; the spinner listeners recover the
        // keys by looking those names up.
        Iterator<Map.Entry<String, String>> iterator = regulationData.getAllNationalities().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> pairs = iterator.next();
            nationalityList.add(pairs.getValue());
        }
        // Sorted before the prompt is inserted, so the prompt stays at position 0 above the
        // alphabetical names.
        Collections.sort(nationalityList);
        nationalityList.add(0, LanguageManager.getLanguageStringValue("nationalitySelectDefaultText"));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, nationalityList);
        mNationalitySpinner.setAdapter(dataAdapter);

        iterator = regulationData.getAllFundSources().entrySet().iterator();
        // Unlike nationalities, fund sources and business natures are not sorted and keep the
        // map's iteration order after the prompt.
        fundSources.add(LanguageManager.getLanguageStringValue("fundSourcesSelectDefaultText"));
        while (iterator.hasNext()) {
            Map.Entry<String, String> pairs = iterator.next();
            fundSources.add(pairs.getValue());
        }
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, fundSources);
        mRetiredStudentUnemployedSpinner.setAdapter(dataAdapter1);

        iterator = regulationData.getAllBusinesNatures().entrySet().iterator();
        employedList.add(LanguageManager.getLanguageStringValue("natureOfBusinessSelectDefaultText"));
        while (iterator.hasNext()) {
            Map.Entry<String, String> pairs = iterator.next();
            employedList.add(pairs.getValue());
        }
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, employedList);
        mEmployedSelfemploySpinner.setAdapter(dataAdapter2);
        // Runs after regulationData is assigned, because the radio group reads the status list
        // from it.
        fillRadioGroup(v);
    }

    private void fillRadioGroup(View v) {
        RadioButton rb;
        RadioGroup rg = (RadioGroup) v.findViewById(R.id.employment_status_radio_group);
        final LinearLayout l = (LinearLayout) v.findViewById(R.id.employ_container);

        List<String> Nationalities = new ArrayList<String>();
        ArrayList<String> EmployesStatusValues = regulationData.getEmploymentStatuseArrayValue();
        for (int i = 0; i < EmployesStatusValues.size(); i++) {
            rb = new RadioButton(getActivity());
            // The label comes from the language key "employmentStatus" plus the raw value, while
            // the raw value itself becomes the tag the listener compares.
            rb.setText(LanguageManager.getLanguageStringValue("employmentStatus" + EmployesStatusValues.get(i)));
            rb.setTextColor(Color.BLACK);
            rb.setTag(EmployesStatusValues.get(i));
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a different button also unchecks the previous one, so each switch
                    // runs this listener twice: once here for the new button and once in the else
                    // branch for the old button.
                    if (isChecked) {
                        if (buttonView.getTag().equals(EMPLOYED)) {
                            l.setVisibility(View.VISIBLE);
                            mRetiredStudentUnemployedSpinner.setVisibility(View.GONE);
                            mEmployedSelfemploySpinner.setVisibility(View.VISIBLE);
                            // Copies the organization fields as they stand, so phaseOne holds them
                            // even before Next is clicked.
                            phaseOne.setOrganizationName(organizationName.getText().toString());
                            phaseOne.setOrganizationActivities(organizationActivities.getText().toString());
                            phaseOne.setEmployeePosition(employPosition.getText().toString());
                            mRadioId = buttonView.getTag().toString();
                            phaseOne.setEmploymentStatus(regulationData
                                    .getEmploymentStatuseKey(buttonView.getTag().toString()));
                            // Posted so the scroll runs after the layout pass that shows the
                            // container; scrolling at once would use the old content height.
                            scroolView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroolView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        } else if (buttonView.getTag().equals(SELF_EMPLOYED)) {
                            // Self-employed shows the business spinner but does not change the
                            // visibility of the organization container.
                            mRetiredStudentUnemployedSpinner.setVisibility(View.GONE);
                            mEmployedSelfemploySpinner.setVisibility(View.VISIBLE);
                            mRadioId = (String) buttonView.getTag();
                            phaseOne.setEmploymentStatus(regulationData
                                    .getEmploymentStatuseKey((String) buttonView.getTag()));
                        } else if (buttonView.getTag().equals(RETIRED)) {
                            mRetiredStudentUnemployedSpinner.setVisibility(View.VISIBLE);
                            mEmployedSelfemploySpinner.setVisibility(View.GONE);
                            mRadioId = (String) buttonView.getTag();
                            phaseOne.setEmploymentStatus(regulationData
                                    .getEmploymentStatuseKey((String) buttonView.getTag()));
                        } else if (buttonView.getTag().equals(STUDENT)) {
                            mRetiredStudentUnemployedSpinner.setVisibility(View.VISIBLE);
                            mEmployedSelfemploySpinner.setVisibility(View.GONE);
                            mRadioId = (String) buttonView.getTag();
                            phaseOne.setEmploymentStatus(regulationData
                                    .getEmploymentStatuseKey((String) buttonView.getTag()));
                        } else if (buttonView.getTag().equals(UNEMPLOYED)) {
                            mRetiredStudentUnemployedSpinner.setVisibility(View.VISIBLE);
                            mEmployedSelfemploySpinner.setVisibility(View.GONE);
                            mRadioId = (String) buttonView.getTag();
                            phaseOne.setEmploymentStatus(regulationData
                                    .getEmploymentStatuseKey((String) buttonView.getTag()));
                        }
                        // Re-sends the current item of the spinner that is now relevant through
                        // its own listener, so the chosen key moves to the field for the new
                        // status; for example, a fund source picked under Student moves to the
                        // retired field when Retired is checked.
                        reapplySelection(mRadioId.equals(EMPLOYED) || mRadioId.equals(SELF_EMPLOYED)
                                ? mEmployedSelfemploySpinner : mRetiredStudentUnemployedSpinner);
                    } else {
                        // Only unchecking Employed hides the organization container; every
                        // unchecked status clears the three organization fields in phaseOne.
                        if (buttonView.getTag().equals(EMPLOYED)) {
                            l.setVisibility(View.GONE);
                            phaseOne.setOrganizationName("");
                            phaseOne.setOrganizationActivities("");
                            phaseOne.setEmployeePosition("");
                        } else if (buttonView.getTag().equals(SELF_EMPLOYED)) {
                            phaseOne.setOrganizationName("");
                            phaseOne.setOrganizationActivities("");
                            phaseOne.setEmployeePosition("");
                        } else if (buttonView.getTag().equals(RETIRED)) {
                            phaseOne.setOrganizationName("");
                            phaseOne.setOrganizationActivities("");
                            phaseOne.setEmployeePosition("");
                        } else if (buttonView.getTag().equals(STUDENT)) {
                            phaseOne.setOrganizationName("");
                            phaseOne.setOrganizationActivities("");
                            phaseOne.setEmployeePosition("");
                        } else if (buttonView.getTag().equals(UNEMPLOYED)) {
                            phaseOne.setOrganizationName("");
                            phaseOne.setOrganizationActivities("");
                            phaseOne.setEmployeePosition("");
                        }
                    }
                }
            });
            rg.addView(rb);
        }
    }

    /**
     * Returns false if address line one, zip or city is empty, or if a complete birth date gives
     * an age under 18; a birth date that was never set does not make it fail.
     */
    private boolean ValidationFields() {
        boolean ans = true;
        if (addressOne.getEditableText().toString().equals("")
                || zip.getEditableText().toString().equals("")
                || city.getEditableText().toString().equals("")) {
            ans = false;
        }
        if (phaseOne.getYearOfBirth() != null
                && phaseOne.getMonthOfBirth() != null
                && phaseOne.getDayOfBirth() != null
                && !(phaseOne.getYearOfBirth().equals(""))
                && !(phaseOne.getMonthOfBirth().equals(""))
                && !(phaseOne.getDayOfBirth().equals(""))) {
            // The stored parts are digit strings written by onDateSet, with the month already
            // 1-based as getAge expects.
            if (getAge(Integer.valueOf(phaseOne.getYearOfBirth()),
                    Integer.valueOf(phaseOne.getMonthOfBirth()),
                    Integer.valueOf(phaseOne.getDayOfBirth())) < 18) {
                ans = false;
            }
        }
        return ans;
    }

    private void showAlertDialog(String title, String message) {

        // A single dialog is created once and reused; later calls only change its title and
        // message, and show is skipped while it is already visible.
        if (dialog == null) {

            dialog = new AlertDialogBuilder(getActivity(), title, message, -1);
            dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setTitle(title);
            dialog.setMeassage(message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Calls the listener directly with the spinner's current state, because Spinner does not
     * report a selection again when the position has not changed; the listener is always set in
     * onCreateView.
     */
    private void reapplySelection(Spinner spinner) {
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(),
                spinner.getSelectedItemPosition(), spinner.getSelectedItemId());
    }

    // month is 1-based here, Calendar expects 0-based
    private int getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Only the date is replaced; the time of day stays at the current time, which does not
        // affect the year and day-of-year comparison below.
        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Subtracts a year if today's day of the year comes before the birth day of the year; born
        // 1 December 2000 and checked on 15 June 2018 gives 18, then day 166 < 336 gives 17.
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age;
    }
}
