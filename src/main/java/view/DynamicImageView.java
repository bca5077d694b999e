/*
 * Shows a bitmap at the screen width minus side spacing, scaling the height to keep the bitmap's
 * aspect ratio; getShowHeight returns that height.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import commons.Constants;

import xlk.market.R;

public class DynamicImageView extends ImageView{
	/**
	 * Shared by all instances; 0 means the spacing has not yet been loaded.
	 */
	private static int view_space=0;
	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(view_space==0)
			view_space = getResources().getDimensionPixelSize(R.dimen.view_page_space);
	}
	
	public void setImageBitmap(Bitmap bm) {
		ViewGroup.LayoutParams params = getLayoutParams();
		
		int show_width=Constants.screenWidth-view_space*2;
		// E.g. a 400x200 bitmap at width 680 gets 200*680/400 = 340; multiplying before dividing
		// keeps integer precision.
		int show_height=bm.getHeight()*show_width/bm.getWidth();
		
		params.width = show_width;
		params.height = show_height;
		
		super.setImageBitmap(bm);
	};
	
	public int getShowHeight(){
		ViewGroup.LayoutParams params = getLayoutParams();
		return params.height;
	}

}
