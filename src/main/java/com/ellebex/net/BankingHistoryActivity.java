/*
 * Shows the current customer's banking history in a pull-to-refresh list, loading it from the
 * server one page at a time and letting the user filter it through an overlay fragment. initViews
 * requests page 0 with every filter set to "0". The scroll listener then bumps pageNumber and asks
 * for the next page when the last row comes into view. Every response is appended to
 * mBankingHistoryList and bound through a freshly built adapter. The filter fragment reports back
 * through onDateSelected, which clears the list, stores the filter values for later pages and
 * reloads. The overlay is removed after a response, on back, or through onExit.
 */
package com.ellebex.net;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellebex.net.adapters.BankingHistoryAdapter;
import com.ellebex.net.connection.DepositAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.BankingHistoryData;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.fragments.BankingSortByFragment;
import com.ellebex.net.interfaces.IOnLoading;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.CustomerParser;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;

public class BankingHistoryActivity extends BaseLoadingDialogFragmentActivity implements BankingSortByFragment.OnPickerDateSelectedListener,
    BankingSortByFragment.OnBackPreesedFragmentListener {
  /**
   * Item positions reported by this wrapper include its header row, which is why click handlers
   * pass index - 1 to the adapter.
   */
  private PullToRefreshListView selectionListView;
  private DepositAPIManager depositAPIManager;;
  private Button topViewBarButton;
  private TextView actionTitle;
  /**
   * Page index sent as pageNum: the scroll listener increments it and onDateSelected overwrites
   * it.
   */
  private int pageNumber = 0;
  /**
   * Set true just before a request and false at the end of its callback, and read by the scroll
   * listener to avoid a second page request while one is pending; volatile makes writes from the
   * callback visible on other threads.
   */
  private volatile boolean isLoadingPage = false;

  /**
   * Last filter chosen in the sort fragment, "0" until one is picked; startTime, endTime and type
   * are reused by later page requests.
   */
  private String startTime = "0";
  private String endTime = "0";
  private String type = "0";
  private String limitStart = "0";
  private String limitOffset = "0";

  /**
   * Rows accumulated across pages; only onDateSelected clears it, and every new adapter is built
   * over it.
   */
  private ArrayList<BankingHistoryData> mBankingHistoryList;
  private BankingHistoryAdapter mBankingHistoryAdapter;

  private Button actionBarBt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews, which looks up views by id.
    setContentView(R.layout.banking_history_layout);
    initViews();
    ImageView exitArrowImage = (ImageView) findViewById(R.id.exit_arrow_image);
    exitArrowImage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void initViews() {
    depositAPIManager = new DepositAPIManager(this);
    mBankingHistoryList = new ArrayList<BankingHistoryData>();
    // First load: no filters, page 0.
    startFilterProcess("0", "0", "0", "0", "0", String.valueOf(pageNumber));
    selectionListView = (PullToRefreshListView) findViewById(R.id.selectionListView1);
    // Pulling down does not trigger a refresh; loading is driven by scrolling and filtering
    // instead.
    selectionListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

    selectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible position, e.g. first 25 with 5 visible gives 30.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // is the bottom item visible & not loading more already ? Load more !
        if ((mBankingHistoryAdapter != null) && (((BankingHistoryData.totalItemsHistory) - 1) == mBankingHistoryAdapter.getCount())
            || (mBankingHistoryAdapter != null && mBankingHistoryAdapter.getCount() < 15)) {

          // Reached when the adapter holds totalItemsHistory - 1 rows or fewer than 15, which is
          // treated as everything loaded: scrolling is stopped on API levels above 19 and no
          // request is made.
          if (Build.VERSION.SDK_INT > 19) {
            selectionListView.stopNestedScroll();
          }

        } else {

          // Loads more only when idle, when the last row is visible (lastInScreen 30 >
          // totalItemCount 30 - 1), and when the server total is at least the number of rows held.
          if (!isLoadingPage && (lastInScreen > (totalItemCount - 1)) && BankingHistoryData.totalItemsHistory >= mBankingHistoryList.size()) {

            // Incremented before the adapter check below, so the page advances even when no
            // request is sent.
            pageNumber++;

            if ((mBankingHistoryAdapter != null && mBankingHistoryAdapter.isEmpty() != true)) {

              // Follow-up pages keep the stored time and type filters, start at the last visible
              // position and use an offset of "0".
              startFilterProcess(startTime, endTime, type, String.valueOf(selectionListView.getRefreshableView()
                  .getLastVisiblePosition()), "0", String.valueOf(pageNumber));
            }

          }
        }
      }
    });

    selectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, final View rowView, final int index, long id) {
        mLogger.printInfo("########   ITEM CLICKED !!!!!!!  : " + index);
        // the pull-to-refresh header occupies the first row
        mBankingHistoryAdapter.openOrCloseExpandedView(index - 1, rowView);
      }
    });

    actionTitle = (TextView) findViewById(R.id.actionTitle1);
    topViewBarButton = (Button) findViewById(R.id.topActionButton1);
    topViewBarButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // A new fragment is added on a tap only when none is showing, and it is kept in
        // sortByFragment for later removal.
        if (sortByFragment != null) {
          return;
        }
        // The overlay goes into the R.id.con container with fade animations; sortByFragment stays
        // set until one of the removal paths clears it.
        sortByFragment = new BankingSortByFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction().setCustomAnimations(android.R.animator.fade_in,
            android.R.animator.fade_out);
        fragmentTransaction.add(R.id.con, sortByFragment);
        fragmentTransaction.commit();
      }
    });
  }

  @Override
  void initiateViewsWithProperTextLanguage() {
    // Called from the base class onResume, so it runs after onCreate has found these views and
    // again on every resume.
    actionTitle.setText(LanguageManager.getLanguageStringValue("bankingHistory"));
    topViewBarButton.setText(LanguageManager.getLanguageStringValue("sortBy"));
  }

  /**
   * Non-null exactly while the filter overlay is attached; the response callback, onBackPressed
   * and onExit each remove it and null it.
   */
  BankingSortByFragment sortByFragment;

  /**
   * Shows a non-cancelable loading dialog, marks a page as loading and sends the request for the
   * current customer; the callback below appends the results and rebuilds the list.
   */
  private void startFilterProcess(String startTime, String endTime, String type, String limitStart, String limitOffset, String pageNum) {
    showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
    isLoadingPage = true;
    depositAPIManager.bankingHistorySortBy(startTime, endTime, type, limitStart, limitOffset, pageNum,
        DataManager.currentCustomer.id, new GeneralRestClient.DoneCallback() {

          @Override
          public void onDone(final RestResponse response) {
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                // The dialog is dismissed through the UI thread.
                removeLoadingDialog();
              }
            });
            // An invalid response only shows the server error notification; a valid one with a
            // null body changes nothing; in both cases isLoadingPage is reset below.
            if (response.isValidResponse()) {
              if (response.getResponseString() != null) {
                boolean statusObj = BaseParser.parseJasonStatus(response.getResponseString());
                // A false status only logs the server message, but the overlay is still removed
                // and the adapter rebuilt over the unchanged list.
                if (statusObj) {
                  // Appends rather than replaces, so successive pages build up one list.
                  mBankingHistoryList.addAll(CustomerParser.parseBankingHistoryResponse(response.getResponseString()));

                } else {
                  mLogger.printError("#### ERROR: "
                      + BaseParser.parsePlatformJsonErrorMessage(response.getResponseString()));
                }
                if (sortByFragment != null) {
                  getFragmentManager().beginTransaction()
                      .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                      .remove(sortByFragment).commit();
                  sortByFragment = null;
                }
                // A new adapter is created on every response; requests the adapter makes itself
                // show and hide this activity's loading dialog through IOnLoading.
                mBankingHistoryAdapter = new BankingHistoryAdapter(BankingHistoryActivity.this, mBankingHistoryList);
                mBankingHistoryAdapter.setIOnLoadingListener(new IOnLoading() {
                  @Override
                  public void onStartRequest() {
                    showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
                  }

                  @Override
                  public void onFinishRequest() {
                    removeLoadingDialog();
                  }
                });

                // The adapter is set on the inner ListView and on the wrapper, and the click
                // listener is registered again on the inner view with the same header offset.
                selectionListView.getRefreshableView().setAdapter(mBankingHistoryAdapter);
                selectionListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                  @Override
                  public void onItemClick(AdapterView<?> arg0, View rowView, int index, long arg3) {
                    mLogger.printInfo("########   ITEM CLICKED !!!!!!!  : " + index);
                    mBankingHistoryAdapter.openOrCloseExpandedView(index - 1, rowView);
                  }
                });
                selectionListView.setAdapter(mBankingHistoryAdapter);

                // keep the list scrolled near the newly loaded page, or at the top when everything fits
                if ((mBankingHistoryAdapter.getCount() > 15) && (mBankingHistoryAdapter.getCount() != ((BankingHistoryData.totalItemsHistory) - 1))) {
                  // With more rows than a page of 15 and the history not complete, jumps to 15
                  // rows before the end, e.g. 30 rows selects position 15.
                  selectionListView.getRefreshableView().setSelection(mBankingHistoryAdapter.getCount() - 15);
                } else {
                  // Complete history or fewer than 15 rows scrolls to the top; exactly 15 rows
                  // with more still to come matches neither branch and leaves the position as it
                  // was.
                  if (((BankingHistoryData.totalItemsHistory - 1) == mBankingHistoryAdapter.getCount()) || mBankingHistoryAdapter.getCount() < 15) {
                    selectionListView.getRefreshableView().setSelection(0);
                  }
                }

                // The empty view is attached only when a response leaves zero rows.
                if (mBankingHistoryAdapter.getCount() == 0) {
                  setListViewEmptyText();
                }
              }
            } else {
              NotificationDialog.showServerErrorNotification(BankingHistoryActivity.this);
            }
            // Reset on every path through the callback, including errors.
            isLoadingPage = false;
          }
        });
  }

  private void setListViewEmptyText() {
    // Built in code with fixed English text rather than a LanguageManager string.
    TextView emptyText = new TextView(this);
    emptyText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    emptyText.setTextColor(Color.BLACK);
    emptyText.setText("you currently have no history yet.");
    emptyText.setTextSize(17);
    selectionListView.setEmptyView(emptyText);
  }

  @Override
  public void onDateSelected(String startTime, String endTime, String type, String limitStart, String limitOffset, String pageNum) {
    // Cleared first so the filtered results replace earlier pages instead of being appended to
    // them.
    mBankingHistoryList.clear();
    this.startTime = startTime;
    this.endTime = endTime;
    this.type = type;
    this.limitStart = limitStart;
    this.limitOffset = limitOffset;
    // Integer.parseInt throws NumberFormatException if pageNum is not a decimal integer.
    this.pageNumber = Integer.parseInt(pageNum);
    // The overlay is not removed here; the response callback removes it once data arrives.
    startFilterProcess(startTime, endTime, this.type, limitStart, limitOffset, pageNum);
  }

  @Override
  public void onBackPressed() {
    // A first back press only closes the filter overlay; the activity finishes on the next one.
    if (sortByFragment != null) {
      getFragmentManager().beginTransaction()
          .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).remove(sortByFragment).commit();
      sortByFragment = null;
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onExit() {
    // Closes the overlay without finishing the activity.
    if (sortByFragment != null) {
      getFragmentManager().beginTransaction()
          .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).remove(sortByFragment).commit();
      sortByFragment = null;
    }
  }
}
