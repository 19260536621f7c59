/*
 * Serializable holder for one ship's position report: an id, descriptive text, a date kept as
 * text, and a Baidu map LatLng.
 */
package com.lanvenix.org.jht_app_android.entity;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class ShipWeiZhiEntity implements Serializable{
	/**
	 * Stored as a raw string; no parsing or format check happens here.
	 */
	private String date;
	private String shipId;
	private String shipInfo;
	private LatLng shipLatLng;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getShipId() {
		return shipId;
	}

	public void setShipId(String shipId) {
		this.shipId = shipId;
	}

	public String getShipInfo() {
		return shipInfo;
	}

	public void setShipInfo(String shipInfo) {
		this.shipInfo = shipInfo;
	}

	public LatLng getShipLatLng() {
		return shipLatLng;
	}

	public void setShipLatLng(LatLng shipLatLng) {
		this.shipLatLng = shipLatLng;
	}

}
