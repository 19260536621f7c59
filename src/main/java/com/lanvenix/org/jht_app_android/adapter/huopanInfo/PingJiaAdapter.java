/*
 * Reuses MyCreditAdapter's row binding unchanged for the comments on an offer's poster, only
 * passing the constructor arguments through.
 */
package com.lanvenix.org.jht_app_android.adapter.huopanInfo;

import android.content.Context;

import com.lanvenix.org.jht_app_android.adapter.MyCreditAdapter;

import java.util.List;
import java.util.Map;

/**
 * Comments on the poster of a goods or ship offer (user_comments rows, as in 我的信用): name,
 * time, text and the comment's stars from its "avg_score".
 */
public class PingJiaAdapter extends MyCreditAdapter {

	public PingJiaAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
