/*
 * Form helpers. isValide walks parallel view and message arrays and stops at the first empty
 * field. The phone checks delegate to YanZheng, and addPhoneQu hangs a TextWatcher on a landline
 * field. The watcher's onTextChanged records whether the edit was one character typed at the end,
 * and afterTextChanged reads and resets that flag before deciding on the dash.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Form validation helpers.
 */
public class ValideUtils {

    /**
     * views and messages are parallel arrays. The first view whose text is empty (spaces only
     * count as empty) gets the focus, its message is shown as a toast and false is returned.
     * Views that are not TextViews count as empty.
     */
    public static boolean isValide(View[] views, String[] messages) {
        // messages must be at least as long as views; array order decides which empty field is
        // reported first.
        for (int i = 0; i < views.length; i++) {
            if (ParamUtils.getViewText(views[i]).trim().length() == 0) {
                Toast.makeText(views[i].getContext(), messages[i], Toast.LENGTH_SHORT).show();
                views[i].requestFocus();
                return false;
            }
        }
        return true;
    }

    public static boolean isMobile(String mobile) {
        return YanZheng.isMobile(mobile);
    }

    /**
     * Landline check, see YanZheng.isPhone.
     */
    public static boolean isPhone(String phone) {
        return YanZheng.isPhone(phone);
    }

    /**
     * 区号: prepares a landline field. An empty hint becomes "区号-电话号码", and while the user
     * types a number starting with 0, the "-" after the area code is inserted by itself (after 3
     * digits for 010 and 02X, after 4 otherwise). Text set in code or already holding a "-" is left
     * alone, and deleting the "-" does not bring it back.
     */
    public static void addPhoneQu(final TextView tv) {
        if (tv.getHint() == null || tv.getHint().length() == 0) {
            tv.setHint("区号-电话号码");
        }
        tv.addTextChangedListener(new TextWatcher() {
            // Set by onTextChanged when the last edit added exactly one character at the end.
            boolean typedAtEnd = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "5" after "010" gives start 3, before 0, count 1 and length 4, so true;
                // pasting or deleting gives false.
                typedAtEnd = before == 0 && count == 1 && start + count == s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!typedAtEnd) {
                    return;
                }
                // Reset before the insert, because the insert fires the watcher again. That second
                // edit has start 3, count 1 and length 5, so it is not at the end and no second
                // dash follows.
                typedAtEnd = false;
                String text = s.toString();
                if (!text.startsWith("0") || text.indexOf('-') != -1) {
                    return;
                }
                // "010" and "021" give 3, "0512" gives 4.
                int quLength = (text.startsWith("010") || text.startsWith("02")) ? 3 : 4;
                // The separator goes in when the first digit after the area code is typed.
                if (text.length() == quLength + 1) {
                    s.insert(quLength, "-");
                }
            }
        });
    }

}
