/*
 * Answers province and city picker queries from an area list that CodeAreaInfo loads on first use
 * into a static field shared by all instances. Every public method runs the same lazy load and
 * then scans the whole list. Provinces come out in first-seen order with duplicates and empty
 * names dropped. A province's cities come out in list order with empty names dropped. The position
 * lookups rebuild those same lists, so their indexes line up with the arrays from getProvince and
 * getCityOfProvince, and getCityLoc first calls getProvinceByCity to find the province to search.
 */
package commons;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class CityList {

    private Context mContext;
    /**
     * Static, so the list is loaded once and then reused by every instance, whatever Context each
     * one holds.
     */
    private static ArrayList<CodeAreaInfo.CityData> mAreaList = null;

    public CityList(Context context) {
        this.mContext = context;
    }

    public String[] getProvince() {

        if (mAreaList == null) {
            mAreaList = new ArrayList<CodeAreaInfo.CityData>();
            CodeAreaInfo codeAreaInfo = CodeAreaInfo.getCodeData(mContext);
            // The empty list made just above is replaced by the result of getCityData.
            mAreaList = codeAreaInfo.getCityData();
        }

        ArrayList<String> province_data = new ArrayList<String>();

        for (int i = 0; i < mAreaList.size(); i++) {
            // contains keeps the first occurrence of each name, so entries P1, P1, P2, P1 give the
            // array [P1, P2].
            if (!province_data.contains(mAreaList.get(i).iPName)&& !TextUtils.isEmpty(mAreaList.get(i).iPName)) {
                province_data.add(mAreaList.get(i).iPName);
            }
        }
        String[] stes = new String[province_data.size()];
        for (int i = 0; i < province_data.size(); i++) {
            stes[i] = province_data.get(i);
        }
        return stes;
    }

    public String[] getCityOfProvince(String Province) {
        if (mAreaList == null) {
            mAreaList = new ArrayList<CodeAreaInfo.CityData>();
            CodeAreaInfo codeAreaInfo = CodeAreaInfo.getCodeData(mContext);
            mAreaList = codeAreaInfo.getCityData();
        }

        ArrayList<String> city_data = new ArrayList<String>();

        for (int i = 0; i < mAreaList.size(); i++) {
            // Province must not be null, because equals is called on it; duplicate city names are
            // not removed here.
            if (Province.equals(mAreaList.get(i).iPName)&& !TextUtils.isEmpty(mAreaList.get(i).iCName)) {
                city_data.add(mAreaList.get(i).iCName);
            }
        }
        String[] stes = new String[city_data.size()];
        for (int i = 0; i < city_data.size(); i++) {
            stes[i] = city_data.get(i);
        }
        return stes;
    }

    /**
     * 获得省份在省份列表中的位置
     *
     * @param Province
     * @return 位置，未找到时为0
     */
    public int getProvinceLoc(String Province) {
        if (mAreaList == null) {
            mAreaList = new ArrayList<CodeAreaInfo.CityData>();
            CodeAreaInfo codeAreaInfo = CodeAreaInfo.getCodeData(mContext);
            mAreaList = codeAreaInfo.getCityData();
        }
        // The 0 default cannot be told apart from a match at the first position.
        int row = 0;
        ArrayList<String> province_data = new ArrayList<String>();

        for (int i = 0; i < mAreaList.size(); i++) {
            if (!province_data.contains(mAreaList.get(i).iPName)&& !TextUtils.isEmpty(mAreaList.get(i).iPName)) {
                province_data.add(mAreaList.get(i).iPName);
            }
        }
        // Builds the same list as getProvince, so the index found here points at the same entry in
        // that array.
        for (int j = 0; j < province_data.size(); j++) {
            if (Province.equals(province_data.get(j))) {
                row = j;
                break;
            }
        }
        return row;
    }

    /**
     * 获得某一城市在所属省份城市列表中的位置
     *
     * @param city
     * @return 位置，未找到时为0
     */
    public int getCityLoc(String city) {
        // For an unknown city this returns "", and since the city then matches no entry, row stays
        // 0.
        String Province = getProvinceByCity(city);
        if (mAreaList == null) {
            mAreaList = new ArrayList<CodeAreaInfo.CityData>();
            CodeAreaInfo codeAreaInfo = CodeAreaInfo.getCodeData(mContext);
            mAreaList = codeAreaInfo.getCityData();
        }
        int row = 0;
        ArrayList<String> city_data = new ArrayList<String>();
        for (int i = 0; i < mAreaList.size(); i++) {
            if (Province.equals(mAreaList.get(i).iPName)&& !TextUtils.isEmpty(mAreaList.get(i).iCName)) {
                city_data.add(mAreaList.get(i).iCName);
            }
        }
        // Indexes into the same sequence that getCityOfProvince returns for this province.
        for (int j = 0; j < city_data.size(); j++) {
            if (city.equals(city_data.get(j))) {
                row = j;
                break;
            }
        }
        return row;
    }

    /**
     * 从城市名字获得省份名字
     */
    public String getProvinceByCity(String city) {
        if (mAreaList == null) {
            mAreaList = new ArrayList<CodeAreaInfo.CityData>();
            CodeAreaInfo codeAreaInfo = CodeAreaInfo.getCodeData(mContext);
            mAreaList = codeAreaInfo.getCityData();
        }
        String Province = "";
        // If a city name appears under several provinces, the first entry in the list wins.
        for (int i = 0; i < mAreaList.size(); i++) {
            if (city.equals(mAreaList.get(i).iCName)) {
                Province = mAreaList.get(i).iPName;
                break;
            }
        }
        return Province;
    }

}
