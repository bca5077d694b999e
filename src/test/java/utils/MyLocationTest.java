/*
 * Saves a city list with one city and two districts as JSON in BizData, runs MyLocation on a plain
 * Activity, and checks both the callback arguments and the BdLocalItem saved afterwards. The
 * location request sent to the backend must ask for "bd09ll" coordinates. The returned item must
 * carry the city name and a district name-code pair that appear in the saved list.
 */
package utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import bean.BdLocalItem;
import bean.CityDetailItem;
import bean.CityItem;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;

import commons.BizData;

import Interface.ILocationFinish;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTestBase;

public class MyLocationTest extends AppTestBase {

	@Test
	public void locatesCityAndDistrictAndSavesThem() throws Exception {
		CityItem beijing = new CityItem();
		beijing.city_name = "北京";
		// Each pair is a district code followed by its name; the expected result is the first
		// pair.
		for (String[] d : new String[][] { { "110105", "朝阳区" }, { "110108", "海淀区" } }) {
			CityDetailItem detail = new CityDetailItem();
			detail.city_detail_code = d[0];
			detail.city_detail_name = d[1];
			beijing.detail_list.add(detail);
		}
		ArrayList<CityItem> cities = new ArrayList<CityItem>();
		cities.add(beijing);
		BizData.setCityListJson(app, new Gson().toJson(cities));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object[]> calls = new ArrayList<Object[]>();
		// The callback only records its arguments; the test reads them after waitFor has pumped
		// the looper.
		MyLocation location = new MyLocation(activity, new ILocationFinish() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation, BdLocalItem item) {
				calls.add(new Object[] { bdLocation, item });
			}
		});
		location.startLocation();
		// Waits for the first callback, then stops locating so no later callback adds to calls.
		waitFor(() -> !calls.isEmpty());
		location.stopLocation();

		assertEquals("bd09ll", backend.lastRequest("location").get("coor"));
		BdLocalItem item = (BdLocalItem) calls.get(0)[1];
		// The BDLocation longitude 116.447 reappears in the item as the string "116.447"; latitude
		// arrives as "39.933".
		assertEquals(116.447, ((BDLocation) calls.get(0)[0]).getLongitude(), 1e-9);
		assertEquals("116.447", item.Longitude);
		assertEquals("39.933", item.Latitude);
		assertEquals("北京", item.city_name);
		assertEquals("朝阳区", item.city_detail_name);
		assertEquals("110105", item.city_detail_code);
		// The same city, district and latitude are also persisted and read back through BizData.
		BdLocalItem saved = BizData.getBdLocalItem(app);
		assertEquals("朝阳区", saved.city_detail_name);
		assertEquals("北京", saved.city_name);
		assertEquals("39.933", saved.Latitude);
	}
}
