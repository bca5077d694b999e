package bean;

public class BdLocalItem {
	public String city_name;// 城市名称
	public String city_detail_name;// 行政区名称
	public String city_detail_code;
	public String Longitude;// 经度
	public String Latitude;// 纬度

}
