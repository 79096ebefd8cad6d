/*
 * Supplies the rows of a list that mixes categories and tests, both held in eventModels. For each
 * position, getView picks a layout from the item's type. Items typed "Test" get a test row, filled
 * from the detail record that mAllTests holds under the item's test id. Other items get a plain
 * category row showing their name. Test rows pass button clicks, with the row position, to the
 * OnTestListener, and an expand icon shows or hides the test's HTML description in a WebView.
 * Every row is inflated fresh on each call.
 */
package com.renranex.medicaltest.dataadapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.interfaces.OnTestListener;
import com.renranex.medicaltest.model.category.HydraMember;
import com.renranex.medicaltest.utils.DataValidator;

import java.util.ArrayList;
import java.util.HashMap;

public class TestCategoryAdapter extends BaseAdapter {

	private Context context;
	private static final int FADE_DURATION = 1000; // in milliseconds
	/**
	 * Rows in display order; a position from the list view indexes straight into this list for
	 * getItem, getView and the click callbacks.
	 */
	private ArrayList<HydraMember> eventModels = new ArrayList<HydraMember>();
	/**
	 * May be null; each click handler checks it before calling.
	 */
	public OnTestListener mBeginTestListener;
	/**
	 * Test details keyed by test id; a test row whose id has no entry here is inflated but left
	 * with nothing bound to it.
	 */
	private HashMap<String, com.renranex.medicaltest.model.HydraMember> mAllTests = new HashMap<String, com.renranex.medicaltest.model.HydraMember>();

	public TestCategoryAdapter(Context context,
			ArrayList<HydraMember> commonEventModels,OnTestListener beginTestListener) {
		// Keeps the caller's list reference rather than building a new list.
		this.eventModels = commonEventModels;
		this.context = context;
		mBeginTestListener=beginTestListener;
	}

	public void setDataItems(ArrayList<HydraMember> models) {
		// Only swaps the reference; nothing is redrawn here.
		eventModels = models;
	}

	public void setAllTestData(HashMap<String, com.renranex.medicaltest.model.HydraMember>tests ) {
		mAllTests = tests;
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows, so getView is never asked for a position.
		return eventModels.size();
	}

	@Override
	public Object getItem(int position) {
		return eventModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {

		public ImageView starImage, expandIcon;

		public TextView tvTestName;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View mView;
		final HydraMember model = eventModels.get(position);
		String type = model.getType();
		// A null or invalid type, or any type other than "Test" in any letter case, falls through
		// to the category layout.
		if (DataValidator.isValid(type) && type.equalsIgnoreCase("Test")) {
			mView = getTestRow(position, view, parent);
		} else {
			// The context must be an Activity; any other Context makes this cast throw
			// ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			mView = inflater.inflate(R.layout.select_category_row, parent, false);
			final TextView tvTestName = (TextView) mView.findViewById(R.id.test_name);
			ImageView starImage = (ImageView) mView.findViewById(R.id.star_img);

			if (DataValidator.isValid(model.getName())) {
				tvTestName.setText(model.getName());
			}
			// This branch runs only when the type did not match "Test", so the star is hidden;
			// INVISIBLE keeps its space in the layout.
			if (DataValidator.isValid(model.getType()) && model.getType().equalsIgnoreCase("Test")) {
                starImage.setVisibility(View.VISIBLE);
			} else {
                starImage.setVisibility(View.INVISIBLE);
			}
		}
		return mView;
	}

	private View getTestRow(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View mView = inflater.inflate(R.layout.select_test_row, parent, false);
		final HydraMember model = eventModels.get(position);
		String testid = model.getTestid();
		// Looked up by the row item's test id; null when setAllTestData has not supplied that id.
		final com.renranex.medicaltest.model.HydraMember details = mAllTests.get(testid);
		if (details != null) {
			final LinearLayout mWebParentLayout = (LinearLayout) mView.findViewById(R.id.webparentLayout);
			final WebView webview = (WebView) mView.findViewById(R.id.expand_d);
			TextView tvTestName = (TextView) mView.findViewById(R.id.test_name);
			final ImageView expandIcon = (ImageView) mView.findViewById(R.id.plus_bg);
			ImageView starIcon = (ImageView) mView.findViewById(R.id.star_img);
			TextView tvTestDetail = (TextView) mView.findViewById(R.id.test_detail);
			Button begin_analysis = (Button) mView.findViewById(R.id.begin_analysis);
			Button begin_test = (Button) mView.findViewById(R.id.begin_test);
			// A new row starts collapsed, so the shared flag does too.
			details.setExpanded(false);
			begin_test.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBeginTestListener!=null) {
						// Passes the position in eventModels, not the item, so the listener must
						// read the same list to find the test.
						mBeginTestListener.onBeginTest(position);
				}
					
				}
			});
			begin_analysis.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (mBeginTestListener!=null) {
						mBeginTestListener.onBeginAnalyze(position);
				}
				}
			});
			expandIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The expanded flag lives on the details model shared through mAllTests, and
					// is reset each time a row for it is built.
					if (details.isExpanded()) {
						details.setExpanded(false);
						expandIcon.setImageResource(R.drawable.add_blue);
						mWebParentLayout.setVisibility(View.GONE);
					} else {
						details.setExpanded(true);
						expandIcon.setImageResource(R.drawable.minus_small);
						// With an empty description the flag and icon still switch to expanded,
						// but the web area stays hidden. With a description, the first click loads
						// it and shows the area, and the next click hides it.
						if (DataValidator.isValid(details.getDescription())) {
							// The parsed text is used only as a non-null check; the WebView is
							// given the raw description string.
							Spanned htmtags = Html.fromHtml(details.getDescription());
							if (htmtags != null) {
								webview.getSettings().setJavaScriptEnabled(true);
								webview.loadDataWithBaseURL(null, details.getDescription(), "text/html", "UTF-8", null);
							}
							mWebParentLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			if (DataValidator.isValid(details.getTitle())) {
				tvTestName.setText(details.getTitle());
			}

			if (DataValidator.isValid(details.getDescription())) {
				// The summary shows the description as plain text, so any HTML tags in it appear
				// literally.
				tvTestDetail.setText(details.getDescription());
			}
			// An analysis value of 1 or more shows the analyze button; 0 or a negative value
			// removes it from the layout.
			if (details.getAnalysis() > 0) {
                begin_analysis.setVisibility(View.VISIBLE);
			} else {
                begin_analysis.setVisibility(View.GONE);
			}
			starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_active));
		}
		return mView;
	}


	private void setScaleAnimation(View view) {
		// Grows the view from zero to full size around its centre, over FADE_DURATION (1000 ms).
		ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(FADE_DURATION);
		view.startAnimation(anim);
	}

}
