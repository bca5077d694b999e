/*
 * Serializable upcoming topic with a position, dates, an id and its goods.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ComingItem implements Serializable {
	public int tj_position;
	public String topic;
	public String start_date;
	public String start_end_time;
	public String topid;
	/**
	 * Has no initializer and stays null until assigned.
	 */
	public ArrayList<GoodsItem> list;

}
