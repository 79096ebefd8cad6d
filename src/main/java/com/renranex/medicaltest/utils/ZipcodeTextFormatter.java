/*
 * Reformats the digits typed into an EditText as the first five digits, then "- ", then the rest,
 * once more than five digits are present and the user is not deleting. beforeTextChanged records
 * the cursor's distance from the end and whether the edit removes text. afterTextChanged then
 * rebuilds the text and puts the cursor back at the same distance from the end. All three
 * phone-number callbacks are overridden without calling super, so the parent's phone formatting
 * never runs.
 */
package com.renranex.medicaltest.utils;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.widget.EditText;

public class ZipcodeTextFormatter extends PhoneNumberFormattingTextWatcher {

    private boolean backspacingFlag = false;
    private boolean editedFlag = false;
    private int cursorComplement;
    private Context mContext;
    private EditText mEditText;

    public ZipcodeTextFormatter(Context context, EditText editV) {
        mContext = context;
        mEditText = editV;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Example: "12345" with the cursor at the end gives 0, so after the rewrite to "12345- 6"
        // the cursor goes to 8 - 0 = 8.
        cursorComplement = s.length() - mEditText.getSelectionStart();
        // More characters removed than inserted means a deletion. Skipping the reformat then lets
        // the user erase the "- ".
        if (count > after) {
            backspacingFlag = true;
        } else {
            backspacingFlag = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^\\d]", "");
        if (!editedFlag) {

            if (digits.length() > 5 && !backspacingFlag) {
                // Set before setText, because setText fires afterTextChanged again on this same
                // watcher.
                editedFlag = true;

                String ans = digits.substring(0, 5) + "- "
                        + digits.substring(5);

                mEditText.setText(ans);
                mEditText.setSelection(mEditText.getText().length()
                        - cursorComplement);

            }
        } else {
            // the next change comes from our own setText, so skip it once
            editedFlag = false;
        }
    }


}
