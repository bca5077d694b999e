/*
 * Serializable detail record for one order. It holds the order number, the paid amount, the
 * status, goods data, cashback figures, the deny and refund reasons, and the seller's coordinates,
 * address and phone number.
 */
package bean;

import java.io.Serializable;

public class OrderDetailItem implements Serializable{
	public String order_number;// 订单号
	public String order_paid_number;// 已付金额
	public String order_status;// 订单状态
	public String sname;
	public String desc;
	public String order_date;
	public String price;
	public String img_url_s;
	public String cash_back; // 返现佣金比例
	public String cash_back_table; // 返现佣金比例
	public String deny_reason;   //返佣失败原因

	public String refund_reason;// 退款拒绝理由

	public String big_order_money;
	public String little_order_money;
	public String cashBackWithDeal;
	public String big_order_back;
	public String little_order_back;

	public String goods_type;// 频道类型标签
	/**
	 * The coordinates are doubles, unlike the string amounts, and read 0.0 until set.
	 */
	public double  latitude;
	public double  longitude;
	public String  address;
	public String  s_full_name;
	public String  phone_number;
	public String payMoneyType; // 金额类型

	public String snapshotId; //缓存id

}
