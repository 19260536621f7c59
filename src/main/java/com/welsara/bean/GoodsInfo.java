/*
 * Holds one goods listing as a Parcelable: a nullable Long id plus nineteen String fields. Values
 * arrive through the constructors or setters and are stored as given, so prices and dates stay
 * free text with no checks. writeToParcel and the protected Parcel constructor must visit fields
 * in exactly the same order, which puts userid right after id and name and mobile before title,
 * unlike the declaration order. CREATOR is how Android rebuilds an instance from a Parcel, and
 * DaoSession registers this class with GoodsInfoDao.
 */
package com.welsara.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 货源信息数据实体
 */
public class GoodsInfo implements Parcelable{

    /**
     * A boxed Long so the id can be absent; writeValue and readValue carry that null through a
     * Parcel, which writeLong could not.
     */
    private Long id;
    /**
     * 货源标题
     */
    private String title;
    /**
     * 货主姓名
     */
    private String name;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 固定电话
     */
    private String tel;
    /**
     * 装载港口
     */
    private String goods_zzgk;
    /**
     * 卸载港口
     */
    private String goods_xzgk;
    /**
     * 货物类型
     */
    private String goods_hwlx;
    /**
     * 货物总量
     */
    private String goods_hwzl;
    /**
     * 价格上限
     */
    private String goods_max_price;
    /**
     * 价格下限
     */
    private String goods_min_price;
    /**
     * 装载日期
     */
    private String goods_load_date;
    /**
     * 浮动天数
     */
    private String load_date_float;
    /**
     * 船舱要求
     */
    private String goods_cxyq;
    /**
     * 装卸时间
     */
    private String goods_lgsj;
    /**
     * 有效期
     */
    private String goods_validtime;
    /**
     * 补充说明
     */
    private String goods_contents;
    /**
     * 货物图片
     */
    private String goods_img;
    /**
     * 货物图片集
     */
    private String goods_img_list;
    /**
     * Declared last, yet written to the parcel right after id and passed second to the full
     * constructor.
     */
    private String userid;

    /**
     * Leaves every field null.
     */
    public GoodsInfo() {
    }

    /**
     * Sets only the id; the nineteen strings stay null.
     */
    public GoodsInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments run id, userid, then the declaration order; since all but id are Strings, swapping
     * two of them still compiles and silently stores values in the wrong fields.
     */
    public GoodsInfo(Long id, String userid, String title, String name, String mobile, String tel, String goods_zzgk, String goods_xzgk, String goods_hwlx, String goods_hwzl, String goods_max_price, String goods_min_price, String goods_load_date, String load_date_float, String goods_cxyq, String goods_lgsj, String goods_validtime, String goods_contents, String goods_img, String goods_img_list) {
        this.id = id;
        this.userid = userid;
        this.title = title;
        this.name = name;
        this.mobile = mobile;
        this.tel = tel;
        this.goods_zzgk = goods_zzgk;
        this.goods_xzgk = goods_xzgk;
        this.goods_hwlx = goods_hwlx;
        this.goods_hwzl = goods_hwzl;
        this.goods_max_price = goods_max_price;
        this.goods_min_price = goods_min_price;
        this.goods_load_date = goods_load_date;
        this.load_date_float = load_date_float;
        this.goods_cxyq = goods_cxyq;
        this.goods_lgsj = goods_lgsj;
        this.goods_validtime = goods_validtime;
        this.goods_contents = goods_contents;
        this.goods_img = goods_img;
        this.goods_img_list = goods_img_list;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getGoods_zzgk() {
        return goods_zzgk;
    }

    public void setGoods_zzgk(String goods_zzgk) {
        this.goods_zzgk = goods_zzgk;
    }

    public String getGoods_xzgk() {
        return goods_xzgk;
    }

    public void setGoods_xzgk(String goods_xzgk) {
        this.goods_xzgk = goods_xzgk;
    }

    public String getGoods_hwlx() {
        return goods_hwlx;
    }

    public void setGoods_hwlx(String goods_hwlx) {
        this.goods_hwlx = goods_hwlx;
    }

    public String getGoods_hwzl() {
        return goods_hwzl;
    }

    public void setGoods_hwzl(String goods_hwzl) {
        this.goods_hwzl = goods_hwzl;
    }

    public String getGoods_max_price() {
        return goods_max_price;
    }

    /**
     * No check ties this to goods_min_price, so a maximum below the minimum is kept as given.
     */
    public void setGoods_max_price(String goods_max_price) {
        this.goods_max_price = goods_max_price;
    }

    public String getGoods_min_price() {
        return goods_min_price;
    }

    public void setGoods_min_price(String goods_min_price) {
        this.goods_min_price = goods_min_price;
    }

    public String getGoods_load_date() {
        return goods_load_date;
    }

    public void setGoods_load_date(String goods_load_date) {
        this.goods_load_date = goods_load_date;
    }

    public String getLoad_date_float() {
        return load_date_float;
    }

    public void setLoad_date_float(String load_date_float) {
        this.load_date_float = load_date_float;
    }

    public String getGoods_cxyq() {
        return goods_cxyq;
    }

    public void setGoods_cxyq(String goods_cxyq) {
        this.goods_cxyq = goods_cxyq;
    }

    public String getGoods_lgsj() {
        return goods_lgsj;
    }

    public void setGoods_lgsj(String goods_lgsj) {
        this.goods_lgsj = goods_lgsj;
    }

    public String getGoods_validtime() {
        return goods_validtime;
    }

    public void setGoods_validtime(String goods_validtime) {
        this.goods_validtime = goods_validtime;
    }

    public String getGoods_contents() {
        return goods_contents;
    }

    public void setGoods_contents(String goods_contents) {
        this.goods_contents = goods_contents;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    /**
     * A single String; this class never splits it into separate images.
     */
    public String getGoods_img_list() {
        return goods_img_list;
    }

    public void setGoods_img_list(String goods_img_list) {
        this.goods_img_list = goods_img_list;
    }

    /**
     * Returns 0 because the parcel holds only a Long and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused; the order written here is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong so a null id survives the round trip.
        dest.writeValue(this.id);
        dest.writeString(this.userid);
        // name and mobile come before title here, and the Parcel constructor reads them in this
        // same order.
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.title);
        dest.writeString(this.tel);
        dest.writeString(this.goods_zzgk);
        dest.writeString(this.goods_xzgk);
        dest.writeString(this.goods_hwlx);
        dest.writeString(this.goods_hwzl);
        dest.writeString(this.goods_max_price);
        dest.writeString(this.goods_min_price);
        dest.writeString(this.goods_load_date);
        dest.writeString(this.load_date_float);
        dest.writeString(this.goods_cxyq);
        dest.writeString(this.goods_lgsj);
        dest.writeString(this.goods_validtime);
        dest.writeString(this.goods_contents);
        dest.writeString(this.goods_img);
        dest.writeString(this.goods_img_list);
    }

    /**
     * Reads values in writeToParcel's order; reading title before name would, for a listing with
     * title T and name N, give back title N and name T with no error raised.
     */
    protected GoodsInfo(Parcel in) {
        // The cast accepts null, so an id written as null comes back as null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userid = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.title = in.readString();
        this.tel = in.readString();
        this.goods_zzgk = in.readString();
        this.goods_xzgk = in.readString();
        this.goods_hwlx = in.readString();
        this.goods_hwzl = in.readString();
        this.goods_max_price = in.readString();
        this.goods_min_price = in.readString();
        this.goods_load_date = in.readString();
        this.load_date_float = in.readString();
        this.goods_cxyq = in.readString();
        this.goods_lgsj = in.readString();
        this.goods_validtime = in.readString();
        this.goods_contents = in.readString();
        this.goods_img = in.readString();
        this.goods_img_list = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel GoodsInfo objects, and
     * uses newArray for arrays of them.
     */
    public static final Parcelable.Creator<GoodsInfo> CREATOR = new Parcelable.Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel source) {
            return new GoodsInfo(source);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };
}
