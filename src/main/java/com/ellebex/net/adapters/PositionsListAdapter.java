/*
 * Renders a list of Position objects as rows and turns the buttons on each row into sell,
 * double-up, rollover, advance and share actions. Three int modes set from outside (game_type,
 * view_mode, lounch_mode) decide which sub-layouts each row shows, and getView reads them on every
 * bind, so they should be set before the list is drawn. Each action opens a confirmation dialog
 * and sends a PositionsAPIManager request. On success it removes or updates the position in both
 * positionsList and DataManager, then calls notifyDataSetChanged. The two callback interfaces let
 * the owning screen reload or refresh when positions change outside this adapter.
 */
package com.ellebex.net.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.CellOpenPositionActivity;
import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.GeneralHolderData;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.PositionStatus;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.dialogs.RollOverConfirmationDialog;
import com.ellebex.net.drawers.SixtySecondSmallView;
import com.ellebex.net.drawers.SixtySecondViewManager;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.facebook.FaceBookWallObject;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SortingUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionsListAdapter extends ArrayAdapter<Position> implements View.OnClickListener,
		SixtySecondSmallView.TimerFinishCallback {

	/**
	 * Decoded once in the constructor and shared by every row as the call or put icon, so binding
	 * a row never decodes a bitmap.
	 */
	private Bitmap putImage;
	private Bitmap callImage;
	/**
	 * The same list instance handed to the ArrayAdapter superclass, so remove, clear and addAll
	 * here change what the adapter reports; the removal paths lock on it while mutating.
	 */
	private ArrayList<Position> positionsList;
	private Activity activity;
	private LayoutInflater inflater;
	private ReloadPositionsRequestCallback requestCallback;
	private RefreshParentAcitivtyCallback refreshCallback;
	private SixtySecondViewManager sixtySecondViewManager;
	/**
	 * Shared by the sell, forex sell, double-up and cancel flows; each flow assigns a new dialog
	 * here, and the network callbacks read this field when the response arrives rather than a
	 * captured copy.
	 */
	protected ConfirmationPositionDialog dialog = null;
	/**
	 * Layout resource inflated for each row that is not recycled.
	 */
	private int rowRsourceID;
	/**
	 * Compared against 0 to 5 throughout getView and the actions; stays 0 until setGameType is
	 * called.
	 */
	private int game_type;
	/**
	 * Read only in the positions-mode branch of getView, where 0 and 1 select different row
	 * layouts.
	 */
	private int lounch_mode;
	/**
	 * 1 selects the portfolio branch of getView and 0 the positions branch; any other value skips
	 * both.
	 */
	private int view_mode;
	/**
	 * Index of the single expanded row, or -1 when none; openOrCloseExpandedView and
	 * populateAdapterWithNewData use it to collapse the previous row.
	 */
	protected int prevOpenedRow = -1;
	protected View prevOpenedView = null;
	/**
	 * Localized labels are looked up once in the constructor and reused for every row instead of
	 * querying LanguageManager on each bind.
	 */
	private String goalRateTileText;
	private String expiryRate;
	private String payout;
	private String positionId;
	private String strikeRate;
	private String timeStr;
	private String investment;
	private String expiration;
	private String seconds;

	private String rollOver;
	private String doubleUp;
	private String sell;
	private String above;
	private String below;
	private String direction;
	private String units;
	private String status;
	private String lost;
	private String won;
	private String tie;
	private String canceled;
	private String sold;
	private String contractAndRate;
	private String currentMidRate;
	private String stopLoss;
	private String TakeProfit;

	AutofitTextView autoFitTitleFirst;
	AutofitTextView autoFitTitleSec;
	AutofitTextView autoFitTitleThird;
	AutofitTextView autoFitTitleFourth;
	protected PositionsAPIManager positionsAPIManager;
	/**
	 * Blocks a second double-up dialog while one is open or its request is pending; it is cleared
	 * on cancel and after any double-up response.
	 */
	private boolean isDoubleUpActive = false;

	private boolean isForexSellActive = false;
	private AlertDialogBuilder alertDialogBuilder;
	/**
	 * Filled by isRollOverAllowed and then passed to the rollover dialog by
	 * setRollOverBinaryPosition, so the check must run right before the dialog is built.
	 */
	private ArrayList<BinaryOption> qualifiedRollOverOptionsList = new ArrayList<BinaryOption>(); // RollOverBinaryPositions
	private RollOverConfirmationDialog sRollOverConfirmationDialog;

	/**
	 * Invoked after a double-up opens a new position, so the owner can fetch the updated position
	 * list.
	 */
	public interface ReloadPositionsRequestCallback {
		public void onReloadRequest();
	}

	/**
	 * Invoked after a sixty-second timer removes a finished position and after a successful
	 * cancellation.
	 */
	public interface RefreshParentAcitivtyCallback {
		public void onRefreshParentActivity();
	}

	/**
	 * Stores the activity, inflater and list, decodes both direction icons and caches every
	 * localized label; no network call is made here.
	 */
	public PositionsListAdapter(Activity context, int rowRsourceID, ArrayList<Position> positionsList) {
		super(context, rowRsourceID, positionsList);
		this.activity = context;
		this.rowRsourceID = rowRsourceID;
		this.positionsList = positionsList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Used only as a factory for the small timer view that getView adds to each newly inflated
		// row.
		sixtySecondViewManager = new SixtySecondViewManager(context, null, null, -1);
		callImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.call_small_icon);
		putImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.put_small_icon);

		positionsAPIManager = new PositionsAPIManager(context);
		goalRateTileText = LanguageManager.getLanguageStringValue("goalRate");
		expiryRate = LanguageManager.getLanguageStringValue("expiryRate");
		payout = LanguageManager.getLanguageStringValue("payout");
		positionId = LanguageManager.getLanguageStringValue("positionId");
		strikeRate = LanguageManager.getLanguageStringValue("strikeRate");
		timeStr = LanguageManager.getLanguageStringValue("time");
		investment = LanguageManager.getLanguageStringValue("investment");
		expiration = LanguageManager.getLanguageStringValue("expiration");
		seconds = LanguageManager.getLanguageStringValue("seconds");
		rollOver = LanguageManager.getLanguageStringValue("rollover");
		doubleUp = LanguageManager.getLanguageStringValue("doubleup");
		sell = LanguageManager.getLanguageStringValue("sell");
		above = LanguageManager.getLanguageStringValue("above");
		below = LanguageManager.getLanguageStringValue("below");
		direction = LanguageManager.getLanguageStringValue("direction");
		units = LanguageManager.getLanguageStringValue("units");
		status = LanguageManager.getLanguageStringValue("status");
		lost = LanguageManager.getLanguageStringValue("loss");
		won = LanguageManager.getLanguageStringValue("won");
		tie = LanguageManager.getLanguageStringValue("tie");
		canceled = LanguageManager.getLanguageStringValue("canceled");
		sold = LanguageManager.getLanguageStringValue("sold");
		contractAndRate = LanguageManager.getLanguageStringValue("Contract & Rate");
		currentMidRate = LanguageManager.getLanguageStringValue("currentMidRateForex");
		stopLoss = LanguageManager.getLanguageStringValue("stopLoss");
		TakeProfit = LanguageManager.getLanguageStringValue("takeProfit");
	}

	/**
	 * Holds the view references for one row so findViewById runs only when a row is inflated; the
	 * holder travels with the row through setTag and getTag.
	 */
	public class PositionViewHolder {
		public LinearLayout mainView;
		// main row view
		public ImageView optiosStatusImage;
		public SixtySecondSmallView smallImageView;
		public TextView payout;
		public AutofitTextView name;
		public TextView rate;
		public AutofitTextView expirationDate;
		public LinearLayout animationLay;
		public AutofitTextView rateUpperTitle;
		public ImageView buttonSell;
		public ImageView buttonDoubleUp;
		public ImageView buttonRollover;
		public ImageView buttonadvance;
		public TextView rollOverTitle;
		public TextView binaryExpPosStatus;
		public AutofitTextView payoutTitle;
		public LinearLayout buttonsLayout;

		public LinearLayout extendedView;
		public LinearLayout expiredValuesLayout;
		public LinearLayout oneTouchExpierdViewLay;
		public TextView timeLeftTitle;
		// extended Row view
		public TextView positionId;
		public TextView strikeRate;
		public TextView timeView;
		public TextView investment;
		public TextView positionTitleLeft;
		public TextView positionTitleRight;
		public TextView positionValueLeft;
		public TextView positionValueRight;
		public LinearLayout statusViewContainer;

		public LinearLayout sellButtonLay;
		public LinearLayout doubleupButtonLay;
		public LinearLayout advanceButtonLay;
		public LinearLayout forexAdditions;

		// additional Views
		public LinearLayout sixtySecViewLay;
		public LinearLayout timerContainer;

		// oneTouch view
		public AutofitTextView directionView;
		public AutofitTextView unitsView;

		public AutofitTextView autoFitTitleFirst;
		public AutofitTextView autoFitTitleSec;
		public AutofitTextView autoFitTitleThird;
		public AutofitTextView autoFitTitleFourth;

		public AutofitTextView forexIdView;
		public AutofitTextView forexTimeView;
		public LinearLayout separator;
		public LinearLayout strkieRateContaner;
		public Button faceBookBt;

	}

	/**
	 * Rows are recycled, so a reused row still carries the visibility, text and enabled state left
	 * by the position it showed before. Every branch therefore sets the visibility of each layout
	 * it relies on rather than assuming defaults.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final PositionViewHolder holder;
		Position pos;

		// Only a fresh row is wired up: views are looked up, static titles set and listeners
		// attached once, then cached in the holder.
		if (rowView == null) // inflate a new one
		{
			rowView = inflater.inflate(rowRsourceID, parent, false);

			holder = new PositionViewHolder();
			holder.mainView = (LinearLayout) rowView.findViewById(R.id.mainRowView);
			holder.extendedView = (LinearLayout) rowView.findViewById(R.id.extendedRowView);
			holder.optiosStatusImage = (ImageView) rowView.findViewById(R.id.assetTypeImageView);
			holder.rateUpperTitle = (AutofitTextView) rowView.findViewById(R.id.goalRateViewTitle);
			AutofitTextView mtitle = (AutofitTextView) rowView.findViewById(R.id.expirationTitleView2);
			mtitle.setText(expiration);
			holder.name = (AutofitTextView) rowView.findViewById(R.id.pAssetName1);
			holder.rate = (TextView) rowView.findViewById(R.id.currentRate1);
			holder.expirationDate = (AutofitTextView) rowView.findViewById(R.id.expDateAndTime1);
			holder.payout = (TextView) rowView.findViewById(R.id.payoutVal1);
			holder.animationLay = (LinearLayout) rowView.findViewById(R.id.backgroundAnim);
			holder.payoutTitle = (AutofitTextView) rowView.findViewById(R.id.payoutTitleView1);
			holder.payoutTitle.setText(payout);
			holder.buttonsLayout = (LinearLayout) rowView.findViewById(R.id.additionalButtonLay);

			holder.sellButtonLay = (LinearLayout) rowView.findViewById(R.id.sellButtonLay);
			holder.doubleupButtonLay = (LinearLayout) rowView.findViewById(R.id.doubleupButtonLay);
			holder.advanceButtonLay = (LinearLayout) rowView.findViewById(R.id.advanceButtonLay);
			holder.forexAdditions = (LinearLayout) rowView.findViewById(R.id.forex_addition);
			holder.buttonSell = (ImageView) rowView.findViewById(R.id.imageButtonSell);
			holder.buttonDoubleUp = (ImageView) rowView.findViewById(R.id.imageButtonDoubleUp);
			holder.buttonRollover = (ImageView) rowView.findViewById(R.id.imageButtonRollOver);
			holder.buttonadvance = (ImageView) rowView.findViewById(R.id.imageButtonAdvance);
			// The adapter itself is the listener for every row button; onClick tells them apart by
			// view class and by the string tag set during binding.
			holder.buttonadvance.setOnClickListener(this);
			holder.buttonSell.setOnClickListener(this);
			holder.buttonDoubleUp.setOnClickListener(this);
			holder.buttonDoubleUp.setEnabled(true);
			holder.buttonRollover.setOnClickListener(this);
			// Rollover starts disabled; only the positions-mode binding for game types 0, 3, 4 and
			// 5 can enable it.
			holder.buttonRollover.setEnabled(false);
			AutofitTextView autofitTextView = (AutofitTextView) rowView.findViewById(R.id.directionTitleView1);
			autofitTextView.setText(direction);
			AutofitTextView autofitTextView1 = (AutofitTextView) rowView.findViewById(R.id.unitsTitleView1);
			autofitTextView1.setText(units);
			holder.rollOverTitle = (TextView) rowView.findViewById(R.id.rolloverBtTitleView1);
			holder.rollOverTitle.setText(rollOver);
			TextView title = (TextView) rowView.findViewById(R.id.doubleupBtTitleView1);
			title.setText(doubleUp);
			TextView title1 = (TextView) rowView.findViewById(R.id.sellBtTitleView1);
			title1.setText(sell);
			TextView title2 = (TextView) rowView.findViewById(R.id.advanceBtTitle);
			title2.setText("Advance");

			// The view id doubles as the row index that onClick uses to look up positionsList;
			// binding in positions mode sets it again because recycled rows change index.
			holder.buttonSell.setId(position);

			holder.expiredValuesLayout = (LinearLayout) rowView.findViewById(R.id.expiredValuesLay);
			holder.positionTitleLeft = (TextView) rowView.findViewById(R.id.positionAmountTitleLeft);
			holder.positionValueLeft = (TextView) rowView.findViewById(R.id.positionAmountLeft);
			holder.positionTitleRight = (TextView) rowView.findViewById(R.id.positionAmountTitleRight);
			holder.positionValueRight = (TextView) rowView.findViewById(R.id.positionAmountRight);
			holder.strkieRateContaner = (LinearLayout) rowView.findViewById(R.id.strikeRateExpContainer);
			holder.separator = (LinearLayout) rowView.findViewById(R.id.EXPseparator1);
			TextView title3 = (TextView) rowView.findViewById(R.id.payoutTitleView3);
			title3.setText(payout);

			holder.sixtySecViewLay = (LinearLayout) rowView.findViewById(R.id.sixtySecViewLay);
			holder.timerContainer = (LinearLayout) rowView.findViewById(R.id.timerRowContainerLay);
			holder.timeLeftTitle = (TextView) rowView.findViewById(R.id.timeLeftTitleView1);
			holder.timeLeftTitle.setText(seconds);

			holder.oneTouchExpierdViewLay = (LinearLayout) rowView.findViewById(R.id.oneTouchOpeneddPosLay);
			holder.directionView = (AutofitTextView) rowView.findViewById(R.id.directionTextView);
			holder.unitsView = (AutofitTextView) rowView.findViewById(R.id.unitsTextView);

			holder.positionId = (TextView) rowView.findViewById(R.id.positionId1);
			holder.strikeRate = (TextView) rowView.findViewById(R.id.strikeRate1);
			holder.timeView = (TextView) rowView.findViewById(R.id.time1);
			holder.investment = (TextView) rowView.findViewById(R.id.investmentAmmount1);

			holder.autoFitTitleFirst = (AutofitTextView) rowView.findViewById(R.id.positionidTitleView1);
			holder.autoFitTitleSec = (AutofitTextView) rowView.findViewById(R.id.strikerateTitleView1);
			holder.autoFitTitleThird = (AutofitTextView) rowView.findViewById(R.id.timeTitleView1);
			holder.autoFitTitleFourth = (AutofitTextView) rowView.findViewById(R.id.investmentTitleView1);

			AutofitTextView autofitTextView2 = (AutofitTextView) rowView.findViewById(R.id.forexIdTitleView);
			autofitTextView2.setText("ID");
			AutofitTextView autofitTextView3 = (AutofitTextView) rowView.findViewById(R.id.forexTimeTitleView);
			autofitTextView3.setText(timeStr);

			holder.forexIdView = (AutofitTextView) rowView.findViewById(R.id.forexIdView);
			holder.forexTimeView = (AutofitTextView) rowView.findViewById(R.id.forexTimeView);

			// Each inflated row gets its own timer view, added to that row's timer container and
			// reused for as long as the row is recycled.
			holder.smallImageView = sixtySecondViewManager.createRawSmallSixtySecView(PositionsListAdapter.this);

			LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.timerContainer.addView(holder.smallImageView, linParams);

			// intionalizing binary expried position views
			holder.binaryExpPosStatus = (TextView) rowView.findViewById(R.id.binaryExpPosStatus);
			holder.statusViewContainer = (LinearLayout) rowView.findViewById(R.id.statusViewContainer2);

			TextView title4 = (TextView) rowView.findViewById(R.id.statusTitleView1);
			title4.setText(status);

			holder.faceBookBt = (Button) rowView.findViewById(R.id.shareFbBt);
			holder.faceBookBt.setOnClickListener(this);

			// Stores the holder on the row so the else branch below can reuse it without further
			// lookups.
			rowView.setTag(holder);
		} else {
			holder = (PositionViewHolder) rowView.getTag();
		}

		// A null entry skips all binding and returns the recycled row as it was.
		pos = positionsList.get(position);

		// Currency sign prefixed to every money value shown in the row.
		String currencyChar = DataManager.getCustomerCurrencySign();

		if (pos != null) {

			// Setting visibility for facebook button
			if (AppConfigAndVars.configData.faceBookAppID != null
					&& AppConfigAndVars.configData.facebookAllowShareToFeed) {
				// Runs only when a Facebook app id is configured and sharing is allowed; otherwise
				// the button's visibility is left as it was.
				if (pos.status.equals("won")) {
					holder.faceBookBt.setVisibility(View.VISIBLE);
					// The row index stored here is what onClick reads back as an Integer for the
					// share action.
					holder.faceBookBt.setTag(position);
				} else {
					holder.faceBookBt.setVisibility(View.INVISIBLE);
				}
			}

			// The expanded section shows detail fields whose meaning depends on game_type;
			// collapsed rows simply hide it.
			if (pos.isExpandedRowView) {

				holder.extendedView.setVisibility(View.VISIBLE);
				if (game_type == 5) {
					// Game type 5 puts contract and entry rate together in the first field,
					// separated by a newline.
					holder.positionId.setText(pos.contract + "\n" + pos.entryRate);
					holder.strikeRate.setText(pos.entryRate);

					holder.autoFitTitleFirst.setText(contractAndRate);
					holder.autoFitTitleThird.setText(stopLoss);
					holder.autoFitTitleFourth.setText(TakeProfit);

					// The last character of takeProfitRate is dropped, so a value of "1.23450"
					// would show as "1.2345"; an empty string would make substring throw.
					holder.investment.setText(currencyChar + pos.takeProfit + "\n"
							+ pos.takeProfitRate.substring(0, pos.takeProfitRate.length() - 1));
				} else {
					holder.positionId.setText(pos.id);
					holder.strikeRate.setText(pos.entryRate);

					holder.autoFitTitleFirst.setText(positionId);
					holder.autoFitTitleSec.setText(strikeRate);
					holder.autoFitTitleThird.setText(timeStr);
					holder.autoFitTitleFourth.setText(investment);

					// The amount string is parsed through BigDecimal and formatted as a float, so
					// a value like "100" shows with the decimal formatter's pattern.
					holder.investment.setText(currencyChar
							+ FormaterManager.decimalPointFiveFormater.format(new BigDecimal(pos.amount)
									.floatValue()));
				}

				// The time field is the execution date for game type 2, the investment and
				// stop-loss rate for 5, and the open date for everything else.
				if (game_type == 2) {
					holder.timeView.setText(FormaterManager.timeDateFormaterWithSec.format(new Date(pos.executionDateMillis)));
				} else {
					if (game_type == 5) {
						holder.timeView.setText(currencyChar + pos.investment + "\n"
								+ pos.stopLossRate);
					} else {
						holder.timeView.setText(FormaterManager.timeDateFormaterWithSec.format(new Date(
								pos.dateMillis)));
					}
				}

				// The strike-rate column and its separator only make sense for types other than 2
				// and 5, so they are removed from the layout for those.
				if (game_type != 2 && game_type != 5) {
					holder.strkieRateContaner.setVisibility(View.VISIBLE);
					holder.separator.setVisibility(View.VISIBLE);
				} else {
					holder.strkieRateContaner.setVisibility(View.GONE);
					holder.separator.setVisibility(View.GONE);
				}

			} else {
				holder.extendedView.setVisibility(View.GONE);
			}

			if (this.view_mode == 1) {
				// portfolio mode
				if (holder.payoutTitle.isShown() == false) {
					// Titles and payout may have been hidden by a previous positions-mode bind of
					// this recycled row, so they are restored here.
					holder.payoutTitle.setVisibility(View.VISIBLE);
				}
				holder.rateUpperTitle.setVisibility(View.VISIBLE);

				if (holder.payout.isShown() == false) {
					holder.payout.setVisibility(View.VISIBLE);
				}
				// A null or "0" payout leaves whatever text the view already holds.
				if (pos.payout != null && !pos.payout.equals("0")) {
					holder.payout.setText(currencyChar + pos.payout);
				} else {
					holder.payout.setText(holder.payout.getText().toString());
				}

				// For game type 1 the timer view shows the final outcome through setTie, setWon or
				// setLost, followed by updateView.
				if (game_type == 1) {
					holder.sixtySecViewLay.setVisibility(View.VISIBLE);

					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.GONE);
					holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
					holder.timeLeftTitle.setVisibility(View.GONE);
					holder.rateUpperTitle.setText(this.expiryRate);
					holder.rate.setText(pos.endRate);
					holder.expirationDate.setText(FormaterManager.timeDateFormater.format(new Date(
							pos.endDateMillis)));

					if (pos.status.equals("tie")) {
						holder.smallImageView.setTie();
						holder.smallImageView.updateView();
					} else if (pos.status.equals("won")) {
						holder.smallImageView.setWon();
						holder.smallImageView.updateView();
					} else if (pos.status.equals("lost")) {
						holder.smallImageView.setLost();
						holder.smallImageView.updateView();
					} else if (pos.status.equals("canceled")) {
						// INVISIBLE keeps the timer's space in the row while the status text is
						// shown instead.
						holder.sixtySecViewLay.setVisibility(View.INVISIBLE);
						holder.statusViewContainer.setVisibility(View.VISIBLE);
						holder.binaryExpPosStatus.setText(canceled);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					} else if (pos.status.equals("sold")) {
						holder.binaryExpPosStatus.setText(sold);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					}
				} else if (game_type != 0 && game_type != 3 && game_type != 4 && game_type != 5) {
					if (game_type == 2) {
						holder.expiredValuesLayout.setVisibility(View.GONE);
						holder.buttonsLayout.setVisibility(View.GONE);
						holder.sixtySecViewLay.setVisibility(View.GONE);
						holder.statusViewContainer.setVisibility(View.VISIBLE);
						holder.oneTouchExpierdViewLay.setVisibility(View.GONE);

						if (pos.status.equals("won")) {
							holder.binaryExpPosStatus.setText(won);
							holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.GREEN_COLOR);
						} else if (pos.status.equals("lost")) {
							holder.binaryExpPosStatus.setText(lost);
							holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.RED_COLOR);
						} else if (pos.status.equals("canceled")) {
							holder.binaryExpPosStatus.setText(canceled);
							holder.binaryExpPosStatus.setTextColor(Color.BLACK);
						} else if (pos.status.equals("sold")) {
							holder.binaryExpPosStatus.setText(sold);
							holder.binaryExpPosStatus.setTextColor(Color.BLACK);
						}
					}
				} else {

					// Game types 0, 3, 4 and 5 show the status text together with the expiry date
					// and rate.
					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.sixtySecViewLay.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.VISIBLE);
					holder.oneTouchExpierdViewLay.setVisibility(View.GONE);

					holder.expirationDate.setText(FormaterManager.timeDateFormater.format(new Date(
							pos.endDateMillis)));
					holder.rateUpperTitle.setText(this.expiryRate);
					holder.rate.setText(pos.endRate);

					if (pos.status.equals("won")) {
						holder.binaryExpPosStatus.setText(won);
						holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.GREEN_COLOR);
					} else if (pos.status.equals("lost")) {
						holder.binaryExpPosStatus.setText(lost);
						holder.binaryExpPosStatus.setTextColor(AppConfigAndVars.RED_COLOR);
					} else if (pos.status.equals("canceled")) {
						holder.binaryExpPosStatus.setText(canceled);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					} else if (pos.status.equals("sold")) {
						holder.binaryExpPosStatus.setText(sold);
						holder.binaryExpPosStatus.setTextColor(Color.BLACK);
					} else if (pos.status.equals("tie")) {
						holder.binaryExpPosStatus.setText(tie);
						holder.binaryExpPosStatus.setTextColor(Color.BLUE);
					} else {
						holder.binaryExpPosStatus.setText("Pending");
						holder.binaryExpPosStatus.setTextColor(Color.LTGRAY);
					}

					// Only game type 5 shows the extra id and time fields; others hide them so a
					// recycled row does not keep them.
					if (game_type == 5) {
						holder.forexAdditions.setVisibility(View.VISIBLE);
						holder.forexIdView.setText(pos.id);
						holder.forexTimeView.setText(pos.date);

						// The expiry shown is the endTime of the asset's first forex rule when one
						// exists; an unknown asset id shows a toast instead.
						if (DataManager.getAsset(Integer.parseInt(pos.assetId)) != null) {
							if (DataManager.getAsset(Integer.parseInt(pos.assetId)).ruleForexList != null
									&& DataManager.getAsset(Integer.parseInt(pos.assetId)).ruleForexList.size() > 0) {
								holder.expirationDate.setText(DataManager
										.getAsset(Integer.parseInt(pos.assetId)).ruleForexList.get(0).endTime);
							}
						} else {
							Toast.makeText(activity, "Error occurred,unable to find : " + pos.assetId,
									Toast.LENGTH_SHORT).show();
						}

					} else {

						holder.forexAdditions.setVisibility(View.GONE);
					}
				}

			} else if (this.view_mode == 0) {
				// positions mode
				if (game_type == 1) {
					// Positions mode shows the entry rate, and game type 1 also shows seconds on
					// the expiry time.
					holder.rate.setText(pos.entryRate);
					holder.expirationDate.setText(FormaterManager.timeDateFormaterWithSec.format(new Date(
							pos.endDateMillis)));
				} else {
					holder.rate.setText(pos.entryRate);
					holder.expirationDate.setText(FormaterManager.timeDateFormater.format(new Date(
							pos.endDateMillis)));

					// For game type 5 the expiry is taken from the asset's first forex rule, or
					// the literal "empty" when the asset has no rules.
					if (game_type == 5) {
						holder.expirationDate.setText(DataManager
								.getAsset(Integer.parseInt(pos.assetId)).ruleForexList.isEmpty() ? "empty"
								: DataManager.getAsset(Integer.parseInt(pos.assetId)).ruleForexList.get(0).endTime);

						holder.forexIdView.setText(pos.id);
						holder.forexTimeView.setText(pos.date);

						// Same payout rule as portfolio mode: a null or "0" payout keeps the
						// existing text.
						if (pos.payout != null && !pos.payout.equals("0")) {
							holder.payout.setText(currencyChar + pos.payout);
						} else {
							holder.payout.setText(holder.payout.getText().toString());
						}

					}

				}

				// With lounch_mode 0 the row shows the two possible outcome amounts side by side,
				// and payout is hidden.
				if (lounch_mode == 0) {

					holder.sixtySecViewLay.setVisibility(View.GONE);
					holder.expiredValuesLayout.setVisibility(View.VISIBLE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.GONE);
					holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
					holder.rateUpperTitle.setVisibility(View.GONE);

					// winSum is always on the left and loseSum on the right; only the titles swap,
					// so a call reads above/below and a put reads below/above.
					if (pos.position.equals("call")) {
						holder.positionTitleLeft.setText(above);
						holder.positionTitleRight.setText(below);
					} else if (pos.position.equals("put")) {
						holder.positionTitleLeft.setText(below);
						holder.positionTitleRight.setText(above);
					}

					// Other direction values keep the titles from the previous bind of this row.
					holder.positionValueLeft.setText(currencyChar + pos.winSum);
					holder.positionValueRight.setText(currencyChar + pos.loseSum);

					// INVISIBLE keeps the payout column's width so rows stay aligned.
					holder.payoutTitle.setVisibility(View.INVISIBLE);
					holder.payout.setVisibility(View.INVISIBLE);

				} else if (lounch_mode == 1) {

					// Payout views may have been hidden by a lounch_mode 0 bind of this recycled
					// row, so they are made visible again.
					if (holder.payoutTitle.isShown() == false) {
						holder.payoutTitle.setVisibility(View.VISIBLE);
					}
					if (holder.payout.isShown() == false) {
						holder.payout.setVisibility(View.VISIBLE);
					}

					// potential payout
					PositionStatus status = pos.getCurrentWinLossStatus(null);
					// The payout column shows winSum while the position is currently winning,
					// loseSum while losing, and payout otherwise; in each case "0" or null keeps
					// the old text. The same status value is reused below to decide whether
					// rollover is enabled.
					if (status == PositionStatus.STATUS_WIN) {
						if (pos.winSum != null && !pos.winSum.equals("0")) {
							holder.payout.setText(currencyChar + pos.winSum);
						} else {
							holder.payout.setText(holder.payout.getText().toString());
						}
					} else if (status == PositionStatus.STATUS_LOSE) {
						if (pos.loseSum != null && !pos.loseSum.equals("0")) {
							holder.payout.setText(currencyChar + pos.loseSum);
						} else {
							holder.payout.setText(holder.payout.getText().toString());
						}
					} else {
						if (pos.payout != null && !pos.payout.equals("0")) {
							holder.payout.setText(currencyChar + pos.payout);
						} else {
							holder.payout.setText(holder.payout.getText().toString());
						}
					}

					// Game type 1 rows run a live countdown instead of the action buttons.
					if (game_type == 1) {
						holder.sixtySecViewLay.setVisibility(View.VISIBLE);
						holder.expiredValuesLayout.setVisibility(View.GONE);
						holder.buttonsLayout.setVisibility(View.GONE);
						holder.statusViewContainer.setVisibility(View.GONE);
						holder.oneTouchExpierdViewLay.setVisibility(View.GONE);
						holder.rateUpperTitle.setVisibility(View.GONE);
						holder.timeLeftTitle.setVisibility(View.VISIBLE);

						// The timer is re-initialized on every bind with this position's start,
						// end and id, because the row may have shown another position before; the
						// id later comes back through onTimerFinish.
						holder.smallImageView.initiateView(pos.dateMillis, pos.endDateMillis, pos.id);
						holder.smallImageView.setOnTimerFinishCallback(this);
						holder.smallImageView.resetTimer();
						holder.smallImageView.updateView();
					} else if (game_type == 0 || game_type == 3 || game_type == 4 || game_type == 5) {
						// Game types 0, 3, 4 and 5 get the action buttons.
						holder.expiredValuesLayout.setVisibility(View.GONE);
						holder.buttonsLayout.setVisibility(View.VISIBLE);
						holder.sixtySecViewLay.setVisibility(View.GONE);
						holder.statusViewContainer.setVisibility(View.GONE);
						holder.oneTouchExpierdViewLay.setVisibility(View.GONE);

						holder.rateUpperTitle.setVisibility(View.GONE);

						// Ids and tags are set again on every bind because recycled buttons may
						// belong to a different index; onClick relies on both.
						holder.buttonSell.setId(position);
						holder.buttonSell.setTag("Sell");
						// Sell is enabled only when enableSellButton passes for this position's
						// asset and option.
						holder.buttonSell.setEnabled(enableSellButton(pos));

						holder.buttonDoubleUp.setId(position);
						holder.buttonDoubleUp.setTag("DoubleUp");

						holder.buttonRollover.setId(position);
						holder.buttonRollover.setTag("RollOver");
						holder.buttonadvance.setId(position);
						holder.buttonadvance.setTag("advance");

						// Rollover is hidden for game types 4 and 5 but keeps its space in the
						// layout.
						if (game_type == 4 || game_type == 5) {
							holder.buttonRollover.setVisibility(View.INVISIBLE);
							holder.rollOverTitle.setVisibility(View.INVISIBLE);
						} else {
							holder.buttonRollover.setVisibility(View.VISIBLE);
							holder.rollOverTitle.setVisibility(View.VISIBLE);
						}

						// Game type 5 replaces double-up with the advance button and shows the
						// extra id and time fields.
						if (game_type == 5) {
							holder.doubleupButtonLay.setVisibility(View.GONE);
							holder.advanceButtonLay.setVisibility(View.VISIBLE);
							holder.forexAdditions.setVisibility(View.VISIBLE);
						} else {
							holder.advanceButtonLay.setVisibility(View.GONE);
							holder.doubleupButtonLay.setVisibility(View.VISIBLE);
							holder.forexAdditions.setVisibility(View.GONE);
						}

						// Both calendars use the configured label time zone, so "today" means the
						// same calendar day in that zone and not on the device; aUTCcalendar holds
						// the current time, nUTCcalendar the position's end time.
						Calendar aUTCcalendar = Calendar
								.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
						aUTCcalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);

						Calendar nUTCcalendar = Calendar
								.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
						nUTCcalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
						nUTCcalendar.setTimeInMillis(pos.endDateMillis);
						// rollover only for losing positions that expire today
						if (nUTCcalendar.get(Calendar.DAY_OF_YEAR) == aUTCcalendar.get(Calendar.DAY_OF_YEAR)
								&& nUTCcalendar.get(Calendar.YEAR) == aUTCcalendar.get(Calendar.YEAR)) {

							// Enabled only when the end date is today in the label zone and the
							// position is currently losing; every other case disables it so a
							// recycled row cannot keep an enabled button.
							if (status == PositionStatus.STATUS_LOSE) {
								holder.buttonRollover.setEnabled(true);
							} else {
								holder.buttonRollover.setEnabled(false);
							}

						} else {

							holder.buttonRollover.setEnabled(false);

						}

					}
				}

				// Game type 2 rows switch to the direction and units layout and drop the payout,
				// overriding whatever the lounch_mode branch set.
				if (game_type == 2) {
					// one touch positions
					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.buttonsLayout.setVisibility(View.GONE);
					holder.sixtySecViewLay.setVisibility(View.GONE);
					holder.statusViewContainer.setVisibility(View.GONE);
					holder.oneTouchExpierdViewLay.setVisibility(View.VISIBLE);

					// Any direction other than "above" or "below" shows the tie label in black.
					if (pos.direction.equals("above")) {
						holder.directionView.setText(above);
						holder.directionView.setTextColor(AppConfigAndVars.GREEN_COLOR);
					} else if (pos.direction.equals("below")) {
						holder.directionView.setText(below);
						holder.directionView.setTextColor(AppConfigAndVars.RED_COLOR);
					} else {
						holder.directionView.setText(tie);
						holder.directionView.setTextColor(Color.BLACK);
					}

					holder.unitsView.setText(String.valueOf(pos.numberUnits));

					// GONE rather than INVISIBLE, because the direction and units layout takes
					// that space.
					holder.payoutTitle.setVisibility(View.GONE);
					holder.payout.setVisibility(View.GONE);
				}

				// Applied last so game type 5 always shows its extra fields and every other type
				// hides them, whatever the branches above set.
				if (game_type == 5) {
					holder.expiredValuesLayout.setVisibility(View.GONE);
					holder.forexAdditions.setVisibility(View.VISIBLE);
				} else {
					holder.forexAdditions.setVisibility(View.GONE);
				}

			}

			// Runs in both view modes: game types 2 and 5 always show the rate title, and their
			// rate column shows goalRate.
			if (game_type == 2 || game_type == 5) {
				holder.rateUpperTitle.setVisibility(View.VISIBLE);
				// Game type 5 titles the rate as the current mid rate; an asset id missing from
				// DataManager shows a toast.
				if (game_type == 5) {
					holder.rateUpperTitle.setText(this.currentMidRate);
					if (DataManager.getAsset(Integer.parseInt(pos.assetId)) != null) {
						if (DataManager.getAsset(Integer.parseInt(pos.assetId)).ruleForexList != null
								&& DataManager.getAsset(Integer.parseInt(pos.assetId)).ruleForexList.size() < 0
								&& DataManager.getAsset(Integer.parseInt(pos.assetId)).ruleForexList.get(0).endTime != null) {
							holder.expirationDate.setText(DataManager
									.getAsset(Integer.parseInt(pos.assetId)).ruleForexList.get(0).endTime);
						}
					} else {
						Toast.makeText(activity, "Error occurred,unable to find : " + pos.assetId,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					holder.rateUpperTitle.setText(this.goalRateTileText);
					holder.expirationDate.setText(FormaterManager.dateTimeFormater.format(new Date(
							pos.optionEndDateMillis)));
				}
				// Overrides the entry or end rate set earlier in the bind.
				holder.rate.setText(pos.goalRate);
			}

			String name;
			// When translation is forced, the position name is used as a language key; a null
			// result falls back to the asset's name from DataManager.
			if (AppConfigAndVars.configData.forcedTranslateAssets) {
				name = LanguageManager.getLanguageStringValue(pos.name);
			} else {
				name = pos.name;
			}

			if (name != null) {
				holder.name.setText(name);
			} else {
				holder.name.setText(DataManager.getAsset(Integer.valueOf(pos.assetId)).name);
			}

			// Positions whose direction is neither call nor put keep the icon from the previous
			// bind of this row.
			if (pos.position.equals("call")) {
				holder.optiosStatusImage.setImageBitmap(callImage);
			} else if (pos.position.equals("put")) {
				holder.optiosStatusImage.setImageBitmap(putImage);
			}

		}

		return rowView;
	}

	/**
	 * Returns true unless a check fails. For game type 5 the config must enable buy-me-out and the
	 * asset must be tradable. For other types the position's option must be found on its asset,
	 * the asset must have bmoEnabled "1" and isTradeable "1", the option must not be suspended,
	 * and the option must have more time left than its noPositionTime.
	 */
	private boolean enableSellButton(Position pos) {

		boolean isValid = true;

		int assetID = Integer.valueOf(pos.assetId);
		if (game_type == 5) {

			if (!AppConfigAndVars.configData.forexBuyMeOutEnabled
					|| !DataManager.getAsset(assetID).isAssetTradable()) {

				isValid = false;
			}

		} else {

			BinaryOption currentOption = getCurrentOption(DataManager.getAsset(assetID), pos);
			if (currentOption != null) {
				// The empty branch means every condition held, so isValid stays true.
				if (DataManager.getAsset(assetID).bmoEnabled.equals("1")
						&& !currentOption.bmoSuspended.equals("1")
						&& DataManager.getAsset(assetID).isTradeable.equals("1")
						&& DataManager.getAsset(assetID).isAssetTradable()
						&& isOptionValidForSell(currentOption)) {

				} else {

					isValid = false;
				}
			} else {
				isValid = false;
			}

		}

		return isValid;

	}

	/**
	 * Compares the time left before the option ends with noPositionTime given in minutes; with
	 * noPositionTime 2 the limit is 120000 ms, so an option ending 300000 ms from now can still be
	 * sold.
	 */
	private boolean isOptionValidForSell(BinaryOption currentOption) {
		return (currentOption.endDateTimestamp - AppConfigAndVars.getServerRealGMTtime()) > (currentOption.noPositionTime * 60 * 1000);
	}

	/**
	 * The share Button carries the row index in its tag; every ImageView carries the row index as
	 * its id and its action name as its tag.
	 */
	@Override
	public void onClick(View v) {

		if (v instanceof Button) {
			int tag = ((Integer) ((Button) v).getTag()).intValue();
			shareWinPositionOnFaceBook(tag);
		} else {

			ImageView button = (ImageView) v;
			button.performHapticFeedback(1);
			// The id is used directly as an index into positionsList, so it must have been set
			// during binding for the current row order.
			int id = button.getId();
			String type = (String) button.getTag();
			if (type.equals("Sell")) {

				if (game_type == 5) {
					setSellForexOptionPosition(positionsList.get(id), id);
				} else {
					setSellBinaryOptionPosition(positionsList.get(id), id);

				}
			} else if (type.equals("DoubleUp")) {
				setDoubleUpBinaryOptionPosition(positionsList.get(id));

			} else if (type.equals("RollOver")) {
				// isRollOverAllowed also fills qualifiedRollOverOptionsList and shows the refusal
				// dialog itself, so rollover only opens when it returns true.
				if (isRollOverAllowed(positionsList.get(id))) {
					setRollOverBinaryPosition(positionsList.get(id));
				}

			} else {
				// Any tag not matched above, including "advance", opens the advance screen.
				setAdvanceBinaryOptionPosition(positionsList.get(id));

			}
		}

	}

	/**
	 * Linear search of the asset's options for the id in the position's optionId string; returns
	 * null when none match, and a non-numeric optionId throws NumberFormatException.
	 */
	private BinaryOption getCurrentOption(Asset asset, Position position) {
		BinaryOption binaryOption;
		for (int w = 0; w < asset.binaryOptionsList.size(); w++) {
			binaryOption = asset.binaryOptionsList.get(w);
			if (binaryOption.id == Integer.valueOf(position.optionId).intValue()) {
				return binaryOption;
			}
		}
		return null;

	}

	/**
	 * Sells in two steps. The dialog is shown, and at once a first request fetches the sale
	 * result, whose payout is stored and displayed. Approving sends the second request with that
	 * stored payout data and dismisses the dialog after a delay.
	 */
	private void setSellBinaryOptionPosition(final Position openBinaryPosition, final int index) {

		// A one-element array lets the first request's callback store a value that the later
		// approve callback can read.
		final GeneralHolderData payoutData[] = new GeneralHolderData[1];

		// The boolean argument is true when the position is a put.
		dialog = new ConfirmationPositionDialog(activity, DataManager.getAsset(Integer
				.valueOf(openBinaryPosition.assetId)), openBinaryPosition.winSum, Float
				.valueOf(openBinaryPosition.amount), openBinaryPosition.endDate,
				openBinaryPosition.position.equals("put") ? true : false, null, "null",
				new ConfirmationPositionDialog.TradeDialogCallbacks() {

					@Override
					public void onCancelButton(String addedPositionId) {
						dialog.dismiss();
					}

					@Override
					public void onApproveButton() {

						secondCallTosetSellBinaryOptionPosition(openBinaryPosition, index,
								payoutData[0]);
						dialog.dismissWithDelay();
					}

					@Override
					public void onPreConfirmationApproveButton() {

					}

					@Override
					public void onPreConfirmationCancelButton() {

					}
				});

		dialog.setRegualrPositionInitialView();
		dialog.setDialogTitle(LanguageManager.getLanguageStringValue("sell"));

		// The dialog shows the position's current rate.
		dialog.setPositionSetRate(openBinaryPosition.rate, false);

		dialog.show();

		// Sent right after the dialog opens, before the user approves.
		positionsAPIManager.sellBinariesPosition(openBinaryPosition, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse result) {
				if (result.isValidResponse()) {
					if (result.getResponseString() != null) {

						// On success the payout is shown and the dialog switches to its sold view;
						// on failure the platform error key is translated, a toast is shown and
						// the dialog closes after a delay.
						boolean statusObj = BaseParser.parseJasonStatus(result.getResponseString());
						if (statusObj) {

							// getResultPayout never returns null, so the getParamA call here is
							// always on a holder, though its fields may be unset.
							payoutData[0] = getResultPayout(result.getResponseString());
							dialog.setPositionPayout(payoutData[0].getParamA());
							dialog.showSellSetResultView(LanguageManager.getLanguageStringValue("sold"));

						} else {
							String key = BaseParser.parsePlatformJsonErrorMessage(result
									.getResponseString());
							dialog.showSellResponse(LanguageManager.getLanguageStringValue(key), false);
							Toast.makeText(activity, "Error occurred,unable to Sell Position!!",
									Toast.LENGTH_SHORT).show();

							dialog.dismissWithDelay();

						}
					}
				}
			}
		});
	}

	/**
	 * Confirms a sale using the payout data from the first step. On success the row at index is
	 * removed from positionsList and the position is removed from DataManager by id.
	 */
	private void secondCallTosetSellBinaryOptionPosition(final Position openBinaryPosition,
			final int index, final GeneralHolderData payoutData) {
		positionsAPIManager.sellSecondBinariesPosition(openBinaryPosition, payoutData, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse result) {
				if (result.isValidResponse()) {
					if (result.getResponseString() != null) {

						boolean statusObj = BaseParser.parseJasonStatus(result.getResponseString());
						if (statusObj) {

							getParsePayout(result.getResponseString());

							// Removes by the index captured when the sell dialog opened.
							synchronized (positionsList) { positionsList.remove(index); }
							DataManager.removeOpenPositionByID(openBinaryPosition.id);
							dialog.showSellResponse(LanguageManager.getLanguageStringValue("sold"), true);

						} else {
							String key = BaseParser.parsePlatformJsonErrorMessage(result
									.getResponseString());
							dialog.showSellResponse(LanguageManager.getLanguageStringValue(key), false);

						}
						// Runs after success or failure whenever a response body arrived, so the
						// list redraws either way.
						notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Opens the position screen with the position as an intent extra, and only when its asset has
	 * at least one forex rule; otherwise a toast is shown.
	 */
	private void setAdvanceBinaryOptionPosition(final Position position) {

		if (!DataManager.getAsset(Integer.parseInt(position.assetId)).ruleForexList.isEmpty()) {
			Intent intent = new Intent(activity, CellOpenPositionActivity.class);
			intent.putExtra("position", position);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		} else {
			Toast.makeText(activity, "Rule is empty", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Computes the rate the position closes at from the current mid rate and the spread of the
	 * asset's first forex rule, then sends the sale at once; the dialog's approve only dismisses
	 * it.
	 */
	private void setSellForexOptionPosition(final Position openBinaryPosition, final int index) {

		if (!DataManager.getAsset(Integer.valueOf(openBinaryPosition.assetId)).ruleForexList.isEmpty()) {

			// For a call the closing rate is mid minus half the spread, for a put mid plus half;
			// with rate 1.2000 and spread 0.0004, a call closes at 1.1998 and a put at 1.2002.
			float CurrentMidRate = Float.valueOf(openBinaryPosition.rate);
			float Spread = DataManager.getAsset(Integer.valueOf(openBinaryPosition.assetId)).ruleForexList
					.get(0).spread;
			float OppositeRate;
			if (openBinaryPosition.position.equals("call")) {
				OppositeRate = CurrentMidRate - (Spread / 2.0f);

			} else {
				OppositeRate = CurrentMidRate + (Spread / 2.0f);
			}

			// Here the boolean argument is true for a call, unlike the binary sell, which passes
			// true for a put.
			dialog = new ConfirmationPositionDialog(activity, DataManager
					.getAsset(Integer.valueOf(openBinaryPosition.assetId)), openBinaryPosition.winSum,
					Float.valueOf(openBinaryPosition.amount), openBinaryPosition.endDate,
					openBinaryPosition.position.equals("call") ? true : false, null, "null",
					new ConfirmationPositionDialog.TradeDialogCallbacks() {

						@Override
						public void onCancelButton(String addedPositionId) {
							dialog.dismiss();
						}

						@Override
						public void onApproveButton() {
							dialog.dismiss();

						}

						@Override
						public void onPreConfirmationApproveButton() {

						}

						@Override
						public void onPreConfirmationCancelButton() {

						}
					});

			dialog.setSellInitialView();
			dialog.show();

			// The computed closing rate is sent as a string together with the position's id and
			// payout.
			positionsAPIManager.sellForexPosition(openBinaryPosition.id, String.valueOf(OppositeRate),
					openBinaryPosition.payout, new GeneralRestClient.DoneCallback() {

						@Override
						public void onDone(RestResponse result) {
							if (result.isValidResponse()) {
								if (result.getResponseString() != null) {

									boolean statusObj = BaseParser.parseJasonStatus(result
											.getResponseString());
									if (statusObj) {

										String postionPayout = getParsePayout(result.getResponseString());
										dialog.setPositionPayout(postionPayout);

										// As in the binary sell, removal is by the index captured
										// when the action started, then by id from DataManager.
										synchronized (positionsList) { positionsList.remove(index); }
										DataManager.removeOpenPositionByID(openBinaryPosition.id);
										dialog.showSellResponse(LanguageManager.getLanguageStringValue("sold"), true);

									} else {
										String key = BaseParser.parsePlatformJsonErrorMessage(result
												.getResponseString());
										dialog.showSellResponse(LanguageManager.getLanguageStringValue(key), false);

									}
									// Redraws after success or failure whenever a response body
									// arrived.
									notifyDataSetChanged();
								}
							}
						}
					});

		} else {
			Toast.makeText(activity, "Rule is empty", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads data.payouts[0] from the response and formats it with the money formatter; returns the
	 * literal "empty" when data or payouts is null or the JSON does not parse.
	 */
	private String getParsePayout(String s) {
		String payoutString = "empty";
		JSONObject myJson;
		try {
			myJson = new JSONObject(s.toString());

			if (!myJson.isNull("data")) {
				JSONObject myJson1 = myJson.getJSONObject("data");
				if (!myJson1.isNull("payouts")) {
					payoutString = FormaterManager.moneyFormater.format(myJson1
							.getJSONArray("payouts").get(0));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payoutString;
	}

	/**
	 * Reads payout, expiryRate and payoutId from the top level when a status key is present. A
	 * missing key throws inside the try, leaving that field and the later ones unset; the holder
	 * itself is always returned.
	 */
	private GeneralHolderData getResultPayout(String s) {
		GeneralHolderData payoutData = new GeneralHolderData();
		JSONObject myJson;
		try {
			myJson = new JSONObject(s.toString());
			if (!myJson.isNull("status")) {
				payoutData.setParamA(myJson.getString("payout"));
				payoutData.setParamB(myJson.getString("expiryRate"));
				payoutData.setParamC(myJson.getString("payoutId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payoutData;
	}

	/**
	 * Formats a rate with exactly decimalPointDigits fraction digits and enlarges its last
	 * characters by 1.2. With three or more digits the last three are enlarged, with one or two
	 * digits those digits, and with zero digits the final character. For "1.23456" and 5 digits,
	 * "456" is enlarged. Null or empty input returns null.
	 */
	public SpannableString prepareRateStringForView(String str, int decimalPointDigits) {

		SpannableString text = null;
		if (str != null && str.equals("") == false) {
			BigDecimal bd = new BigDecimal(str);
			// These setters change the shared rateFormater, so later users of it see these
			// fraction settings.
			FormaterManager.rateFormater.setMaximumFractionDigits(decimalPointDigits);
			FormaterManager.rateFormater.setMinimumFractionDigits(decimalPointDigits);
			FormaterManager.rateFormater.setMinimumIntegerDigits(1);

			String newRate = FormaterManager.rateFormater.format(bd.floatValue());
			text = new SpannableString(newRate);
			// For "12.3" with 2 digits the text becomes "12.30" and the span covers "30".
			if (decimalPointDigits >= 3) {
				text.setSpan(new RelativeSizeSpan(1.2f),
						text.length() - 3, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (decimalPointDigits > 0) {
				text.setSpan(new RelativeSizeSpan(1.2f), text.length() - decimalPointDigits,
						text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				text.setSpan(new RelativeSizeSpan(1.2f), text.length() - 1, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return text;
	}

	/**
	 * Takes effect on the next getView and on every later action, since both read game_type.
	 */
	public void setGameType(int type) {
		this.game_type = type;
	}

	/**
	 * Resets prevOpenedRow to -1, so the next expand does not collapse a row by its old index.
	 */
	public void setLounchMode(int mode) {
		this.lounch_mode = mode;
		prevOpenedRow = -1;
	}

	/**
	 * Takes effect on the next bind.
	 */
	public void setPositionViewMode(int viewMode) {
		this.view_mode = viewMode;
	}

	/**
	 * Called by a row's timer with the position id it was initialized with, and acts only in
	 * positions mode for game type 1 with lounch_mode 1. The position is looked up before it is
	 * removed from DataManager so the same object can be removed from the list; the list is not
	 * re-notified here, and the redraw is left to refreshCallback.
	 */
	@Override
	public void onTimerFinish(String method) {
		if (view_mode == 0
				&& game_type == 1
				&& lounch_mode == 1) {

			Position position = DataManager.getOpenPositionByID(method);
			DataManager.removeOpenPositionByID(method);
			// remove(Object) matches by equals; a position not found in DataManager leaves the
			// list unchanged.
			synchronized (positionsList) { positionsList.remove(position); }

			if (refreshCallback != null) {
				refreshCallback.onRefreshParentActivity();
			}

		}

	}

	/**
	 * Opens a dialog for a second position with the same option, direction and amount, but only
	 * while the server clock is before the position's end; after that an expired notice is shown
	 * instead. The isDoubleUpActive flag blocks re-entry until cancel or the request's response.
	 */
	private void setDoubleUpBinaryOptionPosition(final Position openBinaryPosition) {

		if (AppConfigAndVars.getServerRealGMTtime() < openBinaryPosition.endDateMillis) {
			if (isDoubleUpActive == false) {

				isDoubleUpActive = true;

				// The flag passed to the dialog is true for call positions.
				boolean isPut = false;
				if (openBinaryPosition.position.equals("call")) {
					isPut = true;
				}
				dialog = new ConfirmationPositionDialog(activity, DataManager
						.getAsset(Integer.valueOf(openBinaryPosition.assetId)), openBinaryPosition.winSum,
						Float.valueOf(openBinaryPosition.amount), FormaterManager.timeDateFormater
								.format(new Date((long) openBinaryPosition.endDateMillis)), isPut, null,
						"null", new ConfirmationPositionDialog.TradeDialogCallbacks() {
							@Override
							public void onCancelButton(String addedPositionId) {
								dialog.dismiss();
								isDoubleUpActive = false;
							}

							@Override
							public void onApproveButton() {
								// The dialog stays open in its processing view until
								// openDoubleUpPosition reports back.
								dialog.showOptionProcessingView();
								openDoubleUpPosition(openBinaryPosition);
							}

							@Override
							public void onPreConfirmationApproveButton() {

							}

							@Override
							public void onPreConfirmationCancelButton() {

							}
						});

				dialog.setDoubleUpInitialView();
				dialog.show();

			}
		} else {

			showNotificationDialog(null, LanguageManager.getLanguageStringValue("expiredPosition"));
		}

	}

	/**
	 * Opens the new position. On success it requests a reload from the owner, shows the success
	 * view and closes the dialog two seconds later; failures show a translated error in the
	 * dialog.
	 */
	private void openDoubleUpPosition(final Position openBinaryPosition) {
		positionsAPIManager.openBinaryOptionPosition(openBinaryPosition.optionId,
				openBinaryPosition.position, openBinaryPosition.amount, new GeneralRestClient.DoneCallback() {

					@Override
					public void onDone(RestResponse result) {
						if (result.isValidResponse()) {
							if (result.getResponseString() != null) {
								// general
								StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
								// parseStatus separates transport success from the operation's own
								// status, and each failure shows its own error text.
								if (statusObj.isConnectionSuccessful) {
									if (statusObj.isOperationStatusOK) {
										// parse object
										Position position = PositionsParser
												.parseOpenPositionResponse(result.getResponseString());
										if (position != null) {
											if (requestCallback != null) {
												requestCallback.onReloadRequest();
											}

											dialog.showOptionSetResultView(true,
													LanguageManager.getLanguageStringValue("successfulOperation"),
													false);

										}
										// Scheduled whenever the operation status is OK, even if
										// the parsed position is null.
										new Handler().postDelayed(new Runnable() {

											@Override
											public void run() {
												dialog.dismiss();
											}
										}, 2000);

									} else {
										String key = BaseParser.parseApiXmlErrorMessage(result
												.getResponseString());
										dialog.showOptionSetResultView(false,
												LanguageManager.getLanguageStringValue(key), true);
									}
								} else {
									dialog.showOptionSetResultView(false, LanguageManager
											.getLanguageStringValue("errorOperationFailedTryAgain"), true);
								}
							} else {
								dialog.showOptionSetResultView(false, LanguageManager
										.getLanguageStringValue("errorOperationFailedTryAgain"), true);
							}
						}

						// Cleared after every response, valid or not, so the next double-up can
						// open a dialog.
						isDoubleUpActive = false;
					}
				});

	}

	/**
	 * Cancels a position by id. On success it removes the dialog's added position from
	 * DataManager, dismisses the dialog and asks the owner to refresh; any failure shows the
	 * cancellation error view.
	 */
	protected void cancelNewlyOpenedPosition(String addedPositionId) {
		if (addedPositionId != null) {
			positionsAPIManager.cancelBinaryOrSixtySecPosition(DataManager.currentCustomer.id,
					addedPositionId, new GeneralRestClient.DoneCallback() {

						@Override
						public void onDone(RestResponse result) {
							boolean ok = false;
							if (result.isValidResponse()) {
								if (result.getResponseString() != null) {
									// general
									StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
									if (statusObj.isConnectionSuccessful) {
										if (statusObj.isOperationStatusOK) {
											ok = true;
											// Removes by the id the current dialog holds, not by
											// the addedPositionId argument.
											DataManager.removeOpenPositionByID(dialog.getAddedPosotionID());
											dialog.dismiss();

											if (refreshCallback != null) {
												refreshCallback.onRefreshParentActivity();
											}
										}
									}
								}
							}
							if (ok == false) {
								dialog.showCancelationErrorView(LanguageManager
										.getLanguageStringValue("failedCancelingPosition"));
							}
						}
					});
		} else {
			// A null id skips the request and shows the error view with no message.
			dialog.showCancelationErrorView(null);
		}
	}

	/**
	 * Keeps at most one row expanded and rebinds the tapped row at once with v as its convertView.
	 * For example, with row 3 expanded, tapping row 5 clears row 3's flag, calls
	 * notifyDataSetChanged, sets row 5's flag and makes 5 the new prevOpenedRow. Tapping row 5
	 * again collapses it and resets prevOpenedRow to -1. An index past the end of the list is
	 * ignored.
	 */
	public void openOrCloseExpandedView(int rowPostionID, View v) {
		if ((positionsList.size() - 1 >= rowPostionID)) {

			if (positionsList.get(rowPostionID).isExpandedRowView == true) {
				positionsList.get(rowPostionID).isExpandedRowView = false;
				prevOpenedRow = -1;
				// The parent is null, which getView uses only when it has to inflate a new row.
				getView(rowPostionID, v, null);
			} else {
				// The previous index is checked against the current size, since the list may have
				// shrunk since it was stored.
				if (prevOpenedRow != -1 && positionsList.size() - 1 >= prevOpenedRow) {
					positionsList.get(prevOpenedRow).isExpandedRowView = false;
					notifyDataSetChanged();
				}
				positionsList.get(rowPostionID).isExpandedRowView = true;

				prevOpenedRow = rowPostionID;
				prevOpenedView = v;

				getView(prevOpenedRow, prevOpenedView, null);
			}
		}

	}

	/**
	 * Returns true when at least one later option today can take the rolled position and enough
	 * time is left before expiry; otherwise it shows a notification explaining why and returns
	 * false.
	 */
	private boolean isRollOverAllowed(final Position position) {

		boolean isOk = false;

		// Cleared first so options from an earlier check never reach the dialog.
		qualifiedRollOverOptionsList.clear();

		if (position != null) {

			Asset asset = DataManager.getAsset(Integer.parseInt(position.assetId));
			if (asset != null) {

				// The asset's option list is sorted by end date once, and the flag on the asset
				// skips the sort on later checks.
				if (asset.isBinaryOptionSorted == false) {
					SortingUtils.sortBinaryOptionByEndDate(asset.binaryOptionsList);
					asset.isBinaryOptionSorted = true;
				}

				// The current day is taken in the configured label time zone, and each option's
				// end day is read in the same zone.
				Calendar nUTCcalendar = Calendar
						.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
				nUTCcalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);

				int currentDay = nUTCcalendar.get(Calendar.DAY_OF_YEAR);

				// find current option
				BinaryOption currentOption = null;
				// The loop both finds the position's own option and collects candidates; it does
				// not stop at the match.
				for (int w = 0; w < asset.binaryOptionsList.size(); w++) {
					BinaryOption binaryOption = asset.binaryOptionsList.get(w);
					if (binaryOption.id == Integer.valueOf(position.optionId).intValue()) {
						currentOption = binaryOption;
					}
					nUTCcalendar.setTimeInMillis(binaryOption.endDateTimestamp);
					// A candidate must end after the position's option, on today's day of year,
					// must not have ended yet, and must already have started by server time.
					if (binaryOption.endDateTimestamp > position.optionEndDateMillis
							&& nUTCcalendar.get(Calendar.DAY_OF_YEAR) == currentDay
							&& binaryOption.endDateTimestamp > AppConfigAndVars
									.getServerRealGMTtime()
							&& AppConfigAndVars.getServerRealGMTtime() > binaryOption.startDateTimestamp) {
						// A positive lastRolloverInterval in seconds also caps how far ahead a
						// candidate may end: with 3600 and an option ending 14:00, only options
						// ending before 15:00 qualify.
						if (AppConfigAndVars.configData.lastRolloverInterval > 0) {
							if (binaryOption.endDateTimestamp < (position.optionEndDateMillis + (AppConfigAndVars.configData.lastRolloverInterval * 1000))) {
								qualifiedRollOverOptionsList.add(binaryOption);
							}
						} else {
							qualifiedRollOverOptionsList.add(binaryOption);
						}
					}
				}
				// Both a candidate and the position's own option are needed; otherwise the
				// no-future-expiry notice is shown.
				if (qualifiedRollOverOptionsList.size() > 0 && currentOption != null) {
					// sort by end date
					SortingUtils.sortBinaryOptionByEndDate(qualifiedRollOverOptionsList);

					if (qualifiedRollOverOptionsList.size() >= 0
							&& AppConfigAndVars.configData.lastDayOptionRollover == false) {
						// remove last option if needed
						if (qualifiedRollOverOptionsList.get(qualifiedRollOverOptionsList.size() - 1).id == asset.binaryOptionsList
								.get(asset.binaryOptionsList.size() - 1).id) {
							qualifiedRollOverOptionsList
									.remove(qualifiedRollOverOptionsList.size() - 1);
						}
					}

					// calculating valid options for rollover
					long noPositionTime = currentOption.noPositionTime * 60000L;
					// The larger of the two minute limits applies; with noPositionTime 2 and
					// noRolloverTime 5 the cutoff is 300000 ms.
					long noRolloverTime = currentOption.noRolloverTime * 60000L;

					long noRollover = noRolloverTime;

					if (noPositionTime > noRolloverTime) {
						noRollover = noPositionTime;
					}

					// Removing the last option may leave the list empty, which produces the
					// in-the-money or expiring notice.
					if (qualifiedRollOverOptionsList.size() >= 1) {

						// With a 300000 ms cutoff, a position ending at 14:00 can only be rolled
						// before 13:55 server time.
						if (AppConfigAndVars.getServerRealGMTtime() < (position.endDateMillis - noRollover)) {
							isOk = true;
						} else {
							showNotificationDialog(LanguageManager.getLanguageStringValue("cantUseRollover"),
									LanguageManager.getLanguageStringValue("noFutureExpiryTimes"));
						}

					} else {
						// show dailog
						showNotificationDialog(LanguageManager.getLanguageStringValue("cantUseRollover"),
								LanguageManager.getLanguageStringValue("inTheMoneyOrExpiring"));
					}

				} else {
					// show dialog

					showNotificationDialog(LanguageManager.getLanguageStringValue("cantUseRollover"),
							LanguageManager.getLanguageStringValue("noFutureExpiryTimes"));

				}

			}
		}
		return isOk;

	}

	/**
	 * Reuses a single alert dialog: the first call creates it with the title and message, later
	 * calls replace the text, and show runs only when it is not already showing.
	 */
	private void showNotificationDialog(String title, String meassage) {

		if (alertDialogBuilder == null) {
			alertDialogBuilder = new AlertDialogBuilder(activity, title, meassage, -1);
			alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialogBuilder.dismiss();

						}
					});

		} else {
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMeassage(meassage);
		}

		// If the dialog is already open, the new text appears in it without a second show.
		if (alertDialogBuilder.isShowing() == false) {
			alertDialogBuilder.show();
		}

	}

	/**
	 * Shows the candidate options that isRollOverAllowed collected; choosing one sends the
	 * rollover with the customer's MTId and the new option id. Success refreshes the position in
	 * place, and an invalid response dismisses the dialog.
	 */
	private void setRollOverBinaryPosition(final Position position) {

		sRollOverConfirmationDialog = new RollOverConfirmationDialog(activity,
				new RollOverConfirmationDialog.RollOverDialogActionCallback() {

					@Override
					public void onStartRollOver(String new_optionId) {

						positionsAPIManager.makeRollOverOnPosition(DataManager.currentCustomer.MTId,
								position, new_optionId, new GeneralRestClient.DoneCallback() {

									@Override
									public void onDone(RestResponse result) {
										if (result.isValidResponse()) {
											if (result.getResponseString() != null) {
												StatusObj statusObj = BaseParser.parseStatus(result
														.getResponseString());
												if (statusObj.isConnectionSuccessful) {

													// Only an OK status refreshes the position; other
													// outcomes show the translated error and keep the
													// dialog open.
													if (statusObj.isOperationStatusOK) {

														// update existing
														// positionObj
														updateExisitingPositionDataAfterRollOver(position);

													} else {

														String key = BaseParser
																.parseApiXmlErrorMessage(result
																		.getResponseString());
														sRollOverConfirmationDialog
																.showMessage(LanguageManager
																		.getLanguageStringValue(key),
																		false);

													}
												} else {
													sRollOverConfirmationDialog
															.showMessage(
																	LanguageManager
																			.getLanguageStringValue("errorOperationFailedTryAgain"),
																	false);
												}

											} else {
												sRollOverConfirmationDialog.showMessage(LanguageManager
														.getLanguageStringValue("errorOperationFailedTryAgain"),
														false);
											}

										} else {
											sRollOverConfirmationDialog.dismiss();

										}
									}
								});

					}
				});

		// Relies on qualifiedRollOverOptionsList having just been filled for this position by
		// isRollOverAllowed.
		sRollOverConfirmationDialog.populateDialogViews(position, qualifiedRollOverOptionsList);
		sRollOverConfirmationDialog.show();
	}

	/**
	 * Fetches the position again and copies the first parsed result into the existing object, so
	 * the row keeps the same Position instance and only needs a redraw. Any failed step dismisses
	 * the rollover dialog.
	 */
	private void updateExisitingPositionDataAfterRollOver(final Position position) {

		positionsAPIManager.getSinglePositionData(position.id, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse result) {
				boolean isOk = false;
				if (result.isValidResponse()) {
					StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
					if (statusObj.isConnectionSuccessful) {

						if (statusObj.isOperationStatusOK) {
							isOk = true;

							ArrayList<Position> pos = PositionsParser
									.parseSixtyBinaryAllPositions(result.getResponseString());

							// An OK response that parses to no positions leaves the dialog as it
							// is.
							if (pos.isEmpty() == false) {
								position.updatePositionWithNewData(pos.get(0));
								notifyDataSetChanged();
								sRollOverConfirmationDialog.showMessage(LanguageManager
										.getLanguageStringValue("successfulOperation"), true);
							}

						} else {
							sRollOverConfirmationDialog.dismiss();
						}
					}
				}
				// Covers an invalid response and a failed connection.
				if (isOk == false) {
					sRollOverConfirmationDialog.dismiss();
				}

			}
		});

	}

	/**
	 * Replaces the list contents with the new positions, removing duplicates twice: once by
	 * Position equality through a HashSet, then by id after sorting. It does not notify the
	 * adapter, so the caller must redraw.
	 */
	public void populateAdapterWithNewData(ArrayList<Position> newPositionList) {
		// Collapses the previously expanded row before the list is replaced, using the old index
		// against the old list.
		if (prevOpenedRow != -1 && positionsList.size() - 1 >= prevOpenedRow) {
			positionsList.get(prevOpenedRow).isExpandedRowView = false;
		}

		// Order from the set is arbitrary; the sort below restores a defined order through
		// Position's natural ordering.
		Set set = new HashSet(newPositionList);
		newPositionList = new ArrayList(set);
		Collections.sort(newPositionList);
		// Clearing and refilling in place keeps the list shared with the ArrayAdapter superclass.
		positionsList.clear();
		positionsList.addAll(set);

		// removing duplicated
		Collections.sort(positionsList);

		// Equal ids must be adjacent after the sort; with ids [7, 7, 9] the entry at index 1 is
		// removed and i is stepped back, leaving [7, 9].
		for (int i = 1; i < positionsList.size(); i++) {

			if (positionsList.get(i).id.equals(positionsList.get(i - 1).id)) {
				positionsList.remove(i);
				i--;
			}

		}

	}

	//// FACEBOOK//////
	private void shareWinPositionOnFaceBook(int position) {

		// Builds a feed post from the configured picture, link, link name, caption and
		// description, skipping any that are null or empty, then opens the share dialog.
		FaceBookWallObject bookWallObject = new FaceBookWallObject();

		if (AppConfigAndVars.configData.fbFeedPictureLink != null
				&& !AppConfigAndVars.configData.fbFeedPictureLink.equals("")) {
			bookWallObject.setPicture(AppConfigAndVars.configData.fbFeedPictureLink);
		}

		if (AppConfigAndVars.configData.fbFeedLink != null
				&& !AppConfigAndVars.configData.fbFeedLink.equals("")) {
			bookWallObject.setLink(AppConfigAndVars.configData.fbFeedLink);
		}

		if (AppConfigAndVars.configData.fbFeedLinkName != null
				&& !AppConfigAndVars.configData.fbFeedLinkName.equals("")) {

			bookWallObject.setLinkName(AppConfigAndVars.configData.fbFeedLinkName);
		}

		if (AppConfigAndVars.configData.fbFeedCaptionText != null
				&& !AppConfigAndVars.configData.fbFeedCaptionText.equals("")) {
			bookWallObject.setCaption(AppConfigAndVars.configData.fbFeedCaptionText);
		}

		if (AppConfigAndVars.configData.fbFeedDescriptionText != null
				&& !AppConfigAndVars.configData.fbFeedDescriptionText.equals("")) {
			bookWallObject.setDescription(AppConfigAndVars.configData.fbFeedDescriptionText);
		}

		// The action is added only when both its title and its link are non-empty.
		if (AppConfigAndVars.configData.fbFeedActionTitle != null
				&& AppConfigAndVars.configData.fbFeedActionLink != null
				&& !AppConfigAndVars.configData.fbFeedActionTitle.equals("")
				&& !AppConfigAndVars.configData.fbFeedActionLink.equals("")) {

			bookWallObject.setAction(AppConfigAndVars.configData.fbFeedActionTitle,
					AppConfigAndVars.configData.fbFeedActionLink);
		}

		// The row index argument is not used; the post content comes only from config.
		FaceBookManager.publishToFeedWithWebDialog(activity, bookWallObject);
	}

	/**
	 * Used by onTimerFinish and cancelNewlyOpenedPosition; with none set they still remove the
	 * position but notify no one.
	 */
	public void setRefreshParentAcitivtyCallBack(RefreshParentAcitivtyCallback refreshCallback) {
		this.refreshCallback = refreshCallback;

	}

	/**
	 * Used after a successful double-up; with none set the owner is not asked to reload.
	 */
	public void setReloadPositionCallback(ReloadPositionsRequestCallback requestCallback) {
		this.requestCallback = requestCallback;
	}

}
