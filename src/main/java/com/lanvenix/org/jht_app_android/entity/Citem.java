/*
 * Holds a drop-down choice. The id is read back with getId when sending, and toString returns the
 * name so that list widgets display it.
 */
package com.lanvenix.org.jht_app_android.entity;

/**
 * One choice of a drop-down list: the id sent to the server and the name shown.
 */
public class Citem {
	private String id;
	private String name;

	public Citem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/**
	 * The name, which is what an ArrayAdapter shows for the item.
	 */
	@Override
	public String toString() {
		return name;
	}
}
