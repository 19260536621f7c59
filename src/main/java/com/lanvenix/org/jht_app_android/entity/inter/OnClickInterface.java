/*
 * List item click callback giving the clicked view, its parent view, position and id.
 */
package com.lanvenix.org.jht_app_android.entity.inter;

import android.view.View;

public interface OnClickInterface {
    // listviewItem 点击事件
    void onClick(View view, View parentView, int position, int id);
}
