/*
 * Serializable order summary with prices, an image, cashback figures, the channel type, a status
 * and a payment type.
 */
package bean;

import java.io.Serializable;

public class OrderItem implements Serializable{
	public String oid;
	public String price;
	public String desc;
	public String o_price;
	public String sname;
	public String active_price;
	public String img_url_s;
	public String big_order_back;
	public String little_order_back;
	public String big_order_money;
	public String little_order_money;
	/**
	 * Status and payment type are ints here, while OrderDetailItem holds them as strings.
	 */
	public int order_status;
	public String cash_back;
	public String cash_back_percent;// 返现百分比
	public String goods_type;// 频道类型标签

	public int payMoneyType; //支付方式

}
