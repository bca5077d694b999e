/*
 * Shows three guide pages in a ViewPager, each with its own background colour and image, plus a
 * row of dots marking the current page. The adapter builds all pages up front. Only the last page
 * shows an enter button. That button calls PreferencesData.setGuide with false, finishes this
 * screen and opens MainActivity. setFocusDot creates the dots on its first call and afterwards
 * only swaps their images.
 */
package main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import base.BaseActivity;

import commons.PreferencesData;

import java.util.ArrayList;

import xlk.market.R;

public class GuidePage extends BaseActivity {		
	/**
	 * Sets both the page count and the dot count, and indexes the three-element colour and image
	 * arrays in MyAdapter, so it cannot exceed 3.
	 */
	private final int PAGE_SIZE = 3;//总计view元素的个数
	private ViewPager view_pager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Clears the base layout's background so each page's own colour shows.
        RelativeLayout base_root = (RelativeLayout)findViewById(R.id.base_root);
    	base_root.setBackgroundResource(0);

        setTitleVisibility(View.GONE);
		setView(R.layout.guide_layout);
		
		view_pager = (ViewPager)findViewById(R.id.view_pager);
		view_pager.setAdapter(new MyAdapter());
		// Called before any page change, so the dots exist with the first one highlighted.
		setFocusDot(0);
		
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setFocusDot(position);
			}			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
    }
	
	//设置滚动条点
	private void setFocusDot(int which){
		
		LinearLayout banner_dot = (LinearLayout)findViewById(R.id.linear);
		// An empty container means this is the first call. One dot per page is created with
		// space_5 margins on both sides. The params are read after addView because the view gets
		// its LinearLayout params only when added.
		if(banner_dot.getChildCount()<=0){
			for(int i=0;i<PAGE_SIZE;i++){
				ImageView image_view = new ImageView(this);
				if(which==i){
					image_view.setImageResource(R.drawable.guide_dot_focus);
				}else{
					image_view.setImageResource(R.drawable.guide_dot);
				}
				banner_dot.addView(image_view);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image_view.getLayoutParams();
				int space = getResources().getDimensionPixelSize(R.dimen.space_5);
				params.leftMargin = space;
				params.rightMargin = space;
			}
		}else{
			// Later calls only swap images. Example: which = 2 highlights the third dot and resets
			// the other two.
			for(int i=0;i<banner_dot.getChildCount();i++){
				ImageView image_view = (ImageView)banner_dot.getChildAt(i);
				if(which==i){
					image_view.setImageResource(R.drawable.guide_dot_focus);
				}else{
					image_view.setImageResource(R.drawable.guide_dot);
				}
			}
		}
	}
		
	//自定义适配器 
	public class MyAdapter extends PagerAdapter{	
		/**
		 * All pages are built once in the constructor; instantiateItem and destroyItem only attach
		 * and detach these same views.
		 */
		private ArrayList<View> view_list;
		public MyAdapter(){			
			view_list = new ArrayList<View>();
			
			int[] bg_color = {
					getResources().getColor(R.color.guide_page_bg_1),
					getResources().getColor(R.color.guide_page_bg_2),
					getResources().getColor(R.color.guide_page_bg_3)};
			
			int[] src_image = {
					R.drawable.guide_1,
					R.drawable.guide_2,
					R.drawable.guide_3};
			
			for(int i=0;i<PAGE_SIZE;i++){
				View guide_view = View.inflate(GuidePage.this, R.layout.guide_item_layout,null);
				guide_view.setBackgroundColor(bg_color[i]);
				ImageView image = (ImageView)guide_view.findViewById(R.id.image);
				image.setImageResource(src_image[i]);
				
				Button enter = (Button)guide_view.findViewById(R.id.enter);
				// Only index PAGE_SIZE - 1 gets a visible, clickable enter button. The other pages
				// keep it INVISIBLE, so it still takes up space in their layout.
				if(i==PAGE_SIZE-1){
					enter.setVisibility(View.VISIBLE);
					enter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PreferencesData.setGuide(GuidePage.this,false);
							finish();
							Intent intent = new Intent();
							intent.setClass(GuidePage.this, MainActivity.class);
							startActivity(intent);
						}
					});
				}else{
					enter.setVisibility(View.INVISIBLE);
				}
				view_list.add(guide_view);
			}
		}
		
		public ArrayList<View> getViewList() {
			return view_list;
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view_list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the key, which is why isViewFromObject can
			// compare by identity.
			container.addView(view_list.get(position), 0);
			return view_list.get(position);
		}
		
		@Override
		public int getCount() {
			return view_list.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}		
	}
}
