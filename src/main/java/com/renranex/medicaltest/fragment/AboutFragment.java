/*
 * Builds the About screen. It sets the title from DataHolder, falling back to a fixed English
 * text, and shows the menu button only when the host activity handles navigation. If a network is
 * available, it shows a progress dialog while the ABOUT_US content is fetched. On success, Gson
 * turns the JSON into AboutData, and its HTML item value is loaded into a WebView. An expired
 * token opens the login screen; any other error is shown in an alert.
 */
package com.renranex.medicaltest.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.activity.LoginActivity;
import com.renranex.medicaltest.app.AppController;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.interfaces.OnNavigationMenuSelected;
import com.renranex.medicaltest.model.about.AboutData;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import org.json.JSONObject;

public class AboutFragment extends Fragment implements DialogClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View myView = inflater.inflate(R.layout.fragment_about, container, false);
		TextView title = (TextView) myView.findViewById(R.id.actionbar_title);
		// Localized title under the key "about"; an empty or invalid value uses the English
		// fallback.
		String titleval = DataHolder.getInstance().getValueByKey("about");
		if (DataValidator.isValid(titleval)) {
            title.setText(titleval);
		}
		else {
            title.setText("About us");
		}
		final WebView tv_value = (WebView) myView.findViewById(R.id.tv_value);
		ImageView menuImage = (ImageView) myView.findViewById(R.id.home_btn);
		final Activity activity = getActivity();
		// The click handler casts the activity without a type check; this relies on the button
		// being visible only for a host that implements OnNavigationMenuSelected, since invisible
		// views receive no clicks.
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
		final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(getActivity());
		if (DataValidator.isNetworkAvailable(getActivity())) {
			progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));
			MedicalTestServer.getInstance(getActivity()).executeGetRequest(Constant.ABOUT_US, new IServiceListener() {
				@Override
				public void onSuccess(int resultCode, Object result) {
					// The dialog is hidden first in both callbacks, so it closes whatever the
					// outcome.
					progressDialogHelper.hideProgressDialog();
					// Any result that is not a JSONObject is ignored and the WebView stays blank.
					if (result instanceof JSONObject) {
						JSONObject jObj = (JSONObject) result;
						Gson gson = new Gson();
						AboutData aboutData = gson.fromJson(jObj.toString(), AboutData.class);
						tv_value.getSettings().setJavaScriptEnabled(true);
						// Nothing is loaded when parsing yields null or the item value is empty.
						if (aboutData != null && DataValidator.isValid(aboutData.getItemValue())) {
							tv_value.loadDataWithBaseURL(null, aboutData.getItemValue(), "text/html", "UTF-8", null);
						}
					}
				}

				@Override
				public void onError(String erorr) {
					progressDialogHelper.hideProgressDialog();
					// Only this exact server message, in any letter case, counts as an expired
					// session.
					if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token")) {
                        sessionExpired();
					} else {
                        AlertDialogHelper.showSimpleAlertDialog(getActivity(), erorr.toString());
					}
				}
			});
		} else {
            AlertDialogHelper.showSimpleAlertDialog(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("no_network_connection"));
		}

		return myView;
	}

	/**
	 * The alert callbacks are required by DialogClickListener and do nothing here.
	 */
	@Override
	public void onAlertPositiveClicked(int tag) {

	}

	@Override
	public void onAlertNegativeClicked(int tag) {

	}

	private void sessionExpired() {
		Log.d(AppController.TAG, "session expired");
		Toast.makeText(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("session_expired"), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// CLEAR_TOP with NEW_TASK brings up the login screen and clears activities above it in its
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
