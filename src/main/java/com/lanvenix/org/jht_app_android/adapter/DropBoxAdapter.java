package com.lanvenix.org.jht_app_android.adapter;

/**
 * Only declared, never built: ReleaseGoodsActivity and ReleaseShipownerActivity each hold an
 * unused field of this type, so the class carries no members.
 */
public class DropBoxAdapter {
}
