/*
 * Manages the activity's bottom tab bar and title: it marks one of four tabs as pressed, sets the
 * title text, and shows a centred logo while the first tab is chosen. initTab and addTitleLogo
 * fill tab_list, tab_text_arr and titleLogo, so both must run before setTabSelected. The selected
 * tab is remembered through its view tag.
 */
package market;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import main.MainActivity;

import xlk.market.R;

public class MainHelper {
    
	private ImageView titleLogo;
	/**
	 * The three arrays are parallel by tab index, and the tab_text string array needs at least as
	 * many entries.
	 */
	private final int[] tab_id_arr = {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3};
    private final int[] tab_icon_press_arr = {R.drawable.btm_tab_0_press, R.drawable.btm_tab_1_press , R.drawable.btm_tab_2_press , R.drawable.btm_tab_3_press};
    private final int[] tab_icon_normal_arr = {R.drawable.btm_tab_0_normal, R.drawable.btm_tab_1_normal , R.drawable.btm_tab_2_normal , R.drawable.btm_tab_3_normal};
    private final View[] tab_list = new View[tab_id_arr.length];
    private String[] tab_text_arr;
    private MainActivity mainActivity;
    
    public MainHelper(MainActivity activity){
        this.mainActivity = activity;
    }

	/**
	 * Updates the title and logo on every call, even for the current tab; only the icon and colour
	 * pass is skipped when the tab's tag already equals its own index. which_tab must be 0 to 3.
	 */
	public void setTabSelected(int which_tab){
    	View current_item = tab_list[which_tab];
    	
    	// logo 
    	if(which_tab == 0){
    		mainActivity.setTitle("");
    		titleLogo.setVisibility(View.VISIBLE);
    	}
    	else{
    		mainActivity.setTitle(tab_text_arr[which_tab]);
    		titleLogo.setVisibility(View.GONE);
    	}
    	
    	if(current_item.getTag() != null){
    		int tag = (Integer)current_item.getTag();
    		if(tag == which_tab)  return;
    	}
    	int tab_text_color_press = mainActivity.getResources().getColor(R.color.text_pink);
    	int tab_text_color_normal = mainActivity.getResources().getColor(R.color.text_gray_1);
    	for(int i = 0 ; i < tab_list.length ; ++i){
    		View tab_item = tab_list[i];
    		ImageView tab_icon = (ImageView) tab_item.findViewById(R.id.tab_icon);
    		TextView tab_text = (TextView) tab_item.findViewById(R.id.tab_text);
    		if(i == which_tab){
    			// Only the selected tab keeps a tag and the others are cleared, so the early
    			// return matches just the current choice.
    			tab_item.setTag(i);
    			tab_icon.setImageResource(tab_icon_press_arr[i]);
    			tab_text.setTextColor(tab_text_color_press);
    			continue;
    		}
    		tab_item.setTag(null);
    		tab_icon.setImageResource(tab_icon_normal_arr[i]);
    		tab_text.setTextColor(tab_text_color_normal);
    	}
    }
    
	public void initTab(){
		tab_text_arr = mainActivity.getResources().getStringArray(R.array.tab_text);
		
		View bottom_view = mainActivity.findViewById(R.id.bottom_view);
		for(int i = 0 ; i < tab_id_arr.length ; ++i){
    		View tab_item = bottom_view.findViewById(tab_id_arr[i]);
    		TextView tab_text = (TextView) tab_item.findViewById(R.id.tab_text);
    		tab_text.setText(tab_text_arr[i]);
    		tab_list[i] = tab_item;
    	}
	}
	
	/**
	 * Creates the logo at wrap-content size and centres it in the main_title bar; setTabSelected
	 * then toggles its visibility.
	 */
	public void addTitleLogo(){
		RelativeLayout main_title = (RelativeLayout)mainActivity.findViewById(R.id.main_title);
		
		titleLogo = new ImageView(mainActivity);
		titleLogo.setId(R.id.title_logo);
		titleLogo.setImageResource(R.drawable.title_logo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		main_title.addView(titleLogo, params);
	}
}
