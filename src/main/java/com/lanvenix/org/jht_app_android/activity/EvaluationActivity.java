/*
 * Rating screen for a finished order, built by AndroidAnnotations. init works out from the extras
 * and the logged-in id which side the user is on and whom they rate. submit posts the stars and
 * text to add_order_comment through RestServiceImpl. On ErrorCode 0 it returns RESULT_OK to the
 * caller and closes; any other code shows the server's message and keeps the screen open for
 * another try.
 */
package com.lanvenix.org.jht_app_android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价: rates the other party of a finished order with 1 to 5 stars and a comment. Extras:
 * "orderId", "uid_a" (goods owner), "uid_b" (ship owner), and from the order lists "booShip"
 * (true when the list shows the user as ship owner). The goods owner rates the ship owner and the
 * ship owner rates the goods owner.
 * <p>
 * Endpoint add_order_comment (post): order_id; target_type "1" when the goods owner rates, "2"
 * when the ship owner rates (as confirm_order_status names the two sides); tuid, the rated user;
 * avg_score, the stars; contents, the comment. On success the server sets the order's "goods
 * owner rated" (512) or "ship owner rated" (1024) bit, and the order screens show it on return.
 */
@EActivity(R.layout.activity_evaluation)
public class EvaluationActivity extends BaseActivity {

	@ViewById
	TextView txtTarget;
	@ViewById
	RatingBar ratingBar;
	@ViewById
	EditText editContents;

	private String orderId;
	/**
	 * The user rates as ship owner (uid_b) rather than as goods owner (uid_a).
	 */
	private boolean asShipOwner;
	/**
	 * The rated user's id: uid_a when rating as ship owner, uid_b otherwise.
	 */
	private String tuid;

	@AfterViews
	void init() {
		orderId = getIntent().getStringExtra("orderId");
		String uidA = getIntent().getStringExtra("uid_a");
		String uidB = getIntent().getStringExtra("uid_b");
		String me = JHTApplication.userid();
		// The user's id decides the side; booShip decides only when it matches both or neither.
		if (me != null && me.equals(uidA) && !me.equals(uidB)) {
			asShipOwner = false;
		} else if (me != null && me.equals(uidB) && !me.equals(uidA)) {
			asShipOwner = true;
		} else {
			asShipOwner = getIntent().getBooleanExtra("booShip", false);
		}
		tuid = asShipOwner ? uidA : uidB;
		txtTarget.setText(asShipOwner ? "评价货主" : "评价船主");
	}

	@Click(R.id.btnSubmit)
	void submit(View view) {
		// The cast truncates, so a rating of 3.5 sends 3 and a rating of 0.5 counts as no rating.
		final int stars = (int) ratingBar.getRating();
		if (stars < 1) {
			Toast.makeText(getApplicationContext(), "请选择评分", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_id", orderId);
		map.put("target_type", asShipOwner ? "2" : "1");
		map.put("tuid", tuid);
		map.put("avg_score", String.valueOf(stars));
		map.put("contents", ParamUtils.getViewText(editContents));
		RestService restService = new RestServiceImpl();
		restService.post(this, "add_order_comment", map, new RequestCallBackController() {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// message is read before ErrorCode, so a response without message ends in the
					// parse-failure toast even when the rating succeeded.
					String message = response.getString("message");
					int errorCode = response.getInt("ErrorCode");
					if (errorCode == 0) {
						Toast.makeText(getApplicationContext(), "评价成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "解析失败,请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP failure leaves the screen and its input as they were, so the
				// user can submit again.
				Toast.makeText(getApplicationContext(), "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}, "提交中");
	}
}
