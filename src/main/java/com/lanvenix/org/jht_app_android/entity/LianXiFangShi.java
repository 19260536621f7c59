/*
 * Maps the pinyin accessor names onto LianXiEntity's phone and tel properties and stores nothing
 * of its own, so both sets of names read and write the same values.
 */
package com.lanvenix.org.jht_app_android.entity;

/**
 * 联系方式: the contact of a goods or ship offer, passed between the publish screens. The same data
 * as LianXiEntity, whose names it adds: shoujihao is the mobile number (phone), dianhua the
 * landline (tel).
 */
public class LianXiFangShi extends LianXiEntity {

	public String getShoujihao() {
		return getPhone();
	}

	public void setShoujihao(String shoujihao) {
		setPhone(shoujihao);
	}

	public String getDianhua() {
		return getTel();
	}

	public void setDianhua(String dianhua) {
		setTel(dianhua);
	}
}
