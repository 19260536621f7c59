/*
 * Collects a cargo listing on one form (ports, cargo type, weight, bid price range, load date and
 * its float days, deadline, ship requirement, description) plus up to 8 images, in a grid backed
 * by the static mDataList. When an "id" extra is present, initViews fetches that listing from
 * "get_goods_bid_detail" and fills the fields and the image list. Submitting runs vailde, then
 * uploads the first image as the cover, then uploads each local image in turn through chained
 * callbacks. After the last image, saveMgoodsInfo copies the form into mgoodsInfo and opens
 * ReleaseGoodsContactActivity_. Port, type and requirement views show names as text and keep their
 * ids in view tags.
 */
package com.lanvenix.org.jht_app_android.activity.goods;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.welsara.bean.DataSource;
import com.welsara.bean.GoodsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.activity.HarborActivity_;
import com.lanvenix.org.jht_app_android.activity.imgeUpload.ImageBucketChooseActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgZoomActivity;
import com.lanvenix.org.jht_app_android.adapter.DropBoxAdapter;
import com.lanvenix.org.jht_app_android.adapter.upload.ImagePublishAdapter;
import com.lanvenix.org.jht_app_android.controller.RequestCallBackController;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.entity.Citem;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.entity.LianXiFangShi;
import com.lanvenix.org.jht_app_android.service.GetData;
import com.lanvenix.org.jht_app_android.service.RestService;
import com.lanvenix.org.jht_app_android.service.serviceImpl.RestServiceImpl;
import com.lanvenix.org.jht_app_android.utils.DateUtils;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;
import com.lanvenix.org.jht_app_android.utils.TextUtils;
import com.lanvenix.org.jht_app_android.utils.util.MoneyConversion;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布货物
 *
 */
@EActivity(R.layout.activity_release_goods)
public class ReleaseGoodsActivity extends BaseActivity {

	/**
	 * 拍照
	 */
	private final static int TAKE_PICTURE = 0;
	/**
	 * Items with sourcePath or thumbnailPath are local files still to upload. Items with only
	 * imgUrl come from the server. The field is static, so every instance shares it, and init
	 * replaces it each time the views are bound.
	 */
	public static List<ImageItem> mDataList;
	@ViewById
	TextView goodsStartPort;
	@ViewById
	TextView tv_hw;
	@ViewById
	TextView goodsEndtPort;
	@ViewById
	EditText goodsValidityPeriod;
	@ViewById
	EditText goodsWeight;
	@ViewById
	EditText goods_load_date;
	@ViewById
	EditText load_date_float;
	@ViewById
	TextView goodsType;
	@ViewById
	TextView operation;
	@ViewById
	TextView title;
	@ViewById
	TextView goodsRequirement;
	@ViewById
	TextView goodsInfo;
	@ViewById
	EditText txtSx;
	@ViewById
	EditText txtXx;
	@ViewById
	LinearLayout linear1;
	@ViewById
	TextView textView4;
	private DropBoxAdapter adapter;
	private List<Citem> citems = new ArrayList<Citem>();
	private List<Citem> shipCitems = new ArrayList<Citem>();
	JHTApplication jhtApplication;
	DBHelper dbHelper;
	/**
	 * Stays null until initGoodsInfo creates it; saveMgoodsInfo fills it just before the contact
	 * screen opens.
	 */
	GoodsInfo mgoodsInfo;
	/**
	 * Set only from the detail response in edit mode and passed on to the contact screen; it stays
	 * null for a new listing.
	 */
	LianXiFangShi lianXiFangShi;
	/**
	 * An empty value means a new listing; otherwise it is the listing id sent to the detail
	 * request and passed to the contact screen.
	 */
	String goodsid = "";
	private GridView mGridView;
	private ImagePublishAdapter mAdapter;
	/**
	 * Holds the file path of the last camera capture so onActivityResult can add it as an image
	 * item.
	 */
	private String path = "";
	private TextView sendTv;
	/**
	 * Cover URL returned by the first upload; saveMgoodsInfo stores it as goods_img.
	 */
	String imgUrlOne;//图片地址

	/**
	 * Starts the generated ReleaseGoodsActivity_ subclass; a null or empty id opens a blank form,
	 * any other id opens it in edit mode.
	 */
	public static void toIntent(Context activity, String id) {
		Intent intent = new Intent(activity, ReleaseGoodsActivity_.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	/**
	 * If mgoodsInfo already exists, looks up the display names of its ports and cargo type in the
	 * local database and writes its values into the views. Otherwise it creates an empty GoodsInfo
	 * for saveMgoodsInfo to fill. Any exception raised while building or applying the values is
	 * caught and ignored.
	 */
	private void initGoodsInfo() {
		if (mgoodsInfo != null) {// 编辑
			String start = mgoodsInfo.getGoods_zzgk();
			String end = mgoodsInfo.getGoods_xzgk();
			String goodTypeId = mgoodsInfo.getGoods_hwlx();
			DataSource startData = dbHelper.getModekeyById("sport", start);
			goodsStartPort.setTag(start);
			DataSource endData = dbHelper.getModekeyById("sport", end);
			goodsEndtPort.setTag(end);
			DataSource goodData = dbHelper.getModekeyById("goodsType",
					goodTypeId);
			try {
				// The value array and the view array are paired by index, so both must keep the
				// same order.
				ParamUtils.valueToView(new String[] { mgoodsInfo.getGoods_hwzl(),
						mgoodsInfo.getGoods_max_price(),
						mgoodsInfo.getGoods_min_price(),
						mgoodsInfo.getGoods_validtime(),
						mgoodsInfo.getGoods_contents(),
						mgoodsInfo.getGoods_load_date(),
						mgoodsInfo.getLoad_date_float(),
						startData.getName(),
						endData.getName(),
						goodData.getName() }, new View[] {
						goodsWeight,
						txtSx,
						txtXx,
						goodsValidityPeriod,
						goodsInfo,
						goods_load_date,
						load_date_float,
						goodsStartPort,
						goodsEndtPort,
						goodsType });
			}catch (Exception e){
			}
		} else {
			mgoodsInfo = new GoodsInfo();
		}

	}

	@SuppressWarnings("unchecked")
	@AfterViews
	void init() {
		// A fresh list is made on every view binding, so images left by an earlier instance in the
		// static field are dropped.
		mDataList = new ArrayList<ImageItem>();
		goodsid = getIntent().getStringExtra("id") == null ? "" : getIntent()
				.getStringExtra("id");
		if (goodsid.equals("")) {

		} else {// 编辑增加 数据回显
			// Runs asynchronously; its callback fills the fields and mDataList and then calls
			// initView again so the grid shows the server images.
			initViews();
		}
		// -65536 is Color.RED, so the first character of each of these labels is drawn red.
		TextUtils.colorText(textView4, 0, 1, -65536);
		TextUtils.colorText(tv_hw, 0, 1, -65536);
		jhtApplication = (JHTApplication) getApplication();
		dbHelper = DBHelper.getInstance(getApplicationContext());
		// 初始化数据
		initGoodsInfo();
		// Must run after mDataList is created, because the grid adapter is built on that list.
		initView();

	}

	@Click({ R.id.goodsType, R.id.goodsStartPort, R.id.goodsEndtPort,
			R.id.goods_load_date, R.id.goodsValidityPeriod,
			R.id.goodsRequirement, R.id.operation })
	public void setOnclick(View view) {
		switch (view.getId()) {

		case R.id.goodsType:
			GetData.getGoodsType(ReleaseGoodsActivity.this, goodsType);
			break;
		case R.id.goodsStartPort:
			Intent intent = new Intent(ReleaseGoodsActivity.this,
					HarborActivity_.class);
			intent.putExtra("style", "goodsStartPort");
			// Request codes 10 and 20 tell the two port pickers apart; the chosen port comes back
			// as "uid" and "name" extras.
			startActivityForResult(intent, 10);
			break;
		case R.id.goodsEndtPort:
			Intent endintent = new Intent(ReleaseGoodsActivity.this,
					HarborActivity_.class);
			endintent.putExtra("style", "goodsEndtPort");
			startActivityForResult(endintent, 20);
			break;
		case R.id.goods_load_date:// 装载日期

			// Opens on today's date, and setMinDate(now) blocks past days. Calendar months start
			// at zero, so one is added. Values are not zero padded: month index 2, day 5 is
			// written as "-3-5".
			Calendar c = Calendar.getInstance();
			DatePickerDialog date = new DatePickerDialog(ReleaseGoodsActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(year
							+ "-"
							+ (monthOfYear + 1)
							+ "-"
							+ dayOfMonth);
					goods_load_date.setText(stringBuilder);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			DatePicker datePicker = date.getDatePicker();
			datePicker.setMinDate(c.getTime().getTime());
			date.show();

			break;
		case R.id.goodsValidityPeriod:
			// Same picker as the load date, but it writes the deadline field.
			Calendar cd = Calendar.getInstance();
			DatePickerDialog datedia = new DatePickerDialog(ReleaseGoodsActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(year
							+ "-"
							+ (monthOfYear + 1)
							+ "-"
							+ dayOfMonth);
					goodsValidityPeriod.setText(stringBuilder);
				}
			}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
			DatePicker datePickerdatedia = datedia.getDatePicker();
			datePickerdatedia.setMinDate(cd.getTime().getTime());
			datedia.show();


			break;
		case R.id.goodsRequirement:
			GetData.getShipType(ReleaseGoodsActivity.this, goodsRequirement);
			break;
		case R.id.operation:

			setGoodsClick();

			break;
		}
	}

	public void setGoodsClick() {
		// Validation comes first; the port checks follow. Only when all pass does the upload chain
		// start, and it ends in saveMgoodsInfo.
		if (vailde()) {
			if (goodsStartPort.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "装载港不能为空", Toast.LENGTH_SHORT).show();
				goodsStartPort.setFocusable(true);
			} else if (goodsEndtPort.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "卸载港不能为空", Toast.LENGTH_SHORT).show();
				goodsEndtPort.setFocusable(true);
			} else {
				imgsSave(mDataList);

			}
		}
	}

	/**
	 * Ports, cargo type and ship requirement take the ids stored in view tags; the other fields
	 * take view text. This must run after the upload chain, when every item holds an imgUrl.
	 */
	private void saveMgoodsInfo() {
		mgoodsInfo.setGoods_zzgk(ParamUtils.getViewTag(goodsStartPort));
		mgoodsInfo.setGoods_xzgk(ParamUtils.getViewTag(goodsEndtPort));
		mgoodsInfo.setGoods_hwlx(ParamUtils.getViewTag(goodsType));
		mgoodsInfo.setGoods_hwzl(ParamUtils.getViewText(goodsWeight));
		mgoodsInfo.setGoods_max_price(ParamUtils.getViewText(txtSx));
		mgoodsInfo.setGoods_min_price(ParamUtils.getViewText(txtXx));
		mgoodsInfo.setGoods_cxyq(ParamUtils.getViewTag(goodsRequirement));
		mgoodsInfo.setGoods_validtime(ParamUtils.getViewText(goodsValidityPeriod));
		mgoodsInfo.setGoods_contents(ParamUtils.getViewText(goodsInfo));
		mgoodsInfo.setGoods_load_date(ParamUtils.getViewText(goods_load_date));
		mgoodsInfo.setLoad_date_float(ParamUtils.getViewText(load_date_float));

		// The image list is rebuilt from empty each time. Three URLs a, b and c become "a|b|c",
		// with a separator only before the second and later entries.
		mgoodsInfo.setGoods_img_list("");
		if (mDataList!=null&&mDataList.size() > 0) {
			mgoodsInfo.setGoods_img(imgUrlOne);
			for (int i = 0; i < mDataList.size(); i++) {
				if (i != 0) {
					mgoodsInfo.setGoods_img_list(mgoodsInfo.getGoods_img_list() + "|");
				}
				mgoodsInfo.setGoods_img_list(mgoodsInfo.getGoods_img_list() + mDataList.get(i).imgUrl);
			}
		}

		ReleaseGoodsContactActivity_.toIntent(ReleaseGoodsActivity.this,
				mgoodsInfo, goodsid, lianXiFangShi);
	}

	/**
	 * Checks the fields in a fixed order and returns false at the first failure after showing its
	 * toast. The order is: price parsing, price range, load date, float days, weight, weight
	 * minimum, cargo type, deadline present, the two deadline comparisons, and at least one image.
	 */
	private boolean vailde() {
		boolean boo = false;

		String xx = txtXx.getText().toString();
		String sx = txtSx.getText().toString();
		// A lower bound equal to the upper bound is allowed. A filled bound that is not a number
		// fails validation.
		Double xxD, sxD;
		try {
			// An empty bound becomes null and skips the range check. Lower 120 and upper 100 is
			// rejected; lower 100 with an empty upper passes.
			xxD = StringUtils.isEmpty(xx) ? null : Double.parseDouble(xx);
			sxD = StringUtils.isEmpty(sx) ? null : Double.parseDouble(sx);
		} catch (NumberFormatException e) {
			Toast.makeText(ReleaseGoodsActivity.this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
			return boo;
		}
		if (xxD != null && sxD != null && xxD > sxD) {
			Toast.makeText(ReleaseGoodsActivity.this, "招标上限不能低于招标下限", Toast.LENGTH_SHORT).show();
			return boo;
		}

		String loaddate = goods_load_date.getText().toString();
		if (StringUtils.isBlank(loaddate)) {
			Toast.makeText(ReleaseGoodsActivity.this, "货物装载日期不能为空", Toast.LENGTH_SHORT).show();

		} else {

			// 日期上下浮动天数
			String datefloat = load_date_float.getText().toString();
			if (StringUtils.isBlank(datefloat)) {
				Toast.makeText(ReleaseGoodsActivity.this,
						"装载日期上下浮动天数不能为空", Toast.LENGTH_SHORT).show();

			} else {

				if (StringUtils.isBlank(goodsWeight.getText().toString())) {
					Toast.makeText(ReleaseGoodsActivity.this, "货物重量不能为空", Toast.LENGTH_SHORT)
							.show();

				} else {
					// A weight below 500 is rejected; the toast gives the unit as tons.
					if (Integer.parseInt(ParamUtils.getViewText(goodsWeight)) < 500) {
						Toast.makeText(ReleaseGoodsActivity.this, "货物重量不能少于500吨", Toast.LENGTH_SHORT).show();
					} else {
						if (StringUtils.isBlank(goodsType.getText().toString())) {
							Toast.makeText(ReleaseGoodsActivity.this,
									"货物类型不能为空", Toast.LENGTH_SHORT).show();

						} else {
							String jdate = ParamUtils.getViewText(goodsValidityPeriod);

							Date date = new Date();
							DateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd");
							// Today is formatted as yyyy-MM-dd so it can be compared with the
							// deadline text by DateUtils.compareDate.
							String time = format.format(date);
							if (StringUtils.isBlank(jdate)) {
								Toast.makeText(ReleaseGoodsActivity.this,
										"截止日期不能为空", Toast.LENGTH_SHORT).show();

								// 截止日期不能大于受载日期
							} else if (DateUtils.compareDate(loaddate, jdate)) {
								Toast.makeText(ReleaseGoodsActivity.this,
										"截止日期不能大于受载日期", Toast.LENGTH_SHORT).show();

							} else if (DateUtils.compareDate(jdate, time)) {
								Toast.makeText(ReleaseGoodsActivity.this,
										"截止日期不能小于今天", Toast.LENGTH_SHORT).show();

							} else if (mDataList.size() == 0) {
								Toast.makeText(ReleaseGoodsActivity.this,
										"请添加货物图片", Toast.LENGTH_SHORT).show();

							} else {
								boo = true;

							}
						}
					}
				}
			}
		}
		return boo;
	}

	/**
	 * 封面图片 从id=0 开始保存
	 * @param imageItems
	 */
	private void imgsSave(final List<ImageItem> imageItems) {
		if (imageItems != null && imageItems.size() > 0) {


			if (imageItems.get(0).sourcePath != null) {
				String path = imageItems.get(0).thumbnailPath == null ? imageItems.get(0).sourcePath : imageItems.get(0).thumbnailPath;

				compImg(path, imageItems);
			}else {
				String imgUrl = imageItems.get(0).imgUrl;
				compImg(imgUrl,imageItems);
			}
		}
	}

	/**
	 * 压缩图片
	 */
	private void compImg(String path, final List<ImageItem> imageItems) {
		String imgPaht = null;

		if (path.indexOf("http") == -1) {//判断本地还是网络
			imgPaht = ImageUtils.compImg(path, 200, 90f, 120f);
		} else {

			// The cover is compressed and uploaded once the server image has loaded.
			ImageLoader.getInstance().loadImage(path, ImageUtils.initImgOptions(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							imgSave(ImageUtils.compImg(loadedImage, 200, 90f, 120f), imageItems);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// A failed download of the cover ends the submission here with a
							// toast.
							Toast.makeText(ReleaseGoodsActivity.this, "头图文件不存在!", Toast.LENGTH_SHORT).show();
						}
					});
			return;
		}

		imgSave(imgPaht,imageItems);
	}

	/**
	 * Uploads the cover to "imgUpload" with types "1" and the user id. On ErrorCode 0 it stores
	 * img_url in imgUrlOne and starts the per-image chain at index 0. A non-zero code or a request
	 * error shows a toast and stops, so the form is not saved. A missing or zero-length file stops
	 * with a toast before any request.
	 */
	private void imgSave(String path, final List<ImageItem> imageItems) {
		RestService restService = new RestServiceImpl();
		Map<String, Object> map_Login = new HashMap<String, Object>();
		map_Login.put("types","1");
		map_Login.put("userid", JHTApplication.userid());
		File file = new File(path);
		if (file.exists()&&file.length()>0) {
			map_Login.put("upimage", path);
			// The last argument is the progress text shown while the request runs.
			restService.postImg(ReleaseGoodsActivity.this, "imgUpload", map_Login, new RequestCallBackController() {

				@Override
				public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						String message = response.getString("message");
						int errorCode = response.getInt("ErrorCode");
						if (errorCode == 0) {

							String url = response.getString("img_url");
							imgUrlOne = url;
							// 图片上传成功后,将整个list 上传
							imgSave(imageItems, 0);
						} else {
							Toast.makeText(ReleaseGoodsActivity.this,
									message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Toast.makeText(ReleaseGoodsActivity.this,
							responseString, Toast.LENGTH_SHORT).show();
				}
			}, "正在压缩封面图...");
		}else{
			Toast.makeText(ReleaseGoodsActivity.this, "头图文件不存在!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 图片上传
	 *
	 * @param imgs
	 */
	private void imgSave(final List<ImageItem> imgs, final int i) {
		if (imgs.size() <= i) {//一直调用自己 直到结束
			saveMgoodsInfo();
			return;
		}
		final ImageItem img = imgs.get(i);
		RestService restService = new RestServiceImpl();
		Map<String, Object> map_Login = new HashMap<String, Object>();
		map_Login.put("types", "1");
		map_Login.put("userid", JHTApplication.userid());
		if (img.thumbnailPath == null && img.sourcePath == null) {//如果为空直接进行下一步
			imgSave(imgs, i + 1);
		} else {
			final String path = img.thumbnailPath == null ? img.sourcePath : img.thumbnailPath;
			File file = new File(path);
			if (file.exists()&&file.length()>0) {
				// Compressed with ImageUtils.comImgsToString(path, 200); its result is the upload
				// value.
				String imgPath = ImageUtils.comImgsToString(path, 200);

				map_Login.put("upimage", imgPath);
				restService.postImg(ReleaseGoodsActivity.this, "imgUpload", map_Login, new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							String message = response.getString("message");
							int errorCode = response.getInt("ErrorCode");
							if (errorCode == 0) {

								String url = response.getString("img_url");
								// Writing the URL into the shared item lets saveMgoodsInfo join it
								// into goods_img_list later.
								img.imgUrl = url;
								imgSave(imgs, i + 1);
							} else {
								Toast.makeText(ReleaseGoodsActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(ReleaseGoodsActivity.this,
								responseString, Toast.LENGTH_SHORT).show();
					}
				}, "正在上传图片("+(i+1)+"/"+imgs.size()+")...");
			}else{
				Toast.makeText(ReleaseGoodsActivity.this, "文件不存在!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Requests the listing detail and fills the form only when the status is 200 and ErrorCode is
	 * 0. Port and type ids go into view tags next to their names. Other outcomes show a toast and
	 * leave the form as it is.
	 */
	public void initViews() {
		RestService restService = new RestServiceImpl();
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", goodsid);
		restService.get(ReleaseGoodsActivity.this, "get_goods_bid_detail",
				param, new RequestCallBackController() {

					@Override
					public void onRequestSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (statusCode == 200) {
							try {
								String message = response.getString("message");
								int errorCode = response.getInt("ErrorCode");
								if (errorCode == 0) {
									// The literal text "null" for a port name is shown as an empty
									// field.
									goodsStartPort.setText(response
											.getString("goods_zzgk").equals(
													"null") ? "" : response
											.getString("goods_zzgk"));
									goodsStartPort.setTag(response
											.getString("goods_zzgk_id"));

									goodsEndtPort.setText(response.getString(
											"goods_xzgk").equals("null") ? ""
											: response.getString("goods_xzgk"));
									goodsEndtPort.setTag(response
											.getString("goods_xzgk_id"));
									// 货物重量去掉字符串中的吨
									goodsWeight.setText(response.getString(
											"goods_hwzl").replaceAll("[^\\d]*$", ""));
									goodsType.setText(response
											.getString("goods_hwlx"));
									goodsType.setTag(response
											.getString("goods_hwlx_id"));
									goods_load_date.setText(response
											.getString("time"));

									load_date_float.setText(response
											.getString("load_date_float"));

									// A price of "0" or "" leaves its field blank, which vailde
									// treats as no bound. Other values go through
									// MoneyConversion.fenToYuan.
									String min_price_str = "";
									if (!response.getString("min_price").equals(
											"0")
											&& !response.getString("min_price")
													.equals("")) {
										min_price_str = MoneyConversion
												.fenToYuan(response
														.getString("min_price"));
									}
									String max_price_str = "";
									if (!response.getString("max_price").equals(
											"0")
											&& !response.getString("max_price")
													.equals("")) {
										max_price_str = MoneyConversion
												.fenToYuan(response
														.getString("max_price"));
									}

									txtXx.setText(min_price_str);
									txtSx.setText(max_price_str);
									goodsValidityPeriod.setText(response
											.getString("goods_yxq"));
									goodsRequirement.setText(response
											.getString("goods_cxyq"));
									goodsRequirement.setTag(response
											.getString("goods_cxyq_id"));
									goodsInfo.setText(response
											.getString("goods_content"));
									// The contact details are kept and passed on to the contact
									// screen, which opens after the form is saved.
									lianXiFangShi = new LianXiFangShi();
									lianXiFangShi.setName(response
											.getString("goods_user_name"));
									lianXiFangShi.setShoujihao(response
											.getString("goods_user_mobile"));
									lianXiFangShi.setDianhua(response
											.getString("goods_user_tel"));
									// Only read when the value is a JSON array. Each URL becomes
									// an item with only imgUrl, so the upload chain skips it and
									// reuses the URL.
									if (response.get("goods_image_list") instanceof JSONArray) {
										JSONArray imags = response
												.getJSONArray("goods_image_list");
										for (int i = 0; i < imags.length(); i++) {
											ImageItem imageitem = new ImageItem();
											imageitem.imgUrl = imags
													.getString(i);
											mDataList.add(imageitem);
										}
									}
									// Rebuilds the grid adapter so the server images appear.
									initView();
								} else {
									Toast.makeText(ReleaseGoodsActivity.this,
											message, Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onRequestError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(ReleaseGoodsActivity.this,
								"加载失败,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces mDataList with the ImageItem list parsed from the JSON stored under
	 * "pref_temp_images". Nothing changes when the key is missing or empty.
	 */
	private void getTempFromPref() {
		SharedPreferences tempImages = getSharedPreferences("ReleaseGoodsImage",
				MODE_PRIVATE);
		final String pref_temp_images = "pref_temp_images";
		String prefStr = tempImages.getString(pref_temp_images, null);
		if (!android.text.TextUtils.isEmpty(prefStr)) {
			List<ImageItem> tempImages2 = JSON
					.parseArray(prefStr, ImageItem.class);
			mDataList = tempImages2;
		}
	}

	private void removeTempFromPref() {
		SharedPreferences tempImages = getSharedPreferences("ReleaseGoodsImage",
				MODE_PRIVATE);
		final String pref_temp_images = "pref_temp_images";
		// commit writes synchronously, so the key is gone when this returns.
		tempImages.edit().remove(pref_temp_images).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so images added there show up after this refresh.
		notifyDataChanged();
	}

	/**
	 * Builds the grid on mDataList with a limit of 8. A click at a position equal to the item
	 * count opens the add-image popup; with 3 images, position 3 opens it. Other positions open
	 * ImgZoomActivity on the whole list at that index.
	 */
	public void initView() {
		TextView txt = (TextView) findViewById(R.id.title);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImagePublishAdapter(this, mDataList, 8);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (position == getDataSize()) {
					new PopupWindows(ReleaseGoodsActivity.this, mGridView);
				} else {
					Intent intent = new Intent(ReleaseGoodsActivity.this,
							ImgZoomActivity.class);
					intent.putExtra("image_list", (Serializable) mDataList);
					intent.putExtra("stype", "2");// 传递从哪个界面过来的标识
					intent.putExtra("current_img_position", position);
					startActivity(intent);

				}
			}
		});
	}

	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	/**
	 * Remaining image slots, clamped at zero: 6 images leave 2, and 9 leave 0.
	 */
	private int getAvailableSize() {
		int availSize = 8 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			return "";
		}
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Saves the photo under external storage in "/myimage/" as the current milliseconds plus
	 * ".jpg". It creates the folder when needed and records the path in the field before starting
	 * the camera with request code TAKE_PICTURE.
	 */
	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File vFile = new File(Environment
				.getExternalStorageDirectory() + "/myimage/", String
				.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * The first switch branches on resultCode: 10 sets the loading port, 20 sets the discharge
	 * port, and 50 appends the "image_list" images. The second switch branches on requestCode and
	 * handles the camera result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case 10:// 装货港回调

				String uid = data.getExtras().getString("uid");
				String name = data.getExtras().getString("name");
				goodsStartPort.setText(name);
				goodsStartPort.setTag(uid);// tag 设置为id
				break;
			case 20:// 卸货港回调

				String enduid = data.getExtras().getString("uid");
				String endname = data.getExtras().getString("name");
				goodsEndtPort.setText(endname);
				goodsEndtPort.setTag(enduid);// tag 设置为id
				break;
			case 50:// 图片替换回调
				List<ImageItem> incomingDataList = (List<ImageItem>) data
						.getExtras().get("image_list");
				if (incomingDataList != null)
					mDataList.addAll(incomingDataList);
		}

		switch (requestCode) {
			case TAKE_PICTURE:
				// -1 is Activity.RESULT_OK. A photo is added only while fewer than 8 images exist.
				// When path is empty, ImageUtils.toSamsungImgPath supplies the path.
				if (mDataList.size() < 8 && resultCode == -1) {
					String mypath = android.text.TextUtils.isEmpty(path) ? ImageUtils
							.toSamsungImgPath(this) : path;
					ImageItem item = new ImageItem();
					item.sourcePath = mypath;
					mDataList.add(item);
				}
				break;
		}
	}

	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Full-screen popup anchored at the bottom of the grid, with three buttons: camera, album and
	 * cancel. Each button dismisses the popup after acting.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the album chooser with request code 100. It passes the remaining slots
					// from getAvailableSize and the limit of 8, so the chooser can cap the
					// selection.
					Intent intent = new Intent(ReleaseGoodsActivity.this,
							ImageBucketChooseActivity.class);
					intent.putExtra("can_add_image_size", getAvailableSize());
					intent.putExtra("imageSize", 8);
					intent.putExtra("style", "10");// 图片集合传到相册
					startActivityForResult(intent, 100);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}
}
