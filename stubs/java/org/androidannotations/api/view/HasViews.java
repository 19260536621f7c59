/*
 * Stand-in for AndroidAnnotations 3.3.2's org.androidannotations.api.view.HasViews, placed before the
 * real api jar on the source path: since API 26 View/Activity.findViewById is generic and final, so
 * the 3.3.2 declaration (returning View) no longer compiles in generated classes. Binary compatible.
 */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

	<T extends View> T findViewById(int id);
}
