/*
 * Declares an empty class with no fields or methods.
 */
package com.lanvenix.org.jht_app_android.view;

public class UploadImageView {
}
