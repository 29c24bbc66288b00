/*
 * Shows the phase-two regulation survey as one radio group per question and passes the answers to
 * the hosting activity. onAttach takes the activity as an IOnCommunicator, and onCreateView builds
 * the question views from RegulationData's phase-two surveys. The Next handler reads each group's
 * selected answer key and input name into phaseTwo, then calls onFinishPhase. Back calls
 * onGoBack(0). Question and answer texts come from the language table under dyn_q_ and dyn_a_
 * keys, and fall back to the survey's own text when no translation is found.
 */
package com.ellebex.net.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.InnerPhase2Survey;
import com.ellebex.net.datamng.Phase2;
import com.ellebex.net.datamng.RegulationData;
import com.ellebex.net.interfaces.IOnCommunicator;
import com.ellebex.net.lang.LanguageManager;

import java.util.ArrayList;

public class SecondFragment extends Fragment{
    
	private RegulationData regulationData;
	/**
	 * Assigned in onAttach and used by both click handlers, so the fragment needs an attached
	 * activity that implements IOnCommunicator<Phase2>.
	 */
	IOnCommunicator<Phase2> secondCommunicator;
	private TextView mNextText;
	/**
	 * Filled by arrangeViews in question order; each group's tag holds that question's input name.
	 */
	private ArrayList<RadioGroup> mRadioGroupArray;
	private TextView mBackText;
	/**
	 * Collects the answers when Next is pressed and is passed as a whole to onFinishPhase.
	 */
	public Phase2 phaseTwo=new Phase2();
	/**
	 * Joined with an answer key to form a language key, for example "dyn_a_" followed by the key.
	 */
	public static final String DYN_A_="dyn_a_";
	/**
	 * Joined with a question id to form a language key, for example "dyn_q_" followed by the id.
	 */
	public static final String DYN_Q_="dyn_q_";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.second_frag, container ,false);
		regulationData=RegulationData.getInstance();
		arrangeViews(v);

		mNextText = (TextView) v.findViewById(R.id.next_text);
			  mNextText.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Groups are read in question order; a group with no selection contributes an
					// empty answer string from getRadioGrop.
					int ArraySize=mRadioGroupArray.size();
					for(int i=0;i<ArraySize;i++)
					{
						phaseTwo.setmAnswers(getRadioGrop(mRadioGroupArray.get(i)));
						phaseTwo.setmInputName((String)mRadioGroupArray.get(i).getTag());
					}
					
					secondCommunicator.onFinishPhase(phaseTwo);
				}
			});
			
			  mBackText = (TextView) v.findViewById(R.id.back_text);
				mBackText.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						secondCommunicator.onGoBack(0);
					}
				});
				
		return v;
	}

	 private void arrangeViews(View v)
	 {
		 // The list is rebuilt each time the view is created, so it only holds the groups that
		 // were just added to the layout.
		 mRadioGroupArray=new ArrayList<RadioGroup>();
		 LinearLayout radioGroupContainer=(LinearLayout) v.findViewById(R.id.radio_group_container);
		 ArrayList<InnerPhase2Survey> array=regulationData.getPhase2SurveysValues();
		 for(int i=0;i<array.size();i++)
		 {
		     TextView question=new TextView(getActivity());
		     // The translated text is used only when langValidation accepts it; otherwise the
		     // survey's own question text is shown.
		     question.setText(langValidation(LanguageManager.getLanguageStringValue((DYN_Q_+array.get(i).getId())))?LanguageManager.getLanguageStringValue((DYN_Q_+array.get(i).getId())):array.get(i).getLangQuestion());
		     question.setTextColor(getResources().getColor(R.color.TEXT_TITLES_COLOR));
		     LinearLayout linearlayoutWraper=new LinearLayout(getActivity());
		     linearlayoutWraper.setBackgroundResource(R.drawable.open_account_fields_bg_color);
			  RadioGroup rg = new RadioGroup(getActivity()); 
			  
			  for(int j=0;j<array.get(i).getmAnswers().size();j++)
				{
		           RadioButton rb = new RadioButton(getActivity());
		           
		           rb.setText(langValidation(LanguageManager.getLanguageStringValue((DYN_A_+array.get(i).getmAnswers().get(j).getKey())))?LanguageManager.getLanguageStringValue((DYN_A_+array.get(i).getmAnswers().get(j).getKey())):array.get(i).getmAnswers().get(j).getAnswer());
		           // The button's tag carries the answer key, which getRadioGrop later returns as
		           // the selected answer.
		           rb.setTag(array.get(i).getmAnswers().get(j).getKey());
		           rb.setTextColor(Color.BLACK);
		           rg.addView(rb);
				}
			   rg.setTag(array.get(i).getInputName());
		       mRadioGroupArray.add(rg);
		       linearlayoutWraper.addView(rg);
		       // The question is added before its wrapped group, so each question appears above
		       // its answers.
		       radioGroupContainer.addView(question);
			   radioGroupContainer.addView(linearlayoutWraper);
			  
		   }
	 }
	 /**
	  * The text argument is not stored, and the fragment gets no arguments.
	  */
	 public static SecondFragment newInstance(String text) 
	 {
		 SecondFragment f = new SecondFragment();
		 
		 return f;
	    }

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement the interface; the generic
		// type itself is not checked at runtime.
		secondCommunicator = (IOnCommunicator<Phase2>) activity;

	}	
	
	public String getRadioGrop(RadioGroup radioGroup)
	{
		String ret = "";
		
		// getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1) returns
		// null, so that case yields an empty string.
		int selectedId = radioGroup.getCheckedRadioButtonId();
		RadioButton radioButton = (RadioButton)radioGroup.findViewById(selectedId);
		
		if(radioButton == null){
			ret = "";
		}else{
			ret = radioButton.getTag().toString();
		}
		
		return ret;
	}
	private boolean langValidation(String languageStringValue)
	{
		   // Throws NullPointerException when given null; the empty string and the key itself
		   // (what a missing translation comes back as) count as a missing translation.
		   if(languageStringValue.equals("") || languageStringValue.startsWith(DYN_Q_) || languageStringValue.startsWith(DYN_A_)){
			return false;
		 }
		return true;
	}
}
