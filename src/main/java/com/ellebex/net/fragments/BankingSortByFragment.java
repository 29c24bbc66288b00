/*
 * Shows a filter screen for banking history. The user picks a start day, an end day and a deposit,
 * withdrawal or both type, and the fragment hands that choice to the host activity. The host must
 * implement both listener interfaces: onAttach casts it into mCallback and mCallbackExit, the
 * search button calls onDateSelected with the current startTime, endTime and type, and the back
 * arrow calls onExit. setDateTimeField builds the two date pickers during onCreateView. Their
 * callbacks and the radio group update the three string fields that the search button reads.
 */
package com.ellebex.net.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BankingSortByFragment extends Fragment {

    private TextView startDayRightText;
    private TextView endDayRightText;

    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * The three filters stay "0" until the user picks a value, so a search with no picks sends
     * these defaults.
     */
    private String startTime = "0";
    private String endTime= "0";
    /**
     * Set from the chosen radio button's tag, not its label, so the localized label text is not
     * what gets sent.
     */
    private String type = "0";


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.banking_sortby_layout, container, false);

        Button search = (Button)view.findViewById(R.id.search_results_button);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Offset "0", limit "15" and page "0" are fixed, so every search asks for the
                // first 15 rows (pages count from 0, as in the activity's first load).
                mCallback.onDateSelected(startTime,endTime,type,"0","15","0");
            }
        });

        ((Button)view.findViewById(R.id.topActionButton1)).setVisibility(view.INVISIBLE);
        ((TextView)view.findViewById(R.id.actionTitle1)).setText(LanguageManager.getLanguageStringValue("sortBy"));

        ImageView exitArrowImage = (ImageView) view.findViewById(R.id.exit_arrow_image);
        exitArrowImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mCallbackExit.onExit();

            }
        });



        final LinearLayout startDayLinear = (LinearLayout)view.findViewById(R.id.startDayLinear);
        final LinearLayout endDayLinear = (LinearLayout)view.findViewById(R.id.endDayLinear);

        startDayRightText = (TextView) view.findViewById(R.id.startDayRight);
        endDayRightText = (TextView) view.findViewById(R.id.endDayRight);
        // Has to run before the row click listeners can fire, because they show the dialogs it
        // creates.
        setDateTimeField();
        startDayLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });

        endDayLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();
            }
        });

        final RadioButton depositRadio = (RadioButton)view.findViewById(R.id.deposit_radio);
        final RadioButton withdrawRadio = (RadioButton)view.findViewById(R.id.withdraw_radio);
        final RadioButton bothRadio = (RadioButton)view.findViewById(R.id.both_radio);

        RadioGroup historyRadioGroup = (RadioGroup) view.findViewById(R.id.history_radio_group);

        // Any checked id other than deposit or withdraw, including -1 when the group is cleared,
        // falls through to the both tag.
        historyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.deposit_radio) {
                    type = (String)depositRadio.getTag();

                } else if (checkedId == R.id.withdraw_radio) {
                    type = (String)withdrawRadio.getTag();

                } else {
                    type = (String)bothRadio.getTag();
                }
            }
        });
        depositRadio.setText(LanguageManager.getLanguageStringValue("deposit"));
        withdrawRadio.setText(LanguageManager.getLanguageStringValue("withdrawalRequest"));
        bothRadio.setText(LanguageManager.getLanguageStringValue("Both"));

        return view;
    }

    // Define the Container Activity must implement this interface
    public interface OnPickerDateSelectedListener {
        public void onDateSelected(String startTime, String endTime,String type,String offset,String limit,String sortMode );

    }

    OnPickerDateSelectedListener mCallback;


    public interface OnBackPreesedFragmentListener {
        public void onExit();

    }
    OnBackPreesedFragmentListener mCallbackExit;


    /**
     * Platform callback that receives the Activity; both casts must succeed, so a host missing
     * either interface fails at attach time with a ClassCastException naming it.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            mCallback = (OnPickerDateSelectedListener) activity;
            mCallbackExit = (OnBackPreesedFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPickerDateSelectedListener or OnBackPreesedFragmentListener");
        }
    }

    /**
     * Context overload; it only casts when the context is an Activity, and otherwise leaves both
     * callbacks unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        try {

            if (context instanceof Activity){
                activity = (Activity) context;
                mCallback = (OnPickerDateSelectedListener) activity;
                mCallbackExit = (OnBackPreesedFragmentListener) activity;
            }
        } catch (ClassCastException e) {
            // activity is assigned before the cast that can fail, so the message can name it.
            throw new ClassCastException(activity.toString()
                    + " must implement OnPickerDateSelectedListener or OnBackPreesedFragmentListener");
        }
    }

    /**
     * Both pickers open on today's date. DatePicker months are zero-based, as are Calendar's, so
     * the picked values pass to Calendar.set unchanged.
     */
    public void setDateTimeField() {

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The start is pinned to 00:00:00 and the end to 23:59:59, so picking 5 March for
                // both sends a range covering that whole day; the field gets the format with
                // seconds, while the row shows the display format.
                newDate.set(year, monthOfYear, dayOfMonth , 0, 0, 0);
                startTime = FormaterManager.posDateTimeWithSecFormater.format(newDate.getTime());
                startDayRightText.setText(FormaterManager.dateTimeFormater.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // End of day, the inclusive upper bound for the chosen date.
                newDate.set(year, monthOfYear, dayOfMonth , 23, 59, 59);
                endTime = FormaterManager.posDateTimeWithSecFormater.format(newDate.getTime());
                endDayRightText.setText(FormaterManager.dateTimeFormater.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));



    }

}
