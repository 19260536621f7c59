/*
 * Handles the login response: ret 0 with a non-empty "data" object goes to d.a(data), any other
 * ret to d.a with "msg" or null. Before that, ret 100006 or 100007 shows the captcha row, stores
 * data's "url" in k and loads an image; other codes hide the row.
 */
package com.bugtags.library.fragment;

import android.view.View;

class h implements com.bugtags.library.vender.volley.r.b {

    final d a;

    h(d fragment) {
        this.a = fragment;
    }

    public void a(com.bugtags.library.utils.h response) {
        int ret = response.d("ret");
        if (ret == 0) {
            if (response.b("data").d() > 0) {
                com.bugtags.library.utils.h data = response.b("data");
                a.a(data);
            }
        } else {
            if (ret == 100007 || ret == 100006) {
                a.h.setVisibility(View.VISIBLE);
                a.k = response.b("data").c("url");
                a.h();
            } else {
                a.h.setVisibility(View.GONE);
            }

            if (response.c("msg").length() > 0) {
                a.a(response.c("msg"));
            } else {
                a.a((String) null);
            }
        }
    }

    /**
     * Untyped bridge from the listener interface; an argument that is not a utils.h throws
     * ClassCastException.
     */
    @Override
    public void a(Object o) {
        a((com.bugtags.library.utils.h) o);
    }
}
