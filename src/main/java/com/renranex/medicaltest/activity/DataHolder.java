package com.renranex.medicaltest.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renranex.medicaltest.app.AppController;
import com.renranex.medicaltest.model.TestAnalyzerResponse;
import com.renranex.medicaltest.model.about.Miscs;
import com.renranex.medicaltest.model.miscs.LocalizedData;
import com.renranex.medicaltest.utils.DataValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton of what the screens share: the misc texts, the logo, the localized labels, the
 * available languages and the outcome of the last analysis.
 */
public class DataHolder {

    /**
     * The only section of localeJson that getValueByKey reads.
     */
    private static final String GENERAL = "general";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static DataHolder ourInstance = new DataHolder();

    private Miscs mData;
    private String mLoginTxt;
    private String mForgotTxt;
    private Bitmap mLogo;
    /**
     * Labels of the current language; localeJson "general" maps a label key to its text.
     */
    private LocalizedData mLocalizedData;
    /**
     * Language key (for example "en-US") to its display name, in the order they were added.
     */
    private Map<String, String> mLangs = new LinkedHashMap<>();
    /**
     * Display names of the languages, as the pickers list them.
     */
    private List<String> mAvailableLangs = new ArrayList<>();
    /**
     * False until setmTestPassed is called; nothing in this class resets it.
     */
    private boolean mTestPassed = false;
    private TestAnalyzerResponse mCurrentSuccesfulResponse;

    public static DataHolder getInstance() {
        return ourInstance;
    }

    private DataHolder() {
    }

    public void setmData(Miscs data) {
        mData = data;
    }

    public String getmLoginTxt() {
        return mLoginTxt;
    }

    public void setmLoginTxt(String loginTxt) {
        mLoginTxt = loginTxt;
    }

    public String getmForgotTxt() {
        return mForgotTxt;
    }

    public void setmForgotTxt(String forgotTxt) {
        mForgotTxt = forgotTxt;
    }

    public Bitmap getmLogo() {
        return mLogo;
    }

    public void setmLocalizedData(LocalizedData localizedData) {
        mLocalizedData = localizedData;
    }

    /**
     * The localized text for key, or null when there is none.
     */
    public String getValueByKey(String key) {
        if (key == null || mLocalizedData == null || mLocalizedData.getLocaleJson() == null) {
            return null;
        }
        // A key that exists only in another section of localeJson reads as missing.
        HashMap<String, String> labels = mLocalizedData.getLocaleJson().get(GENERAL);
        if (labels == null) {
            return null;
        }
        return labels.get(key);
    }

    /**
     * The localized text for key, else the app's string resource of that name, else null.
     */
    public String getLocalizedDataForKey(String key) {
        String val = getValueByKey(key);
        // A blank localized text counts as missing, so the string resource is tried instead.
        if (DataValidator.isValid(val)) {
            return val;
        }
        Context context = AppController.getInstance();
        // getIdentifier answers 0 when the package has no string resource with this name.
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (resId != 0) {
            return context.getString(resId);
        }
        return null;
    }

    /**
     * The localized text keyed by the view's id name, or null.
     */
    private String getValueForView(View view) {
        // The id's entry name is the label key, e.g. @+id/login_btn looks up "login_btn". A view
        // without an id makes getResourceEntryName throw Resources.NotFoundException.
        return getValueByKey(view.getResources().getResourceEntryName(view.getId()));
    }

    /**
     * Without a non-blank label, the text from the layout stays.
     */
    public void setLocalizedDataForTextView(TextView textView) {
        String val = getValueForView(textView);
        if (DataValidator.isValid(val)) {
            textView.setText(val);
        }
    }

    /**
     * Sets the field's hint; its typed text is left alone.
     */
    public void setLocalizedDataForEditText(EditText editText) {
        String val = getValueForView(editText);
        if (DataValidator.isValid(val)) {
            editText.setHint(val);
        }
    }

    public void setLocalizedDataForButton(Button button) {
        String val = getValueForView(button);
        if (DataValidator.isValid(val)) {
            button.setText(val);
        }
    }

    /**
     * The hint goes on the TextInputLayout, which draws the floating label, not on its inner
     * EditText.
     */
    public void setLocalizedDataForEdt(TextInputLayout inputLayout) {
        String val = getValueForView(inputLayout);
        if (DataValidator.isValid(val)) {
            inputLayout.setHint(val);
        }
    }

    /**
     * Putting a key again replaces its name but keeps the key's first position.
     */
    public void addLang(String key, String name) {
        mLangs.put(key, name);
    }

    /**
     * Names are appended as given, duplicates included; getLangKey finds only names that were also
     * passed to addLang.
     */
    public void addLangType(String name) {
        mAvailableLangs.add(name);
    }

    /**
     * Empties both collections together, so a reload starts from no languages.
     */
    public void clearAvailableLangs() {
        mLangs.clear();
        mAvailableLangs.clear();
    }

    /**
     * The key of the language shown as name, or null.
     */
    public String getLangKey(String name) {
        // This is a linear scan by value. When two keys share a name, the first one added wins.
        for (Map.Entry<String, String> lang : mLangs.entrySet()) {
            if (lang.getValue() != null && lang.getValue().equals(name)) {
                return lang.getKey();
            }
        }
        return null;
    }

    /**
     * The display name of the language key, or null.
     */
    public String getLangVal(String key) {
        return mLangs.get(key);
    }

    /**
     * This is the live list; a caller's changes to it change the holder's list.
     */
    public List<String> getmAvailableLangs() {
        return mAvailableLangs;
    }

    public boolean ismTestPassed() {
        return mTestPassed;
    }

    public void setmTestPassed(boolean testPassed) {
        mTestPassed = testPassed;
    }

    public TestAnalyzerResponse getmCurrentSuccesfulResponse() {
        return mCurrentSuccesfulResponse;
    }

    public void setmCurrentSuccesfulResponse(TestAnalyzerResponse response) {
        mCurrentSuccesfulResponse = response;
    }
}
