/*
 * Renders each cargo listing row from a map of server fields and builds a Goods object from it.
 * That Goods object is the tag of the detail button, the row layout and, while bidding is open,
 * the bid button. The shared onclik listener reads that tag back to pick a screen: detail clicks
 * open GoodsInfoActivity_, and a bid click runs login and ownership checks before opening
 * CanYuGoodsTouBiaoActivity_. The view fields are overwritten on every getView call, so clicks
 * rely on tags and captured locals, not on these fields.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.goods.CanYuGoodsTouBiaoActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsInfoActivity_;
import com.lanvenix.org.jht_app_android.entity.Goods;
import com.lanvenix.org.jht_app_android.entity.LianXiEntity;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.List;
import java.util.Map;

/**
 * @Description: 货盘 adapter
 */

public class GoodsListAdapter extends SimpleAdapter {
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context con;
	Button goodsInfo;
	RelativeLayout itemLayout;
	ImageView imageView4;
	RelativeLayout rela_lianxifangshi;
	Button btnTb;
	public GoodsListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// getItem returns the row map given to the constructor. user_name, id, is_bided, status
		// and userid are read with toString or equals, so each must be present or binding throws a
		// NullPointerException.
		final Map<String,Object> map = (Map<String, Object>) getItem(position);
		final LianXiEntity lianXiEntity = new LianXiEntity();
		lianXiEntity.setName(map.get("user_name").toString());
		lianXiEntity.setPhone(ParamUtils.jsonToString(map, "user_mobile"));
		lianXiEntity.setTel(ParamUtils.jsonToString(map, "user_tel"));
		//获取图片路径
		String path = "";
		// Rows without img_url keep the empty path and get the placeholder image below.
		if(map.containsKey("img_url")){
			path = (String) map.get("img_url");
		}
		goodsInfo=(Button) view.findViewById(R.id.goodsInfo);
		Goods goods = new Goods();
		goods.setId(map.get("id").toString());
		goods.setIs_bided(map.get("is_bided").toString());
		goods.setStatus(map.get("status").toString());
		goods.setUserid(map.get("userid").toString());
		goodsInfo.setTag(goods);
		btnTb = (Button) view.findViewById(R.id.btnTb);
		//联系方式
		rela_lianxifangshi = (RelativeLayout) view.findViewById(R.id.rela_lianxifangshi);
		// The listener captures this row's lianXiEntity, so each row shows its own contact. The
		// cast requires the adapter to have been built with an Activity context.
		rela_lianxifangshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LoginUtils.isLogin((Activity)con)){
					BaseDialog.lianXiDialog((Activity)con, lianXiEntity);
				}
			}
		});

		imageView4 = (ImageView) view.findViewById(R.id.imageView4);
		if(!"".equals(path)){
			imageLoader.displayImage(path, imageView4, ImageUtils.initImgOptions());
		}else{
			imageView4.setImageResource(R.mipmap.wu);
		}
		// With is_bided "0": status "4" shows 已流标, status "2" shows 交易达成, and any other status
		// shows the active 立即报价 button. Any other is_bided shows 已报价. The disabled states clear
		// the listener so a recycled row keeps no click handler from an earlier item.
		if (map.get("is_bided").equals("0")) {
			if (ParamUtils.jsonToString(map, "status").equals("4")) {
				btnTb.setText("已流标");
				ParamUtils.no_btn(btnTb);
				btnTb.setOnClickListener(null);
			}else if (ParamUtils.jsonToString(map, "status").equals("2")){
				btnTb.setText("交易达成");
				ParamUtils.no_btn(btnTb);
				btnTb.setOnClickListener(null);
			}else {
				btnTb.setText("立即报价");
				// Only the active state tags the bid button, and onclik needs that Goods tag to
				// read the id and owner.
				btnTb.setTag(goods);
				btnTb.setOnClickListener(new onclik());
				ParamUtils.btn_green(btnTb);
			}

		}else{
			btnTb.setText("已报价");
			ParamUtils.no_btn(btnTb);
			btnTb.setOnClickListener(null);
		}

		goodsInfo.setOnClickListener(new onclik());

		itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
		itemLayout.setTag(goods);
		itemLayout.setOnClickListener(new onclik());
		return view;
	}

	//货盘详情跳转
	public class onclik implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			final Goods goods = (Goods) v.getTag();
			switch (v.getId()) {
			case R.id.itemLayout:
				Intent intentitem = new Intent(con,GoodsInfoActivity_.class);
				intentitem.putExtra("goodsid", goods.getId());
				con.startActivity(intentitem);
				break;
			case R.id.goodsInfo:
				Intent intent2 = new Intent(con,GoodsInfoActivity_.class);
				intent2.putExtra("goodsid", goods.getId());
				con.startActivity(intent2);
				break;
			case R.id.btnTb://参与投标
				if (LoginUtils.isLogin(con)) {
					// The bid is refused with a message when the logged-in user published this
					// listing or when its status is "2". Otherwise the bidding screen is opened
					// from inside the LoginUtils.isShipLogin callbacks, with the goods id as the
					// goodsid extra.
					if (goods.getUserid().equals(JHTApplication.userid().toString())) {
						BaseDialog.DialogMessage(con, "系统消息", "这是您自己发布的货盘");
					}else if (goods.getStatus().equals("2")) {
						BaseDialog.DialogMessage(con, "系统消息", "该货盘已招标完毕或已失效");
					}else {
						//判断是否身份认证
						LoginUtils.isShipLogin(con,new LoginUtils.LoginCallBack() {
							@Override
							public void callBack() {
								LoginUtils.isShipLogin(con,new LoginUtils.LoginCallBack() {
									@Override
									public void callBack() {
										Intent intent = new Intent(con,CanYuGoodsTouBiaoActivity_.class);
										intent.putExtra("goodsid", goods.getId());
										con.startActivity(intent);
									}
								});
							}
						});
					}
				}
				break;
			}
		}
	}
}
