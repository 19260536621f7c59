/*
 * Groups image items under a bucket name; count is set independently of imageList.
 */
package com.lanvenix.org.jht_app_android.entity;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public List<ImageItem> imageList;
	public String bucketName;
	public boolean selected = false;
}
