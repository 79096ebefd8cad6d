/*
 * Shows a paged list of past tests, fetched from the server one page at a time as the user
 * scrolls. onCreateView resets the paging state and wires the ListView to an adapter and a
 * Paginate instance, which then drives onLoadMore, isLoading and hasLoadedAllItems. onLoadMore
 * posts loadPageCallback, which raises page and calls loadData. The server listener appends parsed
 * entries to the adapter and stops paging on a short page, and on error it rolls page back. The
 * state these steps share is page, loading, mLastLoadTime and handler.
 */
package com.renranex.medicaltest.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.dataadapters.TesHistoryAdpter;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.interfaces.OnNavigationMenuSelected;
import com.renranex.medicaltest.model.HydraMemberTest;
import com.renranex.medicaltest.model.TestHistoryModel;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.paginate.Paginate;
import com.paginate.abslistview.LoadingListItemCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TestHistoryFragment extends Fragment implements
		DialogClickListener, Paginate.Callbacks, AbsListView.OnScrollListener {
	private ArrayList<HydraMemberTest> mDetails;
	private TesHistoryAdpter mAdapter;
	/**
	 * Time in ms of the last accepted onLoadMore; starting at 0 lets the first call through.
	 */
	private long mLastLoadTime;
	private Paginate paginate;

	private static final String TAG = TestHistoryFragment.class.getName();
	private Handler handler;
	private boolean loading = false;
	/**
	 * Last page number requested; 0 means none yet, so the first fetch asks for page 1.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_test_history, container, false);

		TextView title = (TextView) myView.findViewById(R.id.actionbar_title);
		// The title comes from DataHolder's "test_history" value, with a fixed English fallback
		// when that value is not valid.
		String titleval = DataHolder.getInstance().getValueByKey(
				"test_history");
		if (DataValidator.isValid(titleval)) {
			title.setText(titleval);
		} else {
			title.setText("Test History");
		}
		final Activity activity = getActivity();
		ImageView menuImage = (ImageView) myView.findViewById(R.id.home_btn);

		// The menu button is visible only when the host activity implements
		// OnNavigationMenuSelected.
		if (activity instanceof OnNavigationMenuSelected) {
			menuImage.setVisibility(View.VISIBLE);
		} else {
			menuImage.setVisibility(View.INVISIBLE);
		}
		menuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnNavigationMenuSelected listener = (OnNavigationMenuSelected) activity;
				if (listener != null) {
					listener.onNavigationMenuSelected();
				}
			}
		});
		handler = new Handler();
		// onCreateView can run again on the same fragment instance, so the old Paginate is unbound
		// and the paging counters are reset before the new list is bound.
		if (paginate != null) {
			paginate.unbind();
		}
		handler.removeCallbacks(loadPageCallback);
		loading = false;
		page = 0;
		ListView mTestList = (ListView) myView.findViewById(R.id.select_list);
		mDetails = new ArrayList<>();
		mAdapter = new TesHistoryAdpter(getActivity(), mDetails);
		mTestList.setAdapter(mAdapter);
		// Paginate asks for more when the list is within 2 rows of its end, shows a loading row
		// built by CustomLoadingListItemCreator, and forwards scroll events to this fragment.
		paginate = Paginate.with(mTestList, this).setOnScrollListener(this)
				.setLoadingTriggerThreshold(2).addLoadingListItem(true)
				.setLoadingListItemCreator(new CustomLoadingListItemCreator())
				.build();
		return myView;
	}

	private void sessionExpired() {
		Toast.makeText(getActivity(), "Session Expired", Toast.LENGTH_SHORT)
				.show();
		getActivity().finish();
	}

	@Override
	public void onAlertPositiveClicked(int fragmentTag) {

	}

	@Override
	public void onAlertNegativeClicked(int fragmentTag) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("Paginate", "Scroll state: " + scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("Paginate", "onScroll");
	}

	@Override
	public void onLoadMore() {
		// Calls within 5000 ms of the last accepted one are ignored; for example, a call 3000 ms
		// later does nothing.
		if (System.currentTimeMillis() - mLastLoadTime > 5000) {
			Log.d("Paginate", "onLoadMore");

			mLastLoadTime = System.currentTimeMillis();
			loading = true;
			// The page fetch runs 100 ms later on the main thread through loadPageCallback.
			handler.postDelayed(loadPageCallback, 100);
		}
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	// indicate no more data
	@Override
	public boolean hasLoadedAllItems() {

		// Paging stops once page reaches 4, which is after pages 1 to 4 have been requested with
		// no failures; each failure's decrement lets one more request through.
		return page >= 4;
	}

	/**
	 * Builds the loading row at the list bottom; its VH holder is kept in the view tag so bindView
	 * needs no lookup.
	 */
	private class CustomLoadingListItemCreator implements LoadingListItemCreator {

		@Override
		public View newView(int position, ViewGroup parent) {

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.custom_loading_list_item, parent, false);
			VH vh = new VH(view);
			view.setTag(vh);
			return view;
		}

		@Override
		public void bindView(int position, View view) {
			VH vh = (VH) view.getTag();
			// The format needs one %d for the item count; with 25 rows and no DataHolder values it
			// reads "Total items loaded: 25." above "Loading more...".
			String val = "Total items loaded: %d.\nLoading more...";
			String fetchedval = DataHolder.getInstance().getValueByKey(
					"total_items_loaded");
			if (DataValidator.isValid(fetchedval)) {
				String loadingText = DataHolder.getInstance().getValueByKey(
						"loading_more");
				if (DataValidator.isValid(loadingText)) {
					// If "total_items_loaded" is valid but "loading_more" is not, that value is
					// used as the format as is, so the count shows only if it holds its own %d.
					fetchedval = fetchedval + ": %d.\n" + loadingText;
				}
			}
			if (DataValidator.isValid(fetchedval)) {
				val = fetchedval;
			}
			vh.tvLoading.setText(String.format(val,
					mAdapter.getCount()));
		}
	}

	private Runnable loadPageCallback = new Runnable() {
		@Override
		public void run() {
			// page is raised before loadData so the request asks for the next page; onError and
			// the no-network branch undo this.
			page++;
			Log.d(TAG, "Runnable is invoked " + page);
			loadData(page);
			// loading is cleared as soon as loadData returns, without waiting for onSuccess or
			// onError; the 5000 ms check in onLoadMore spaces out later calls.
			loading = false;
		}
	};

	static class VH {
		TextView tvLoading;

		public VH(View itemView) {
			tvLoading = (TextView) itemView.findViewById(R.id.tv_loading_text);
		}
	}

	/**
	 * Fetches one page of history. When there is no network or the request fails, the page is
	 * asked for again on the next attempt, and the loading row stays until then.
	 */
	private void loadData(int pagenumber) {

		if (DataValidator.isNetworkAvailable(getActivity())) {
			// For example, pagenumber 2 gives Constant.TESTS_HISTORY + "?page=2".
			String url = Constant.TESTS_HISTORY + "?page=" + pagenumber;
			Log.d(TAG, "url is " + url);

			MedicalTestServer.getInstance(getActivity()).executeGetRequest(url,
					new IServiceListener() {
						@Override
						public void onSuccess(int resultCode, Object result) {
							List<HydraMemberTest> tests = new ArrayList<>();
							if (result instanceof JSONObject) {
								JSONObject jObj = (JSONObject) result;

								Gson gson = new Gson();
								// The JSON object is turned back into text so Gson can map its
								// "hydra:member" array into TestHistoryModel.
								TestHistoryModel historyModel = gson.fromJson(
										jObj.toString(), TestHistoryModel.class);

								if (historyModel != null) {

									for (HydraMemberTest test : historyModel
											.getHydraMember()) {
										tests.add(test);

									}
								}

							}
							Log.d(TAG, "size is " + tests.size());
							if (tests.size() > 0) {
								mAdapter.addData(tests);

							}

							// A page of fewer than 20 entries, including an empty or unparsed one,
							// is taken as the last, so Paginate stops asking for more.
							if (tests.size() == 0 || tests.size() < 20) {
								paginate.setHasMoreDataToLoad(false);
							}
						}

						@Override
						public void onError(String erorr) {
							Log.e(TAG, "error loading tests");
							// The page is asked for again on the next load.
							page--;
							// The user may have left this screen while the request ran.
							if (getActivity() == null) {
								return;
							}
							// Only the message "Expired JWT Token", in any letter case, ends the
							// session; every other error shows an alert.
							if (DataValidator.isValid(erorr)
									&& erorr.equalsIgnoreCase("Expired JWT Token")) {
								sessionExpired();
							} else
								AlertDialogHelper.showSimpleAlertDialog(
										getActivity(), "Not Tests Found");
						}
					});

		} else {
			// With no network nothing is sent, and page is rolled back so the same page is tried
			// next time.
			page--;
		}

	}
}
