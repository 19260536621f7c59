/*
 * Common-port list adapter that binds rows through SimpleAdapter. When built with isDelete true,
 * it adds a check box per row tied to the static deletePortId list. Because that list is static,
 * ticks outlive the adapter and carry over to a new adapter until the host clears the list.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.lanvenix.org.jht_app_android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 常用港口. In delete mode each row shows a check box; ticking it adds the row's "delete_id" to
 * deletePortId and unticking removes it. The host clears the list and sends one delete per id.
 */
public class MyCYGangKouAdapter extends SimpleAdapter {

	/** Ids of the ports ticked for deletion, shared with MyCYGangKouActivity. */
	public static List<String> deletePortId = new ArrayList<String>();

	private Boolean isDelete;

	public MyCYGangKouAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, Boolean isDelete) {
		super(context, data, resource, from, to);
		this.isDelete = isDelete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		// A null isDelete counts as false. The listener is cleared, so a recycled row cannot
		// change deletePortId.
		if (isDelete == null || !isDelete) {
			checkBox.setVisibility(View.GONE);
			checkBox.setOnClickListener(null);
			return view;
		}
		// In delete mode every row must carry "delete_id"; its toString is the id kept in
		// deletePortId.
		final String id = ((Map<String, Object>) getItem(position)).get("delete_id").toString();
		checkBox.setVisibility(View.VISIBLE);
		// A recycled row takes the tick of the port it now shows.
		checkBox.setChecked(deletePortId.contains(id));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					// The contains check keeps each id in the list once, however often the box is
					// ticked.
					if (!deletePortId.contains(id)) {
						deletePortId.add(id);
					}
				} else {
					deletePortId.remove(id);
				}
			}
		});
		return view;
	}
}
