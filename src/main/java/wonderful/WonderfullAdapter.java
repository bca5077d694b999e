/*
 * Shows a list of banner images, each opening its page in WebViewActivity when tapped. The
 * fragment supplies the context for inflating rows, loading images and starting activities.
 * setList replaces the adapter's contents, and getView reuses row views through a holder kept in
 * each view's tag.
 */
package wonderful;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import bean.BannerItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.Tongji;

import java.util.ArrayList;

import main.WebViewActivity;

import xlk.market.R;

public class WonderfullAdapter extends BaseAdapter {

	private WonderfulFragment frag;
	private ArrayList<BannerItem> BannerList = new ArrayList<BannerItem>();
	private Gson gson = new Gson();
	private ImageLoader imageLoader;

	public WonderfullAdapter(WonderfulFragment frag) {
		this.frag = frag;
		imageLoader = ImageLoader.getInstance(frag.getActivity());
	}
	
	public void setList(ArrayList<BannerItem> list) {
		BannerList.clear();
		BannerList.addAll(list);
		// The caller's list is emptied after copying, so passing getList() itself leaves the
		// adapter empty.
		list.clear();
	}
	
	public ArrayList<BannerItem> getList(){
		return BannerList;
	}

	@Override
	public int getCount() {
		return BannerList.size();
	}

	@Override
	public BannerItem getItem(int position) {
		return BannerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(frag.getActivity(),
					R.layout.banner_item_layout, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.line_bottom = convertView.findViewById(R.id.line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With three items only position 2 shows the divider; recycled rows need the GONE branch
		// to hide a divider they showed before.
		if(position == BannerList.size()-1){
			holder.line_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.line_bottom.setVisibility(View.GONE);
		}
		final BannerItem item = BannerList.get(position);
		imageLoader.displayImage(item.img_url, holder.image, R.drawable.market_item_default_img);
		// The listener is replaced on every bind so a recycled row opens its current item, not the
		// one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.hd_01_01_01_1(frag.getActivity());
				Intent intent = new Intent(frag.getActivity(), WebViewActivity.class);
				intent.putExtra("URL_TO_SHOW", item.page_url);
				intent.putExtra("WEB_VIEW_TITLE", item.title);
				frag.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		View line_bottom;
	}
}
