/*
 * A row control for one carrier order. A toggle button slides out a strip of action icons, and
 * each icon tap goes back to the owning list through a callback with the row position and the icon
 * index. A berth section shows the loading and unloading berth, time and tonnage read from the
 * order map. The toBuild factories store the map in the static yundan_map before building, because
 * building inflates the layout, binds the fields and runs init, which copies that map into
 * order_map and fills the berth section. loadTag then stamps the order id on the berth and tonnage
 * controls, and taps on those controls open editor screens with that id and a "1" or "2" side
 * code.
 */
package com.lanvenix.org.jht_app_android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.bowei.SetBoWeiActivity;
import com.lanvenix.org.jht_app_android.activity.bowei.SetDunShuActivity;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListActivity;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.utils.StringChuLi;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EViewGroup(R.layout.ship_add_log)
public class ShipAddLogView extends LinearLayout {

	@ViewById
	ImageView imgD;
	@ViewById
	LinearLayout imgsLayout;
	@ViewById
	Button zhuangzaibowei,xiezaibowei;
	@ViewById
	TextView zhuangzaidunwei,xiezaidunwei;
	@ViewById
	ImageView zhuangzaiico,xiezaiico;
	@ViewById
	TextView jieshu_bowei,jieshu_shijian,qishi_bowei,qishi_shijian;
	@ViewById
	LinearLayout ll_bowei_qishi,ll_bowei_jieshu,ll_load_btn,ll_unlod_btn,ll_bowei;
	
	Context mcontext;
	/**
	 * Icon drawables for the action strip; an icon's index in whichever array is chosen is the
	 * index passed to the callbacks.
	 */
	int[] imgs = { R.drawable.shiplog1, R.drawable.shiplog2,R.drawable.shiplog3, R.drawable.shiplog4 };
	/**
	 * Used instead of imgs when type is "order"; it omits shiplog3, so index 2 here means
	 * shiplog4, whereas in imgs index 2 is shiplog3.
	 */
	int[] imgs_addOrder = { R.drawable.shiplog1, R.drawable.shiplog2, R.drawable.shiplog4 };
	/**
	 * pot is the row position and order_index the order index; both are passed unchanged to the
	 * icon callbacks.
	 */
	int pot, order_index;
	/**
	 * Shared by every instance. Each toBuild call replaces it, so initBoWei reads whichever map
	 * was set most recently; each view keeps its own copy in order_map for the berth clicks.
	 */
	public static Map<String,Object> yundan_map=new HashMap<String,Object>();  //用于临时存储当前承运单信息
	Map<String,Object> order_map;
	/**
	 * Callback for views built by the overloads taking OnClickInterface; the icon strip uses it
	 * only while mclickItemInterface is null.
	 */
	OnClickInterface mclickInterface;
	/**
	 * Callback for the overloads taking the list item interface; when set, it takes priority over
	 * mclickInterface.
	 */
	MyShipOrderListActivity.OnClickItemInterface mclickItemInterface;
	/**
	 * A blank or unknown value selects imgs and "order" selects imgs_addOrder; the value is also
	 * set as the tag of each icon.
	 */
	String type = "";
	/**
	 * Runs on the looper of the thread that creates the view, so the button image that Mythread
	 * asks for is changed on that thread; what 1 shows anniu2 once the strip is open and what 2
	 * restores anniu once it closes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				imgsLayout.setVisibility(View.GONE);
				break;
			case 1:
				imgD.setImageResource(R.drawable.anniu2);
				break;
			case 2:
				imgD.setImageResource(R.drawable.anniu);
				break;
			}
		}
	};

	public ShipAddLogView(Context context) {
		super(context);
		mcontext = context;
	}
	public ShipAddLogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}

	@AfterViews
	void init(){
		// Runs after the fields are bound, so yundan_map must already hold this view's map, which
		// is why each toBuild assigns it before calling build.
		order_map = yundan_map;
		initBoWei();
	}
	/**
	 * 用于装货，卸货行为时调用
	 * @param postion 当前执行装货行为的position
	 * @param clickInterface 各行为的接口
	 * @param map 当前承运单的map
	 */
	public static ShipAddLogView toBuild(Context context,int order_index , int postion,MyShipOrderListActivity.OnClickItemInterface clickInterface, Map<String, Object> map) {
		yundan_map=map;
		ShipAddLogView mylog_view = ShipAddLogView_.build(context);
		mylog_view.mcontext = context;
		mylog_view.pot = postion;
		mylog_view.order_index=order_index;
		mylog_view.mclickItemInterface = clickInterface;
		// Here map must be non-null with an "id" entry, while the other overloads skip loadTag for
		// a null map; tags can only be set after build, since the target fields are bound during
		// it.
		mylog_view.loadTag(map.get("id").toString());
		return mylog_view;
	}
	/**
	 * 用于写日志时调用
	 * @param postion 当前执行装货行为的position
	 * @param clickInterface 各行为的接口
	 * @param map 当前承运单的map
	 */
	public static ShipAddLogView toBuild(Context context, int postion, OnClickInterface clickInterface, Map<String, Object> map) {
		yundan_map=map;
		ShipAddLogView mylog_view = ShipAddLogView_.build(context);
		mylog_view.mcontext = context;
		mylog_view.pot = postion;
		mylog_view.mclickInterface = clickInterface;
		// With a null map, init hides the whole berth section and the controls keep no tag.
		if (map != null) {
			mylog_view.loadTag(map.get("id").toString());
		}
		return mylog_view;
	}
	/**
	 * 为新建货源，发布运单用
	 * 
	 * @param type
	 *            标记来的是新建货源order
	 */
	public static ShipAddLogView toBuild(Context context, String type, int postion,
			OnClickInterface clickInterface, Map<String, Object> map) {
		// The delegate sets yundan_map, the callback and the tags; type is assigned only
		// afterwards, so init runs without it, but type is read only when the icon strip is first
		// built.
		ShipAddLogView mylog_view = toBuild(context, postion, clickInterface, map);
		mylog_view.type = type;
		if (map != null) {
			mylog_view.loadTag(map.get("id").toString());
		}
		return mylog_view;
	}
	
	/**
	 *  为新建货源，发布运单用
	 */
	public static ShipAddLogView toBuild(Context context, String type, int order_index,int postion,MyShipOrderListActivity.OnClickItemInterface clickInterface, Map<String, Object> map) {
		// mcontext is not assigned here because the constructor already set it from the same
		// context.
		yundan_map=map;
		ShipAddLogView mylog_view = ShipAddLogView_.build(context);
		mylog_view.pot = postion;
		mylog_view.mclickItemInterface = clickInterface;
		mylog_view.order_index=order_index;
		mylog_view.type = type;
		if (map != null) {
			mylog_view.loadTag(map.get("id").toString());
		}
		return mylog_view;
	}
	
	@Click({ R.id.imgD, R.id.zhuangzaibowei, R.id.xiezaibowei, R.id.zhuangzaidunwei, R.id.zhuangzaiico,
			R.id.xiezaidunwei, R.id.xiezaiico, R.id.ll_bowei_qishi, R.id.ll_bowei_jieshu })
	void click(View view) {
		switch (view.getId()) {
		case R.id.imgD:
			// Each tap rotates the button and flips imgsShown; Mythread then swaps the button
			// image after 300 ms, the length of the slide.
			YoYo.with(Techniques.RotateIn).duration(300).playOn(imgD);
			if (imgsShown) {
				hideImgsView();
				new Thread(new Mythread(2)).start();
				imgsShown = false;
			} else {
				showImgsView();
				new Thread(new Mythread(1)).start();
				imgsShown = true;
			}
			break;
		case R.id.zhuangzaidunwei:
		case R.id.zhuangzaiico:
			// The tonnage text is shown as a number plus "吨", and the pattern strips the trailing
			// non-digits, so "30吨" is passed as "30"; getContext must be an Activity for the cast.
			SetDunShuActivity.toActivity((Activity)getContext(), "1", zhuangzaidunwei.getTag().toString(), zhuangzaidunwei.getText()==null? "" :zhuangzaidunwei.getText().toString().replaceAll("[^\\d]*$", ""));
			break;
		case R.id.xiezaidunwei:
		case R.id.xiezaiico:
			SetDunShuActivity.toActivity((Activity)getContext(), "2", xiezaidunwei.getTag().toString(), xiezaidunwei.getText()==null ? "" : xiezaidunwei.getText().toString().replaceAll("[^\\d]*$", ""));
			break;
		case R.id.xiezaibowei:
		case R.id.ll_bowei_jieshu:
			// "2" goes with the xiezai controls and "1" with the zhuangzai ones, the same codes
			// the weight editor receives. order_map holds the map this view was built with.
			SetBoWeiActivity.toActivity((Activity)mcontext, xiezaibowei.getTag().toString(),"2",order_map.get("order_id").toString());
			break;
		case R.id.ll_bowei_qishi:
		case R.id.zhuangzaibowei:
		SetBoWeiActivity.toActivity((Activity)mcontext, zhuangzaidunwei.getTag().toString(), "1",order_map.get("order_id").toString());
			break;
		}
	}

	boolean imgsShown = false;

	void roateImg() {
	}

	private void showImgsView() {
		// The icons are created only on the first open; later opens just make the existing strip
		// visible again, so changing type afterwards does not change the icons.
		if (imgsLayout.getChildCount() == 0) {
			Point point = new Point();
			((Activity) mcontext).getWindowManager().getDefaultDisplay().getSize(point);
			int width = (int) (point.x * 0.06);
			int height = width * 4 / 3;
			final int[] myImgs;

			if (StringUtils.isBlank(type)) {
				myImgs = imgs;
			} else if (type.equals("order")) {
				myImgs = imgs_addOrder;
			}else {
				myImgs = imgs;
			}

			// One LayoutParams object, with side margins taken from dimension resources, is shared
			// by every icon.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getResources().getDimensionPixelSize(R.dimen.add_log_margin_left), 0,
					getResources().getDimensionPixelSize(R.dimen.add_log_margin_right), 0);
			for (int i = 0; i < myImgs.length; i++) {
				final int finalI = i;
				final ImageView imageView = new ImageView(mcontext);
				imageView.setTag(type);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(myImgs[i]);
				imageView.setLayoutParams(lp);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list item callback, when present, also receives order_index, and a
						// JSONException it throws is printed; otherwise mclickInterface is called
						// and must be non-null.
						if (mclickItemInterface !=null) {
							try {
								mclickItemInterface.onClick(imageView,null,order_index,pot, finalI);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							mclickInterface.onClick(imageView,null,pot, finalI);
						}
						
					}
				});
				
				imgsLayout.addView(imageView);
			}
		} else {
			imgsLayout.setVisibility(View.VISIBLE);
		}
		YoYo.with(Techniques.SlideInLeft).duration(300).playOn(imgsLayout);
	}

	private void hideImgsView() {
		// Only plays the slide-out; visibility is not changed here, and showImgsView sets it back
		// to VISIBLE when the strip is reopened.
		YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(imgsLayout);
	}

	/**
	 * 用于给imageView设置tag，防止刷新复用问题
	 * 
	 * @param str
	 */
	public void loadTag(String str) {
		// All six controls get the same id string, which click reads back from the tags when it
		// opens the berth and tonnage editors.
		zhuangzaibowei.setTag(str);
		xiezaibowei.setTag(str);
		zhuangzaidunwei.setTag(str);
		xiezaidunwei.setTag(str);
		zhuangzaiico.setTag(str);
		xiezaiico.setTag(str);
	}

	/**
	 * 初始化靠泊信息
	 */
	public void initBoWei() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Reads the static map rather than order_map; a null map hides the whole berth section.
		if (yundan_map==null) {
			ll_bowei.setVisibility(View.GONE);
		}else {
			ll_bowei.setVisibility(View.VISIBLE);
			// Each value is cast to String, so a non-String entry throws ClassCastException; the
			// filterEmpty results are then compared with the empty string.
			String load_bowei_str=StringChuLi.filterEmpty((String)yundan_map.get("load_berth"));
			String load_bowei_date=StringChuLi.filterEmpty((String)yundan_map.get("load_kaobo_time"));
			String unload_bowei_str=StringChuLi.filterEmpty((String)yundan_map.get("unload_berth"));
			String unload_bowei_date=StringChuLi.filterEmpty((String)yundan_map.get("unload_kaobo_time"));
			String load_zhongliang_str=StringChuLi.filterEmpty((String)yundan_map.get("load_weight"));
			String unload_zhongliang_str=StringChuLi.filterEmpty((String)yundan_map.get("unload_weight"));
			
			// The loading berth row is shown only when both berth and time are non-empty;
			// otherwise the loading button is shown, so a berth with no time still shows the
			// button.
			if (load_bowei_str.equals("")||load_bowei_date.equals("")) {
				ll_bowei_qishi.setVisibility(View.GONE);
				ll_load_btn.setVisibility(View.VISIBLE);
			} else {
				ll_bowei_qishi.setVisibility(View.VISIBLE);
				ll_load_btn.setVisibility(View.GONE);
				qishi_bowei.setText(load_bowei_str);
				qishi_shijian.setText(load_bowei_date);
			}
			
			if (unload_bowei_str.equals("")||unload_bowei_date.equals("")) {
				ll_bowei_jieshu.setVisibility(View.GONE);
				ll_unlod_btn.setVisibility(View.VISIBLE);
			}else {
				ll_bowei_jieshu.setVisibility(View.VISIBLE);
				ll_unlod_btn.setVisibility(View.GONE);
				jieshu_bowei.setText(unload_bowei_str);
				jieshu_shijian.setText(unload_bowei_date);
			}
			
			// Empty weights leave the tonnage text as the layout set it; otherwise "30" becomes
			// "30吨".
			if (!load_zhongliang_str.equals("")) {
				zhuangzaidunwei.setText(load_zhongliang_str+"吨");
			}
			
			if (!unload_zhongliang_str.equals("")) {
				xiezaidunwei.setText(unload_zhongliang_str+"吨");
			}
		}
	}
	/**
	 * Waits 300 ms, the slide duration, then posts mytype to handler; if the wait is interrupted,
	 * no message is sent and the button keeps its old image.
	 */
	class Mythread implements Runnable {
		int mytype = 0;

		public Mythread(int type) {
			mytype = type;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(300);
				Message msg = new Message();
				msg.what = mytype;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
