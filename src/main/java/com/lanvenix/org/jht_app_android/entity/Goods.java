/*
 * Holds a goods row's id, bid flag, status and publisher id for button handlers that read it back
 * from a view tag; every field goes through plain accessors.
 */
package com.lanvenix.org.jht_app_android.entity;

/**
 * A row of the goods market list, kept as the tag of the row's buttons.
 */
public class Goods {
	private String id;
	private String is_bided;
	/**
	 * "2" means bidding on the goods is over or the offer has expired.
	 */
	private String status;
	/**
	 * Id of the user who published the goods.
	 */
	private String userid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_bided(String is_bided) {
		this.is_bided = is_bided;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
