/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): the image of a
 * marker, made from a drawable resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	/**
	 * The resource id is dropped and no bitmap is decoded, unlike the real descriptor.
	 */
	BitmapDescriptor(int resourceId) {
	}
}
