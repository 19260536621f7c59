/*
 * Serializable record of one image: an id, local thumbnail and source paths, server and HTTP URLs,
 * and a selection flag.
 */
package com.lanvenix.org.jht_app_android.entity;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = -7188270558443739436L;
    public String imageId;
    public String imgUrl;//服务器图片路径
    public String thumbnailPath;
    public String sourcePath;
    public String httpUrl;
    public boolean isSelected = false;
    
}
