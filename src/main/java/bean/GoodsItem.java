/*
 * Serializable goods record holding the description, image, prices, cashback amounts and rates for
 * large and small orders, the seller, a phone number and the channel type.
 */
package bean;

import java.io.Serializable;

public class GoodsItem implements Serializable {

	public String desc;
	public String img_url_s;
	/**
	 * Defaults to an empty string, unlike the other String fields, which start null.
	 */
	public String is_remind = "";
	public String pid;
	public String sname;
	public String start_sell_time;
	public String big_order_back;
	public String big_order_money;
	public String little_order_back;
	public String little_order_money;

	public String cash_back_percent;

	public String phone_number; //手机号码
	public String online_pid;
	public String order_back;
	public String price;
	public String o_price;
	public int goods_type;// 频道类型标签

}
