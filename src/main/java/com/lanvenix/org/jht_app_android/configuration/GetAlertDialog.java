/*
 * Static builders for AlertDialogs shown on a given Activity. One copies typed text into a
 * TextView. Another passes the typed text to confirm and cancel callbacks, checking for empty
 * input. The third shows only a title and buttons and passes null to the callbacks. Each method
 * creates and shows its dialog immediately, so it must run on the UI thread with a live Activity.
 */
package com.lanvenix.org.jht_app_android.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.dao.QuXiaoDialogDao;
import com.lanvenix.org.jht_app_android.dao.QueDingDialogDao;

public class GetAlertDialog {
	/**
	 * 运费确认基本使用
	 */
	public static void shurukuang(final Activity act,
			final TextView textView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dig_input_text, null);

		final EditText dunshu = (EditText) view.findViewById(R.id.dunshu);
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copies the typed text as-is, so an empty input clears the TextView.
				textView.setText(dunshu.getText());
			}
		});
		// A null listener means the cancel button only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 输入框加定制方法在此方法内获取 输入框的内容 只需要填入标题，按钮名称
	 * 
	 * @param act
	 *            当前环境
	 * @param title
	 *            标题名称
	 * @param queDingStr
	 *            确定按钮名称
	 * @param quXiaoStr
	 *            取消按钮名称
	 */
	public static void shuRuKuangHuiDiao(final Activity act, String title,
			String queDingStr, String quXiaoStr,
			final QueDingDialogDao queDingDialogDao,
			final QuXiaoDialogDao quXiaoDialogDao) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		builder.setTitle(title);
		View view = inflater.inflate(R.layout.dig_input_text, null);

		final EditText dunshu = (EditText) view.findViewById(R.id.dunshu);
		builder.setView(view);
		builder.setPositiveButton(queDingStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String temp;
				// A null Editable is treated as empty text so the equality check below cannot fail
				// on null.
				if (dunshu.getText() == null) {
					temp = "";
				} else {
					temp = dunshu.getText().toString();
				}
				// Empty input produces a toast instead of calling the callback. The standard
				// dialog button still closes the dialog, so the user must open it again.
				if (temp.equals("")) {
					Toast.makeText(act, "请填入有效值", Toast.LENGTH_SHORT).show();
				} else {
					// The confirm callback is called without a null check, so callers must always
					// supply it. The cancel callback is optional.
					queDingDialogDao.queDingBtn(temp);
				}
			}
		});
		builder.setNegativeButton(quXiaoStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String temp;
				if (dunshu.getText() == null) {
					temp = "";
				} else {
					temp = dunshu.getText().toString();
				}
				// Cancel forwards whatever text was typed, including an empty string, and only
				// when a cancel callback was given.
				if (quXiaoDialogDao != null) {
					quXiaoDialogDao.quXiaoBtn(temp);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 输入框加定制方法在此方法内获取 无输入框的内容 只需要填入标题，按钮名称
	 * 
	 * @param act
	 *            当前环境
	 * @param title
	 *            标题名称
	 * @param queDingStr
	 *            确定按钮名称
	 * @param quXiaoStr
	 *            取消按钮名称
	 */
	public static void shuRuKuangHuiDiao_wushurukuang(final Activity act,
			String title, String queDingStr, String quXiaoStr,
			final QueDingDialogDao queDingDialogDao,
			final QuXiaoDialogDao quXiaoDialogDao) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);

		builder.setTitle(title);
		builder.setPositiveButton(queDingStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no input field, the confirm callback always receives null.
				queDingDialogDao.queDingBtn(null);
			}
		});
		builder.setNegativeButton(quXiaoStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (quXiaoDialogDao != null) {
					quXiaoDialogDao.quXiaoBtn(null);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
