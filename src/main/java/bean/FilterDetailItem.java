/*
 * Holder for one filter entry with a title, content, level, id and expanded flag.
 */
package bean;

public class FilterDetailItem {
	public boolean isOpen = false;// 是否展开列表,默认为:false
	public String title;
	public String content;
	public String column_1;// 区分时间段,只有时间段才用
	public int level;
	public String id;

}
