package com.lanvenix.org.jht_app_android.dao;

/**
 * A class with no fields or methods; instances carry no state.
 */
public class SetBoWeiDao {
}
