/*
 * Attaches a click listener to a TextView that opens a dialog with a date picker and a 24-hour
 * time picker. The chosen value is written back to the view as date, then a space, then time.
 */
package com.lanvenix.org.jht_app_android.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanvenix.org.jht_app_android.R;

import java.util.Calendar;

public class GetTime {
	/**
	 * These are static, so every field using this helper shares them. They are reset to the
	 * current time on each click, before a dialog opens.
	 */
	static String date_str = "";
	static String time_str = "";

	public static void getTime(final Activity activity,
			final TextView textView) {

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendarDate = Calendar.getInstance();
				Calendar c = Calendar.getInstance();

				// Calendar months are zero-based, hence the +1. The day and minute are
				// zero-padded, but the month and hour are not. For example, month index 2 and day
				// 5 give "-3-05", and hour 9 with minute 7 gives "9:07".
				date_str = calendarDate.get(Calendar.YEAR) + "-"
						+ (calendarDate.get(Calendar.MONTH) + 1) + "-"
						+ (calendarDate.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + calendarDate
								.get(Calendar.DAY_OF_MONTH)) : calendarDate
								.get(Calendar.DAY_OF_MONTH));
				time_str = calendarDate.get(Calendar.HOUR_OF_DAY) + ":"
						+ (calendarDate.get(Calendar.MINUTE) < 10 ? ("0" + calendarDate
								.get(Calendar.MINUTE)) : calendarDate
								.get(Calendar.MINUTE));
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View getdate = inflater.inflate(R.layout.act_gettime, null);
				DatePicker datePicker = (DatePicker) getdate
						.findViewById(R.id.dpPicker);
				TimePicker timePicker = (TimePicker) getdate
						.findViewById(R.id.tpPicker);
				// The picker starts at today's date. If the user confirms without changing it, the
				// text from the start of the click is used.
				datePicker.init(calendarDate.get(Calendar.YEAR),
						calendarDate.get(Calendar.MONTH),
						calendarDate.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// Rebuilds the date text on every change, with the same formatting
								// and +1 month offset as the initial value.
								date_str = year
										+ "-"
										+ (monthOfYear + 1)
										+ "-"
										+ (dayOfMonth < 10 ? ("0" + dayOfMonth)
												: dayOfMonth);
							}
						});

				// 24-hour mode matches the HOUR_OF_DAY value used for the initial time text.
				timePicker.setIs24HourView(true);
				timePicker
						.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							@Override
							public void onTimeChanged(TimePicker view,
									int hourOfDay, int minute) {
								time_str = hourOfDay
										+ ":"
										+ (minute < 10 ? ("0" + minute)
												: minute);
							}
						});
				builder.setView(getdate);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Joins the last date and time strings. If either picker was left
						// untouched, its part stays the value from when the dialog opened.
						textView.setText(date_str + " " + time_str);
					}
				});
				// Cancel leaves the TextView unchanged.
				builder.setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

}
