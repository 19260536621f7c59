/*
 * Holds a selected ship's id, name, head image and image URLs so that it can travel between
 * screens as a Serializable extra; all fields go through plain accessors.
 */
package com.lanvenix.org.jht_app_android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A chosen ship, passed between screens as a Serializable extra.
 */
public class Ship implements Serializable {
	private String shipId;
	private String shipName;
	private String headImage;
	/**
	 * URLs of the ship's images.
	 */
	private List<String> shipImagList;

	public String getShipId() {
		return shipId;
	}

	public void setShipId(String shipId) {
		this.shipId = shipId;
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public List<String> getShipImagList() {
		return shipImagList;
	}

	/**
	 * Stores the given list itself. It is serialized with the Ship, so it must be a serializable
	 * list such as ArrayList.
	 */
	public void setShipImagList(List<String> shipImagList) {
		this.shipImagList = shipImagList;
	}
}
