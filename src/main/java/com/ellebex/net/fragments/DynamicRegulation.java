/*
 * Builds one view block per question of a phase and keeps questionViews index-aligned with the
 * sorted questions, so a file picker's request code can lead back to its question. Changing a
 * radio answer reruns the visibility pass, which hides child questions whose parent answer no
 * longer matches; only visible blocks are validated and sent. File questions upload at once
 * through ThirdFragment.uploadProofFile and keep the stored name as their answer. Every error
 * message goes through one reused alert dialog.
 */
package com.ellebex.net.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellebex.net.DynamicRegulationActivity;
import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.InnerPhase2Survey;
import com.ellebex.net.datamng.Phase2;
import com.ellebex.net.datamng.Phase2Answer;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.interfaces.IOnCommunicator;
import com.ellebex.net.lang.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One page of the dynamic regulation questionnaire: the questions of one phase, in view order.
 * Questions with answers are radio groups, "file" questions upload a document, the rest are text
 * fields. A question with a parent is shown only while its parent's answer equals parentVal.
 * Earlier answers (DynamicRegulationActivity.answers) or the selected answer are filled in. Next
 * sends inputName/answer pairs of the shown questions to the host as a Phase2.
 */
public class DynamicRegulation extends Fragment {

	private static final String DYN_A_ = "dyn_a_";
	private static final String DYN_Q_ = "dyn_q_";
	/**
	 * The request code is this base plus the question's index. For example, the question at index
	 * 2 asks for 102, and onActivityResult subtracts the base to get 2 back.
	 */
	private static final int PICK_FILE_BASE = 100;

	private ArrayList<InnerPhase2Survey> questions = new ArrayList<InnerPhase2Survey>();
	private ArrayList<QuestionView> questionViews = new ArrayList<QuestionView>();
	private IOnCommunicator<Object> communicator;
	private AlertDialogBuilder dialog;

	private static class QuestionView {
		InnerPhase2Survey question;
		View block;
		RadioGroup radioGroup;
		EditText textField;
		TextView fileView;
		String fileAnswer;
	}

	public static DynamicRegulation newInstance(ArrayList<InnerPhase2Survey> phaseQuestions) {
		DynamicRegulation fragment = new DynamicRegulation();
		// The retained fragment keeps its sorted questions across configuration changes, and
		// onCreateView rebuilds the views from them.
		fragment.setRetainInstance(true);
		if (phaseQuestions != null) {
			fragment.questions.addAll(phaseQuestions);
		}
		Collections.sort(fragment.questions, new Comparator<InnerPhase2Survey>() {
			@Override
			public int compare(InnerPhase2Survey a, InnerPhase2Survey b) {
				// Collections.sort is stable, so equal orders keep the order the questions came
				// in. An order that is not a number counts as Integer.MAX_VALUE: "2" against "x"
				// gives 2 minus MAX_VALUE, which is negative, so "2" comes first.
				return toInt(a.getViewOrder()) - toInt(b.getViewOrder());
			}
		});
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		communicator = (IOnCommunicator<Object>) activity;
		// The dialog was built with the previous activity, so it is dropped and built again on
		// demand.
		dialog = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dynamic_regulation_layout, container, false);
		LinearLayout questionsContainer = (LinearLayout) v.findViewById(R.id.dynamic_questions_container);
		// Cleared so that a rebuilt view does not add a second set of blocks while the indices
		// still line up with questions.
		questionViews.clear();
		for (int i = 0; i < questions.size(); i++) {
			QuestionView qv = buildQuestion(questions.get(i), i);
			questionViews.add(qv);
			questionsContainer.addView(qv.block);
		}
		// Runs once after every block exists, because a child block can only be judged against its
		// parent's view.
		updateVisibility();

		TextView nextText = (TextView) v.findViewById(R.id.next_text);
		nextText.setText(LanguageManager.getLanguageStringValue("next"));
		nextText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callToSendRequest();
			}
		});
		v.findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// back to the list of steps
				getActivity().onBackPressed();
			}
		});
		return v;
	}

	private QuestionView buildQuestion(InnerPhase2Survey question, final int index) {
		final QuestionView qv = new QuestionView();
		qv.question = question;
		LinearLayout block = new LinearLayout(getActivity());
		block.setOrientation(LinearLayout.VERTICAL);
		qv.block = block;

		TextView label = new TextView(getActivity());
		// The question text falls back to the server's own wording when there is no "dyn_q_"
		// translation for its id.
		label.setText(translated(DYN_Q_ + question.getId(), question.getLangQuestion()));
		label.setTextColor(getResources().getColor(R.color.TEXT_TITLES_COLOR));
		block.addView(label);

		// File questions ignore an earlier answer and always start from the "selectFile" label.
		String previous = previousAnswer(question);
		if (isFileQuestion(question)) {
			qv.fileView = new TextView(getActivity());
			qv.fileView.setPadding(0, 16, 0, 16);
			qv.fileView.setTextColor(Color.BLACK);
			qv.fileView.setText(LanguageManager.getLanguageStringValue("selectFile"));
			qv.fileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(Intent.createChooser(intent, LanguageManager.getLanguageStringValue("selectFile")),
							PICK_FILE_BASE + index);
				}
			});
			block.addView(qv.fileView);
		} else if (!question.getmAnswers().isEmpty()) {
			LinearLayout wrapper = new LinearLayout(getActivity());
			wrapper.setBackgroundResource(R.drawable.open_account_fields_bg_color);
			qv.radioGroup = new RadioGroup(getActivity());
			for (Phase2Answer answer : question.getmAnswers()) {
				RadioButton rb = new RadioButton(getActivity());
				rb.setText(translated(DYN_A_ + answer.getKey(), answer.getAnswer()));
				// The tag stores the answer key, so answerOf sends the key and not the translated
				// label.
				rb.setTag(answer.getKey());
				rb.setTextColor(Color.BLACK);
				qv.radioGroup.addView(rb);
				// Checked before the listener is attached, so filling in an earlier answer does
				// not run a visibility pass halfway through the build.
				if (answer.getKey().equals(previous)) {
					rb.setChecked(true);
				}
			}
			qv.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A new choice can show or hide the questions that depend on this one.
					updateVisibility();
				}
			});
			wrapper.addView(qv.radioGroup);
			block.addView(wrapper);
		} else {
			qv.textField = new EditText(getActivity());
			qv.textField.setTextColor(Color.BLACK);
			if (previous != null) {
				qv.textField.setText(previous);
			}
			block.addView(qv.textField);
		}
		return qv;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int index = requestCode - PICK_FILE_BASE;
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
				|| index < 0 || index >= questionViews.size() || questionViews.get(index).fileView == null) {
			return;
		}
		final QuestionView qv = questionViews.get(index);
		qv.fileView.setText(LanguageManager.getLanguageStringValue("processing"));
		ThirdFragment.uploadProofFile(getActivity(), data.getData(),
				"https://" + AppConfigAndVars.configData.settings_host + AppConfigAndVars.configData.platformAjaxVerification,
				new ThirdFragment.ProofUploadCallback() {
			@Override
			public void onUploaded(String fileName) {
				// The answer is cleared on failure as well, so a failed upload leaves the question
				// unanswered even if an earlier upload succeeded.
				qv.fileAnswer = fileName;
				if (fileName != null) {
					// A static flag for the host; it is set only on success and is never reset
					// here.
					DynamicRegulationActivity.isFileUploaded = true;
					qv.fileView.setText(fileName);
				} else {
					qv.fileView.setText(LanguageManager.getLanguageStringValue("No file selected"));
					showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle"),
							LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
				}
			}
		});
	}

	/**
	 * Sends this page's answers to the host; a shown required question left unanswered stops it
	 * with a message. Also used by the host to send the first phase again after the
	 * appropriateness warning is accepted.
	 */
	public void callToSendRequest() {
		// With no question blocks, nothing is validated, nothing is sent and isFormValid is left
		// as it is.
		if (questionViews.isEmpty()) {
			return;
		}
		Phase2 phase = new Phase2();
		boolean formValid = true;
		for (QuestionView qv : questionViews) {
			// Hidden questions are neither checked nor sent.
			if (qv.block.getVisibility() != View.VISIBLE) {
				continue;
			}
			String answer = answerOf(qv);
			// Only a required value of exactly "1" makes an empty answer block sending.
			if (answer.equals("") && "1".equals(qv.question.getRequired())) {
				formValid = false;
			}
			phase.setmInputName(qv.question.getInputName());
			phase.setmAnswers(answer);
		}
		// The static flag is updated before the early return, so it reflects this attempt even
		// when the alert is shown.
		DynamicRegulationActivity.isFormValid = formValid;
		if (!formValid) {
			showAlertDialog(LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"),
					LanguageManager.getLanguageStringValue("requiredField"));
			return;
		}
		communicator.onFinishPhase(phase);
	}

	private String answerOf(QuestionView qv) {
		if (qv.fileView != null) {
			// Each kind returns "" when unanswered, which is what callToSendRequest checks for
			// required questions.
			return qv.fileAnswer != null ? qv.fileAnswer : "";
		}
		if (qv.radioGroup != null) {
			View checked = qv.radioGroup.findViewById(qv.radioGroup.getCheckedRadioButtonId());
			return checked != null ? checked.getTag().toString() : "";
		}
		// Text answers are trimmed, so input of only spaces counts as empty.
		return qv.textField.getText().toString().trim();
	}

	/**
	 * Shows a question when it has no parent, or when its parent (named by id or input name) is
	 * shown and answered with parentVal.
	 */
	private void updateVisibility() {
		for (QuestionView qv : questionViews) {
			qv.block.setVisibility(isShown(qv, 0) ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isShown(QuestionView qv, int depth) {
		String parent = qv.question.getParent();
		// A parent of null, "", "null" or "0" means no condition. The depth limit ends the
		// recursion once it passes the number of questions, which happens only when parents refer
		// to each other in a loop.
		if (isEmpty(parent) || parent.equals("0") || depth > questionViews.size()) {
			return true;
		}
		for (QuestionView other : questionViews) {
			if (other != qv && (parent.equals(other.question.getId()) || parent.equals(other.question.getInputName()))) {
				// A child is shown only when its whole chain of parents is shown and its direct
				// parent's answer equals parentVal. The first question matching the parent id or
				// input name decides.
				return isShown(other, depth + 1) && answerOf(other).equals(qv.question.getParentVal());
			}
		}
		// A parent that matches no question on this page does not hide the child.
		return true;
	}

	private static boolean isFileQuestion(InnerPhase2Survey question) {
		return question.getInputType() != null && question.getInputType().toLowerCase().contains("file");
	}

	private static String previousAnswer(InnerPhase2Survey question) {
		// An answer stored for the input name wins over the question's selectedAnswer; "null" and
		// "" count as no answer in both places.
		if (DynamicRegulationActivity.answers != null && !isEmpty(DynamicRegulationActivity.answers.get(question.getInputName()))) {
			return DynamicRegulationActivity.answers.get(question.getInputName());
		}
		return isEmpty(question.getSelectedAnswer()) ? null : question.getSelectedAnswer();
	}

	/**
	 * The translation of key, or fallback when the language has none (a missing key would come
	 * back as the key itself).
	 */
	private static String translated(String key, String fallback) {
		String value = LanguageManager.getLanguageStringValue(key);
		return LanguageManager.isKeyValueExists(key) && !isEmpty(value) ? value : fallback;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.equals("") || value.equals("null");
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			// An order that is not a number sorts after the numeric ones.
			return Integer.MAX_VALUE;
		}
	}

	private void showAlertDialog(String title, String message) {
		// One dialog is reused: a later message replaces the title and text, and show is skipped
		// while it is already up.
		if (dialog == null) {
			dialog = new AlertDialogBuilder(getActivity(), title, message, -1);
			dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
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
}
