/*
 * Pairs a step's bit id with its name; a step has been reached when (status & getId()) != 0.
 */
package com.lanvenix.org.jht_app_android.entity;

/**
 * One step of an order. id is a distinct power of two, so an order's status value holds every
 * step reached as a bitwise OR of these ids.
 */
public class OrderStatusEntity {
	private int id;
	private String name;

	public OrderStatusEntity(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}
}
