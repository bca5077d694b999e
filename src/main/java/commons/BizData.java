/*
 * Stores and reads back two values in the private preferences file "preference_2": a city list
 * kept as a raw JSON string, and the last location kept as a BdLocalItem serialized with Gson.
 * Each setter writes through an editor and commits at once, and each getter reads with an
 * empty-string default. The city list accessors are synchronized on the class, while the location
 * accessors are not. A location read before any write returns null.
 */
package commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import bean.BdLocalItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class BizData {
    /**
     * Keys inside the preferences file; both values share that one file, so the keys must stay
     * distinct.
     */
    private static final String CityListJson = "CityListJson";
    private static final String bdLocalItem = "bdLocalItem";

    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences("preference_2",
                        Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * 存储城市列表
     *
     * @param ctx
     * @param cityListJson 城市列表json
     */
    public static synchronized void setCityListJson(Context ctx, String cityListJson) {
        SharedPreferences preferences = getPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CityListJson, cityListJson);
        // commit writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }

    /**
     * 获取城市列表
     *
     * @param ctx
     * @return 城市列表json，未存储时为空串
     */
    public static synchronized String getCityListJson(Context ctx) {
        SharedPreferences preferences = getPreferences(ctx);
        String cityList = preferences.getString(CityListJson, "");
        return cityList;
    }

    /**
     * 存储上次定位的位置信息
     *
     * @param ctx
     * @param localItem 定位信息
     */
    public static void setBdLocalItem(Context ctx, BdLocalItem localItem) {
        Gson mGson = new Gson();
        String _JsonStr = mGson.toJson(localItem);
        SharedPreferences preferences = getPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(bdLocalItem, _JsonStr);
        editor.commit();
    }

    /**
     * 获取上次定位的信息
     *
     * @param ctx
     * @return 定位信息，未存储时为null
     */
    public static BdLocalItem getBdLocalItem(Context ctx) {
        BdLocalItem _Item = null;
        Gson mGson = new Gson();
        SharedPreferences preferences = getPreferences(ctx);
        String _JsonStr = preferences.getString(bdLocalItem, "");
        // An empty string means nothing was stored, so parsing is skipped and null is returned.
        if (!TextUtils.isEmpty(_JsonStr)) {
            // The anonymous TypeToken captures BdLocalItem as the target type.
            _Item = mGson.fromJson(_JsonStr,
                    new TypeToken<BdLocalItem>() {
                    }.getType());
        }
        return _Item;
    }


}
