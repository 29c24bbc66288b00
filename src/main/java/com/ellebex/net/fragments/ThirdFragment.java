/*
 * Holds the two stored proof names in phaseThree. Because phaseThree is a fragment field, a
 * rebuilt view shows names uploaded earlier. A click on either file label opens the system picker
 * with that proof's request code. The chosen file is read, Base64-encoded and posted by
 * uploadProofFile, and its callback stores the server's name, or null, under the same code. Next
 * checks that both names are present before handing phaseThree to the host. uploadProofFile and
 * ProofUploadCallback are package-visible, and DynamicRegulation uses them too.
 */
package com.ellebex.net.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Phase3;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.interfaces.IOnCommunicator;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Last registration step: the identity proof and the residence proof. Each document is picked
 * from the device and uploaded at once; the names the server stores them under go into phaseThree,
 * which Next hands to the host once both are uploaded.
 */
public class ThirdFragment extends Fragment implements View.OnClickListener {

	private static final int PICK_IDENTITY_PROOF = 1;
	private static final int PICK_RESIDENCE_PROOF = 2;

	private IOnCommunicator<Phase3> communicator;
	/**
	 * Each proof path is null until that upload succeeds; Next depends on both being set.
	 */
	public Phase3 phaseThree = new Phase3();
	private TextView identityProofView, residenceProofView, mNextText, mBackText;
	private AlertDialogBuilder dialog;

	/**
	 * Result of an upload: the stored file name, or null when it failed.
	 */
	interface ProofUploadCallback {
		void onUploaded(String fileName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.third_frag, container, false);
		((TextView) v.findViewById(R.id.third_frag_title)).setText(LanguageManager.getLanguageStringValue("regulationCysecPhase3"));
		((TextView) v.findViewById(R.id.identity_proof_title)).setText(LanguageManager.getLanguageStringValue("regulationCysecIdentityProof"));
		((TextView) v.findViewById(R.id.residence_proof_title)).setText(LanguageManager.getLanguageStringValue("regulationCysecResidenceProof"));
		identityProofView = (TextView) v.findViewById(R.id.identity_proof_file);
		residenceProofView = (TextView) v.findViewById(R.id.residence_proof_file);
		// Labels are filled from phaseThree rather than left at a default, so returning to this
		// page shows files that were already uploaded.
		identityProofView.setText(fileLabel(phaseThree.getmIdentityProofPath()));
		residenceProofView.setText(fileLabel(phaseThree.getmResidenceProofPath()));
		mNextText = (TextView) v.findViewById(R.id.next_text);
		mNextText.setText(LanguageManager.getLanguageStringValue("next"));
		mBackText = (TextView) v.findViewById(R.id.back_text);

		identityProofView.setOnClickListener(this);
		residenceProofView.setOnClickListener(this);
		mNextText.setOnClickListener(this);
		mBackText.setOnClickListener(this);
		return v;
	}

	/**
	 * The text argument is ignored, as in FirstFragment and SecondFragment.
	 */
	public static ThirdFragment newInstance(String text) {
		return new ThirdFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		communicator = (IOnCommunicator<Phase3>) activity;
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity; each of the four gets this same listener.
		if (v == identityProofView) {
			pickFile(PICK_IDENTITY_PROOF);
		} else if (v == residenceProofView) {
			pickFile(PICK_RESIDENCE_PROOF);
		} else if (v == mNextText) {
			if (phaseThree.getmIdentityProofPath() != null && phaseThree.getmResidenceProofPath() != null) {
				communicator.onFinishPhase(phaseThree);
			} else {
				showAlertDialog(LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"),
						LanguageManager.getLanguageStringValue("noFileSelected"));
			}
		} else if (v == mBackText) {
			// back to the questionnaire page
			communicator.onGoBack(1);
		}
	}

	private void pickFile(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The request code travels through the chooser and picks the target in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, LanguageManager.getLanguageStringValue("selectFile")), requestCode);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
				|| (requestCode != PICK_IDENTITY_PROOF && requestCode != PICK_RESIDENCE_PROOF)) {
			return;
		}
		final TextView target = requestCode == PICK_IDENTITY_PROOF ? identityProofView : residenceProofView;
		// Shown while the file is read and posted; the callback replaces it.
		target.setText(LanguageManager.getLanguageStringValue("processing"));
		uploadProofFile(getActivity(), data.getData(),
				"https://" + AppConfigAndVars.configData.settings_host + AppConfigAndVars.configData.platformAjaxRegulation,
				new ProofUploadCallback() {
			@Override
			public void onUploaded(String fileName) {
				if (requestCode == PICK_IDENTITY_PROOF) {
					// A null name is stored as well, so a failed upload clears any earlier success
					// for that proof, and Next will ask for it again.
					phaseThree.setmIdentityProofPath(fileName);
				} else {
					phaseThree.setmResidenceProofPath(fileName);
				}
				target.setText(fileLabel(fileName));
				if (fileName == null) {
					showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle"),
							LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
				}
			}
		});
	}

	private static String fileLabel(String fileName) {
		return fileName != null ? fileName : LanguageManager.getLanguageStringValue("noFileSelected");
	}

	/**
	 * Posts the file as form fields (fileName, fileData in Base64, spotsession) to url. The server
	 * answers JSON with a true "status" and the stored "fileName"; without that name the picked
	 * file's own name is kept. The callback runs on the UI thread.
	 */
	static void uploadProofFile(Context context, Uri file, String url, final ProofUploadCallback callback) {
		final String fileName = displayName(context, file);
		byte[] bytes;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// The whole file is read into memory before encoding.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			bytes = out.toByteArray();
		} catch (Exception e) {
			mLogger.printError("proof file unreadable: " + e.getMessage());
			// A read failure reports null at once on the calling thread, and no request is made.
			callback.onUploaded(null);
			return;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				mLogger.printError(e.getMessage());
			}
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
		// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form field.
		nameValuePairs.add(new BasicNameValuePair("fileData", Base64.encodeToString(bytes, Base64.NO_WRAP)));
		// The stored session key is used when there is one; otherwise makeSessionKey supplies one.
		nameValuePairs.add(new BasicNameValuePair("spotsession", ValuesAndPreferencesManager.getSessionKey() == null
				? AccountAPIManager.makeSessionKey() : ValuesAndPreferencesManager.getSessionKey()));
		GeneralRestClient.makePostRequest(url, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {
			@Override
			public void onDone(RestResponse response) {
				// Stays null for an invalid response, an empty body, a false status, or JSON
				// without a "status" key, because getBoolean then throws and the exception is only
				// logged.
				String stored = null;
				if (response.isValidResponse() && response.getResponseString() != null) {
					try {
						JSONObject jsonObject = new JSONObject(response.getResponseString());
						if (jsonObject.getBoolean("status")) {
							stored = jsonObject.optString("fileName", fileName);
						}
					} catch (Exception e) {
						mLogger.printError(e.getMessage());
					}
				}
				callback.onUploaded(stored);
			}
		});
	}

	private static String displayName(Context context, Uri file) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(file, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
			// Uses the provider's display name when the query returns a non-null first row.
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			mLogger.printError(e.getMessage());
		} finally {
			if (cursor != null) {
				// The cursor is closed on every path, including when the name is returned early.
				cursor.close();
			}
		}
		// Reached when the provider gives no name or the query fails.
		return file.getLastPathSegment();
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
