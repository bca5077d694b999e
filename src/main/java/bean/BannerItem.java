/*
 * Plain holder for one banner's image URL, title and target page URL.
 */
package bean;

public class BannerItem {
	public String img_url;
	public String title;
	public String page_url;

}
