/*
 * Callback for a dialog's confirm button, handing over one string.
 */
package com.lanvenix.org.jht_app_android.dao;

public interface QueDingDialogDao {
	
	public void queDingBtn(String data);

}
