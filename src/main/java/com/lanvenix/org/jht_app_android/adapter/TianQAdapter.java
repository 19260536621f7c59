/*
 * Lists port weather rows from a list of maps with a reusable row layout, keeping the four text
 * views in a ViewHolder stored as the row's tag so that recycled rows skip findViewById. Each bind
 * rewrites all four texts and the click listener, so nothing of a previous row survives recycling.
 * Clicks are forwarded to the OnClickInterface given at construction.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.List;
import java.util.Map;

/**
 * 港口天气: one row per port with its name, weather, temperature and wind (keys "port_name",
 * "weather", "temperature", "wind"; a missing one shows empty). A row click is passed on to the
 * callback with the row view, the list, the position and the row's id.
 */
public class TianQAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mresource;
	/**
	 * The caller's list is kept, not copied; changes to it show after notifyDataSetChanged.
	 */
	private List<? extends Map<String, ?>> mdata;
	private OnClickInterface callback;

	public TianQAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			OnClickInterface callback) {
		this.mInflater = LayoutInflater.from(context);
		this.mdata = data;
		this.mresource = resource;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	static class ViewHolder {
		TextView txtPort, txtWeather, txtTemp, txtWind;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its views; the holder is then stored as the view's
		// tag for later reuse.
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false gives the row the parent's layout
			// params while leaving the attaching to the list.
			convertView = mInflater.inflate(mresource, parent, false);
			holder = new ViewHolder();
			holder.txtPort = (TextView) convertView.findViewById(R.id.txtPort);
			holder.txtWeather = (TextView) convertView.findViewById(R.id.txtWeather);
			holder.txtTemp = (TextView) convertView.findViewById(R.id.txtTemp);
			holder.txtWind = (TextView) convertView.findViewById(R.id.txtWind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = (Map<String, Object>) getItem(position);
		holder.txtPort.setText(ParamUtils.jsonToString(map, "port_name"));
		holder.txtWeather.setText(ParamUtils.jsonToString(map, "weather"));
		holder.txtTemp.setText(ParamUtils.jsonToString(map, "temperature"));
		holder.txtWind.setText(ParamUtils.jsonToString(map, "wind"));
		// position and parent are final so the listener can capture them; the fourth argument is
		// the clicked row view's own id, not the value from getItemId.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v, parent, position, v.getId());
			}
		});
		return convertView;
	}
}
