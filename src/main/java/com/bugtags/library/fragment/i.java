/*
 * Error listener for the login call: every error ends in d.a(null), the generic login-failed
 * message.
 */
package com.bugtags.library.fragment;

import com.bugtags.library.vender.volley.w;

class i implements com.bugtags.library.vender.volley.r.a {

    final d a;

    i(d fragment) {
        this.a = fragment;
    }

    @Override
    public void a(w error) {
        a.a((String) null);
    }
}
