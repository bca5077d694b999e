/*
 * Serializable holder for one circle code and name, nested in a CityDetailItem.
 */
package bean;

import java.io.Serializable;

public class CityCircleItem implements Serializable {
	public String circle_code;
	public String circle_name;
}
