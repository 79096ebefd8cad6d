/*
 * Loads the FAQ list from the server and shows it in a ListView through FaqAdpter. onCreateView
 * creates the progress helper, starts fetchFaq, then sets the title and the menu button. The menu
 * button is visible only when the host implements OnNavigationMenuSelected. On success, the JSON
 * is parsed with Gson into FAQData, and a new adapter is set on mTestList. An expired token closes
 * the host activity after a toast, and other errors are shown in an alert.
 */
package com.renranex.medicaltest.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renranex.medicaltest.R;
import com.renranex.medicaltest.activity.DataHolder;
import com.renranex.medicaltest.dataadapters.FaqAdpter;
import com.renranex.medicaltest.interfaces.DialogClickListener;
import com.renranex.medicaltest.interfaces.OnNavigationMenuSelected;
import com.renranex.medicaltest.model.faq.FAQData;
import com.renranex.medicaltest.model.faq.HydraMember;
import com.renranex.medicaltest.server.MedicalTestServer;
import com.renranex.medicaltest.serverinterface.IServiceListener;
import com.renranex.medicaltest.utils.AlertDialogHelper;
import com.renranex.medicaltest.utils.Constant;
import com.renranex.medicaltest.utils.DataValidator;
import com.renranex.medicaltest.utils.ProgressDialogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class FaqHelpFragment extends Fragment implements DialogClickListener {

    /**
     * Created in onCreateView and shared with the fetch callbacks, which hide the dialog through
     * it.
     */
    ProgressDialogHelper progressDialogHelper;
    /**
     * Holds the items from the latest successful fetch; it is replaced on each success.
     */
    private ArrayList<HydraMember> hydraMember;
    private ListView mTestList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_faq_help, container, false);
        // Must be set before fetchFaq, which uses it immediately to show the dialog.
        progressDialogHelper = new ProgressDialogHelper(getActivity());
        fetchFaq();
        TextView title = (TextView) myView.findViewById(R.id.actionbar_title);
        // Localized title under the key "faq"; an empty value falls back to the English text.
        String titleval = DataHolder.getInstance().getValueByKey("faq");
        if (DataValidator.isValid(titleval)) {
            title.setText(titleval);
        } else {
            title.setText("FAQs & Help");
        }
        mTestList = (ListView) myView.findViewById(R.id.select_list);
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
                // This cast relies on the button being visible, and so clickable, only for a host
                // that implements OnNavigationMenuSelected.
                OnNavigationMenuSelected listener = (OnNavigationMenuSelected) activity;
                if (listener != null) {
                    listener.onNavigationMenuSelected();
                }

            }
        });
        return myView;
    }


    private void fetchFaq() {
        if (DataValidator.isNetworkAvailable(getActivity())) {
            progressDialogHelper.showProgressDialog(DataHolder.getInstance().getLocalizedDataForKey("please_wait"));
            // Lets the user dismiss the waiting dialog.
            progressDialogHelper.setCancellable(true);
            try {

                MedicalTestServer.getInstance(getActivity()).executeGetRequest(Constant.FAQ_URL, new IServiceListener() {
                    @Override
                    public void onSuccess(int resultCode, Object result) {
                        progressDialogHelper.hideProgressDialog();
                        if (result instanceof JSONObject) {
                            JSONObject jObj = (JSONObject) result;
                            Gson gson = new Gson();
                            FAQData faqData = gson.fromJson(jObj.toString(), FAQData.class);
                            // Copies the parsed members into a new list, which is handed to a
                            // freshly built adapter.
                            hydraMember = new ArrayList<>(faqData.getHydraMember());
                            FaqAdpter adapter = new FaqAdpter(getActivity(), hydraMember);
                            mTestList.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(String erorr) {
                        progressDialogHelper.hideProgressDialog();
                        // The user may have left this screen while the request ran.
                        if (getActivity() == null) {
                            return;
                        }

                        // An expired session ends the screen; any other error is shown.
                        if (DataValidator.isValid(erorr) && erorr.equalsIgnoreCase("Expired JWT Token")) {
                            sessionExpired();
                        } else {
                            // Shows the server's message text as it came.
                            AlertDialogHelper.showSimpleAlertDialog(getActivity(), erorr);
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while issuing the request are only printed; the user sees no
                // alert for them.
                e.printStackTrace();
            }
        } else {
            // Unlike the other messages on these screens, this text is a fixed English string, not
            // a localized one.
            AlertDialogHelper.showSimpleAlertDialog(getActivity(), "No Network connection available");
        }
    }


    private void sessionExpired() {
        Toast.makeText(getActivity(), "Session Expired", Toast.LENGTH_SHORT).show();
        // Closes the host activity instead of opening the login screen.
        getActivity().finish();

    }

    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }
}
