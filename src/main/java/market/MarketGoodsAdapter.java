/*
 * Binds the goods rows of MainFragment: each row shows an image, name, description, cash-back text
 * and price, and a tap opens GoodsDetail. Rows reuse their views through a ViewHolder kept in the
 * row's tag. A tap reads the fragment's time_left, status and sale times at that moment, so the
 * detail screen gets the countdown as it then stands.
 */
package market;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.GoodsItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.Tongji;

import java.util.ArrayList;

import utils.MarketUtils;

import xlk.market.R;

public class MarketGoodsAdapter extends BaseAdapter {
	private ArrayList<GoodsItem> GoodsList = new ArrayList<GoodsItem>();
	private MainFragment mainFrag;
	private Resources resources;
	private Gson gson = new Gson();
	private ImageLoader imageLoader;
	
	public MarketGoodsAdapter(MainFragment frag) {
		super();
		this.mainFrag = frag;
		this.resources = frag.getResources();
		this.imageLoader = ImageLoader.getInstance(frag.getActivity());
	}
	
	/**
	 * Copies list into the adapter's own list and then clears the caller's list, so the fragment's
	 * temporary list is empty afterwards; calling notifyDataSetChanged is left to the caller.
	 */
	public void setList(ArrayList<GoodsItem> list){
		GoodsList.clear();
		GoodsList.addAll(list);
		list.clear();
	}
	
	public ArrayList<GoodsItem> getList(){
		return GoodsList;
	}
	@Override
	public int getCount() {
		return GoodsList.size();
	}

	@Override
	public GoodsItem getItem(int position) {
		return GoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated only when there is no view to recycle; a recycled row carries its
		// ViewHolder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mainFrag.getActivity(),
					R.layout.market_goods_item, null);

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.cash_back = (TextView) convertView.findViewById(R.id.cash_back);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
	
		final GoodsItem item = GoodsList.get(position);
		
		MarketUtils.setCashBackSpanSize(resources, holder.cash_back, item);
		imageLoader.displayImage(item.img_url_s, holder.image, R.drawable.market_item_default_img);
		holder.title.setText(item.sname);
		holder.desc.setText(item.desc);
		// goods_type 1 adds a per-table suffix to the price.
		if(item.goods_type == 1){
			holder.price.setText("￥" + item.price + "/桌");
		}else{
			holder.price.setText("￥" + item.price);
		}
		
		// A new listener is set on every bind, so a recycled row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.lb_01_01_03_1(mainFrag.getActivity());
				
				Intent intent = new Intent(mainFrag.getActivity(), GoodsDetail.class);
				intent.putExtra("GoodsItem", item);
				intent.putExtra("time_left", mainFrag.time_left);
				intent.putExtra("status", mainFrag.status);
				// Sale length in seconds: for example, start 1000 s and end 4600 s are stored as
				// 1,000,000 and 4,600,000 ms, giving 3,600,000 / 1000 = 3600.
				intent.putExtra("sell_time", (mainFrag.end_time - mainFrag.start_time) / 1000);
				
				mainFrag.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView title, cash_back, price, desc;
	}
}
