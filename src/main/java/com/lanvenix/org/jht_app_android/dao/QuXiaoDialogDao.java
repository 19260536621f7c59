/*
 * Callback for a dialog's cancel button, handing over one string.
 */
package com.lanvenix.org.jht_app_android.dao;

public interface QuXiaoDialogDao {
	
	public void quXiaoBtn(String data);

}
