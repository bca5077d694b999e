/*
 * Flattens the stored city list JSON into a single list of filter entries, one per district. Each
 * entry takes the district's name as its title and its code as its id. Cities keep their order,
 * with each city's districts listed together.
 */
package utils;

import android.app.Activity;
import android.text.TextUtils;

import bean.CityDetailItem;
import bean.CityItem;
import bean.FilterDetailItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.BizData;

import java.util.ArrayList;

public class CityUtils {

	/** 城市列表中各城市的行政区 */
	public static ArrayList<FilterDetailItem> initCityDetailList(Activity activity) {
		ArrayList<FilterDetailItem> _List = new ArrayList<FilterDetailItem>();
		String _Json = BizData.getCityListJson(activity);
		// Empty or missing JSON gives an empty list, not null.
		if (TextUtils.isEmpty(_Json))
			return _List;
		ArrayList<CityItem> _CityList = new Gson().fromJson(_Json,
				new TypeToken<ArrayList<CityItem>>() {
				}.getType());
		for (CityItem city : _CityList) {
			for (CityDetailItem detail : city.detail_list) {
				FilterDetailItem item = new FilterDetailItem();
				item.title = detail.city_detail_name;
				item.id = detail.city_detail_code;
				_List.add(item);
			}
		}
		return _List;
	}
}
