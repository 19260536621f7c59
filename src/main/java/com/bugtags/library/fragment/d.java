/*
 * Drives a login form: the finish button runs i(), which checks the fields, shows a progress
 * dialog kept in e, and passes username, password, captcha and the nonce l to rest.c.a. That call
 * gets an h instance for responses and an i instance for errors. Both report back to this object,
 * through a(data) on success or a(String) on failure, and each of those dismisses and clears e
 * first. A captcha is not required at first; the response handler h makes the captcha row visible
 * and stores a base URL in k, after which h() loads images and i() insists on a captcha.
 */
package com.bugtags.library.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;

import java.util.UUID;

public class d extends a {

    private EditText f;
    private EditText g;
    /**
     * Package-private so the response handler can show or hide it; its visibility alone decides
     * whether i() demands a captcha.
     */
    RelativeLayout h;
    private EditText i;
    private ImageView j;

    /**
     * Captcha base URL written by the response handler; while it is null, h() loads nothing.
     */
    String k;
    /**
     * Nonce of the latest captcha image request, appended to the image URL as _t and passed to the
     * login call; it stays null until h() has run with k set.
     */
    private String l;

    /**
     * Progress dialog of the login in flight, or null when none is showing.
     */
    private AlertDialog e;

    @Override
    protected int a() {
        return R.layout.btg_fragment_login;
    }

    /**
     * Finish submits through i(), cancel leaves through j(), and tapping the captcha image asks
     * h() for a new one.
     */
    @Override
    protected void a(ViewGroup view, Bundle savedInstanceState) {
        view.findViewById(R.id.finishButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i();
            }
        });

        view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                j();
            }
        });

        f = (EditText) view.findViewById(R.id.usernameText);
        g = (EditText) view.findViewById(R.id.passwordText);
        h = (RelativeLayout) view.findViewById(R.id.captchaView);
        i = (EditText) view.findViewById(R.id.captchaText);
        j = (ImageView) view.findViewById(R.id.captchaImage);
        j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h();
            }
        });
    }

    @Override
    public void onResume() {
        f();
        super.onResume();
    }

    @Override
    public void onPause() {
        g();
        super.onPause();
    }

    /**
     * Success path, given the response's "data" object: stores its user and access token, starts
     * the avatar service only for a non-empty avatar, then calls finish() on c().
     */
    void a(com.bugtags.library.utils.h data) {

        if (e != null) {
            e.dismiss();
            e = null;
        }

        com.bugtags.library.utils.d.a(R.string.btg_login_succeed);

        com.bugtags.library.utils.h user = data.b("user");
        String accessToken = data.c("access_token");
        com.bugtags.library.biz.b.a().a(user);
        com.bugtags.library.biz.j.a(accessToken);
        com.bugtags.library.biz.d.a().b();

        if (user != null && user.c("avatar").length() > 0) {//这里开启后台下载用户头像
            Intent intent = new Intent(c(), BugtagsService.class);
            intent.putExtra("start_type", 100);
            intent.putExtra("url", user.c("avatar"));
            c().startService(intent);
        }
        c().finish();
    }

    /**
     * Failure path; a null message, as sent by the error listener or by a response with an empty
     * msg, falls back to the generic login-failed text.
     */
    void a(String message) {
        if (e != null) {
            e.dismiss();
            e = null;
        }
        if (message != null) {
            com.bugtags.library.utils.d.a(message);
        } else {
            com.bugtags.library.utils.d.a(R.string.btg_login_failed);
        }
    }

    // Reloads the captcha image with a fresh nonce
    final void h() {
        // Does nothing before a response with ret 100006 or 100007 has set k.
        if (k != null) {
            l = UUID.randomUUID().toString();
            // With k set to some base B this yields B?w=160&h=72&_t= followed by the new UUID, so
            // each tap produces a distinct URL.
            String url = String.format("%s?w=%s&h=%s&_t=%s", k, 160, 72, l);
            com.bugtags.library.utils.j.c("url:", url);
            com.bugtags.library.network.c.a(j, url);
        }
    }

    final void i() {
        String username = f.getText().toString().trim();
        String password = g.getText().toString().trim();

        // Only the first missing field is reported, because username is checked before password.
        if (TextUtils.isEmpty(username)) {
            com.bugtags.library.utils.d.a(R.string.btg_login_username_empty);
        } else if (TextUtils.isEmpty(password)) {
            com.bugtags.library.utils.d.a(R.string.btg_login_password_empty);
        } else {
            String captcha = null;
            // The captcha is required only while its row is visible; otherwise captcha stays null
            // and is sent as null.
            if (h.getVisibility() == View.VISIBLE) {
                captcha = i.getText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    com.bugtags.library.utils.d.a(R.string.btg_login_captcha_needed);
                    return;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c(), R.style.BtgAlertDialog));
            builder.setMessage(R.string.btg_login_progress);
            e = builder.show();
            // Touching outside closes the dialog without cancelling the request, and e keeps the
            // reference until a callback dismisses and clears it.
            e.setCanceledOnTouchOutside(true);

            // l is the nonce of the captcha image h() last requested, or null if none was loaded.
            com.bugtags.library.rest.c.a(username, password, captcha, l, new h(this), new i(this));
        }
    }

    /**
     * Leaves without sending any request.
     */
    final void j() {
        c().finish();
    }
}
