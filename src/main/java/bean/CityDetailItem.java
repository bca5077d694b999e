/*
 * Serializable district entry with a code, a name and its circle list.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CityDetailItem implements Serializable {
	public String city_detail_code;
	public String city_detail_name;
	/**
	 * Starts as an empty list, so circles can be added without creating it first.
	 */
	public ArrayList<CityCircleItem> circle_list = new ArrayList<CityCircleItem>();
}
