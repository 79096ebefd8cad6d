package com.renranex.medicaltest.utils;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.widget.EditText;

/**
 * Formats a phone number as it is typed, as the sign-up phone watcher does: "123- 4" from three
 * digits, "123-456-7" from six, "123-456-7890-" from ten. Deletions are not reformatted. The
 * digits alone are what goes to the server.
 */
public class PhoneNumerTextFormatter extends PhoneNumberFormattingTextWatcher {

    private boolean backspacingFlag = false;
    private boolean editedFlag = false;
    private int cursorComplement;
    private Context mContext;
    private EditText mEditText;

    public PhoneNumerTextFormatter(Context context, EditText editV) {
        mContext = context;
        mEditText = editV;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // the cursor's distance from the end, restored after reformatting
        cursorComplement = s.length() - mEditText.getSelectionStart();
        // A deletion replaces more characters than it inserts. While this flag is set,
        // afterTextChanged leaves the text as typed.
        backspacingFlag = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only digits are counted, so dashes added by an earlier pass do not shift the grouping.
        String phone = s.toString().replaceAll("[^\\d]", "");
        if (!editedFlag) {
            String ans = null;
            // e.g. digits "12345678901" give "123-456-7890-1"; every digit past the tenth follows
            // the last dash.
            if (phone.length() >= 10 && !backspacingFlag) {
                ans = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" +
                        phone.substring(6, 10) + "-" + phone.substring(10);
            } else if (phone.length() >= 6 && !backspacingFlag) {
                ans = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" +
                        phone.substring(6);
            } else if (phone.length() >= 3 && !backspacingFlag) {
                // The space after the dash is part of this format: "1234" becomes "123- 4".
                ans = phone.substring(0, 3) + "- " + phone.substring(3);
            }
            if (ans != null) {
                // setText re-enters this watcher; the flag makes that nested call do nothing
                editedFlag = true;
                mEditText.setText(ans);
                // Keeps the cursor's distance from the end. e.g. typing "9" after "123" in
                // "123-456" gives complement 4, and "123-945-6" then puts the cursor at 9 − 4 = 5,
                // right after the 9.
                mEditText.setSelection(mEditText.getText().length() - cursorComplement);
            }
        } else {
            editedFlag = false;
        }
    }
}
