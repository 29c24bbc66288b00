/*
 * Manages a network error banner placed into a container supplied by the caller, with a refresh
 * button that calls back to a listener. The constructor inflates the banner, adds it to the
 * container, fills its two labels with localized text, wires the button and starts hidden. The
 * three public methods then switch between hidden, shown idle with the refresh icon, and shown
 * active with a spinning progress bar and no icon. Visibility is set on the whole container, not
 * only on the banner.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.lang.LanguageManager;

public class NetworkErrorNotificator {
	private View errorLabelView;
	private OnRefreshButtonListener onRefreshButtonListener;
	private ImageButton refreshButton;
	private CustomProgressBar progressBar;
	private LinearLayout networkNotificationContainer;
	private TextView labelTitle1, labelTitle2;

	public static interface OnRefreshButtonListener {
		void onRefreshClicked();
	}

	@SuppressWarnings("deprecation")
	public NetworkErrorNotificator(Context context, LinearLayout labelContainer,
								   OnRefreshButtonListener listener) {
		networkNotificationContainer = labelContainer;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		errorLabelView = inflater.inflate(
				R.layout.network_error_view_layout,
				null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Fill-parent width makes the banner span the container.
		networkNotificationContainer.addView(errorLabelView, params);

		onRefreshButtonListener = listener;

		progressBar = (CustomProgressBar) errorLabelView.findViewById(
				R.id.networkRefreshbuttonLoadingBar);
		refreshButton = (ImageButton) errorLabelView.findViewById(
				R.id.networkErrorRefreshButton1);

		labelTitle1 = (TextView) errorLabelView.findViewById(R.id.networkErrorLabelTitle1);
		labelTitle2 = (TextView) errorLabelView.findViewById(R.id.networkErrorLabelTitle2);

		labelTitle1.setText(LanguageManager.getLanguageStringValue("connection"));
		labelTitle2.setText(LanguageManager.getLanguageStringValue("tapToReconnect"));

		refreshButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(onRefreshButtonListener!=null){
					onRefreshButtonListener.onRefreshClicked();
				}
			}
		});

		
		// Starts hidden, so the banner appears only after one of the show methods is called.
		hideNetworkErrorNotification();
	}

	public void showNetworkErrorNotificationNotActive(){
		networkNotificationContainer.setVisibility(View.VISIBLE);
		// bringToFront raises the container above its siblings so the banner is not covered.
		networkNotificationContainer.bringToFront();
		progressBar.setVisibility(View.GONE);
		progressBar.stopLoadingAnimation();					
		refreshButton.setImageResource(R.drawable.refresh_icon);
	}

	public void showNetworkErrorNotificationActive(){
		networkNotificationContainer.setVisibility(View.VISIBLE);
		networkNotificationContainer.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		progressBar.startLoadingAnimation();
		// Clearing the image leaves only the progress bar visible on the button while a retry
		// runs.
		refreshButton.setImageBitmap(null);	
	}

	public void hideNetworkErrorNotification(){
		networkNotificationContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		progressBar.stopLoadingAnimation();
		refreshButton.setImageResource(R.drawable.refresh_icon);
	}
}
