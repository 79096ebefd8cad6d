/*
 * Provides a feedback form. onCreateView sets the localized title and the comment box, and shows
 * the menu button only for a host that implements OnNavigationMenuSelected. The submit button
 * checks that the comment is not empty. It then posts the signed-in user's id and the comment text
 * as JSON to FEEDBACK_URL while a progress dialog is shown. On success the box is cleared and a
 * toast confirms the post. An expired token closes the host activity; any other error shows a
 * fixed localized failure message.
 */
package com.renranex.medicaltest.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renranex.medicaltest.R;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.helper.Log;
import com.renranex.medicaltest.interfaces.OnNavigationMenuSelected;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.PreferenceStorage;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
    /**
     * Read by the submit handler and cleared by its success callback.
     */
    private EditText mComment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView title = (TextView) myView.findViewById(R.id.actionbar_title);
        String titleval = DataHolder.getInstance().getValueByKey("feedback");
        if (DataValidator.isValid(titleval)) {
            title.setText(titleval);
        } else {
            title.setText("Feedback");
        }
        mComment = (EditText) myView.findViewById(R.id.feedbacktext);
        // Lets DataHolder apply its localized data to the comment box.
        DataHolder.getInstance().setLocalizedDataForEditText(mComment);
        ImageView menuImage = (ImageView) myView.findViewById(R.id.home_btn);
        final Activity activity = getActivity();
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
        Button submit = (Button) myView.findViewById(R.id.submit_btn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment sends nothing and shows the enter_comments alert instead.
                if (DataValidator.isValid(mComment.getText().toString())) {
                    // A new dialog is made for each submit, and only that request's callbacks
                    // close it.
                    final ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(getActivity());
                    progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("sending_feedback"));
                    JSONObject params = new JSONObject();
                    try {

                        // The user id is read from preferences as an int, so a stored id of 42
                        // with the comment "Thanks" posts userId 42 and feedback "Thanks".
                        params.put("userId", PreferenceStorage.getIntPref(getActivity(), "user_id"));
                        params.put("feedback", mComment.getText().toString());

                        MedicalTestServer.getInstance(getActivity()).executePostRequest(params, Constant.FEEDBACK_URL, new IServiceListener() {

                            @Override

                            public void onSuccess(int resultCode, Object result) {
                                Log.d("Posted feedback successfully");
                                // The box is cleared before the activity check, so it resets even
                                // if the user has left the screen.
                                mComment.setText("");
                                progressDialogHelper.hideProgressDialog();
                                // The user may have left this screen while the request ran.
                                if (getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("feedback_successful"), Toast.LENGTH_SHORT).show();
                            }

                            @Override

                            public void onError(String erorr) {
                                progressDialogHelper.hideProgressDialog();
                                if (getActivity() == null) {
                                    return;
                                }
                                if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token")) {
                                    sessionExpired();
                                } else {
                                    // The server's own error text is not shown; the user always
                                    // sees the localized request_failed message.
                                    AlertDialogHelper.showSimpleAlertDialog(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("request_failed"));
                                }
                            }

                        });

                    } catch (JSONException e) {
                        // If building the params fails, the trace is printed and no request is
                        // sent.
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogHelper.showSimpleAlertDialog(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("enter_comments"));
                }
            }
        });

        return myView;
    }


    private void sessionExpired() {
        Toast.makeText(getActivity(), DataHolder.getInstance().getLocalizedDataForKey("session_expired"), Toast.LENGTH_SHORT).show();
        // Ends the host activity after the toast; getActivity must still be non-null here, which
        // the callback checks before calling.
        getActivity().finish();

    }
}
