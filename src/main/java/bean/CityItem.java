/*
 * Serializable city record with a code, names, a first letter, a hot flag and districts.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CityItem implements Serializable {
	public String city_code;
	public String city_name;
	public String city_abbr;
	/**
	 * Starts as an empty list, so districts can be appended directly.
	 */
	public ArrayList<CityDetailItem> detail_list = new ArrayList<CityDetailItem>();
	public String first_letter;
	public String is_hot;
}
