/*
 * An abstract class with no members, so subclasses inherit neither fields nor methods.
 */
package com.lanvenix.org.jht_app_android.controller.controllerImpl;

public abstract class RegisteredControllerImpl {

}
