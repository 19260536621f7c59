/*
 * Carries a Map through Intent or Bundle extras as one Serializable; serialising succeeds only
 * when the map and all its values are serializable themselves.
 */
package com.lanvenix.org.jht_app_android.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Wraps the values of an order action so they can be passed on as one Serializable.
 */
public class SerializableMap implements Serializable {
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
