/*
 * A dialog that inflates one alert layout and lets callers fill in its title, message, custom
 * content, item list and up to two buttons before showing it. The public constructor sizes the
 * layout's content panel from the stored screen width. show() then hides any button that never got
 * a listener and installs the inflated layout as content, unless a setFullScreenView call already
 * supplied the caller's own view. setDialogList inflates a ListView backed by the inner adapter
 * and places it in the custom area through setView; a row click stores the position, reports it to
 * the listener and dismisses the dialog. mStrArr, mDrawableArr, mSelectedItem and
 * listItemTextColorId are shared between the dialog and the adapter, so they must be set before
 * rows are drawn.
 */
package control;

import Interface.IDialogListSelected;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import commons.Constants;
import commons.SystemUtils;

import xlk.market.R;

public class MyDialog extends Dialog {
	/** List with radio buttons */
	public static final int LIST_RADIO = 10;
	/** List with plain text and optional icons */
	public static final int LIST_SIGLE_TEXT = 20;

	/**
	 * Left Light
	 */
	public static final int	LEFT_LIGHT	= 0x1;
	/**
	 * Right Light
	 */
	public static final int	RIGHT_LIGHT	= 0x2;


	/**
	 * Inflated only by the public constructor; every setter and show() look their views up in it,
	 * so it stays null after the protected constructor alone.
	 */
	private View mDialogView = null;

	/**
	 * mLeftBtn and mRightBtn become 1 once a listener is set for that button; show() hides a
	 * button still at 0, and the whole button panel when both are 0.
	 */
	private int mLeftBtn = 0;
	private int mRightBtn = 0;
	/**
	 * Row drawn as checked in LIST_RADIO style; -1 matches no position, so no row is checked until
	 * a default or a click sets it.
	 */
	private int mSelectedItem = -1;
	private String[] mStrArr = null;
	/**
	 * Optional icon resources read by the same index as mStrArr, so when given they need at least
	 * as many entries as the strings.
	 */
	private int[] mDrawableArr = null;
	private Context mContext;

	/**
	 * Set by setFullScreenView; while true, show() skips the button handling and does not replace
	 * the caller's content with mDialogView.
	 */
	private boolean OnlySetAView = false;
	/**
	 * 0 keeps the layout's text color; any other value is a color resource applied when a row view
	 * is first created.
	 */
	private int listItemTextColorId = 0;
	private ListView mListView;
	private String mItemDesc;
	
	/**
	 * Only applies the theme; mContext and mDialogView are left null here.
	 */
	protected MyDialog(Context context, int theme) {
		super(context, theme);
	}
		

	public MyDialog(Context context) {
		this(context, R.style.dialog);
		mContext = context;
		
		// The layout is not attached to the window here; show() attaches it later with
		// setContentView.
		mDialogView = View.inflate(context, R.layout.alert_dialog, null);
		LinearLayout dialog_view = (LinearLayout) mDialogView.findViewById(R.id.dialog_view);
		LinearLayout.LayoutParams plrp = (LinearLayout.LayoutParams) dialog_view.getLayoutParams();
		int margin = (int) SystemUtils.dip2px(mContext, 30);
		// If margin works out to 90 px, a screen width of 1080 gives 1080 - 180 = 900.
		plrp.width = Constants.screenWidth - margin * 2;

		// When SystemUtils.isMiPad() holds, the panel takes half the screen instead, for example
		// 540 of 1080.
		if (SystemUtils.isMiPad()) {
			plrp.width = Constants.screenWidth / 2;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Widths are only known once layout has run, which focus implies; a panel as wide as the
		// whole stored screen width gets page-space padding around the title area instead.
		if (hasFocus) {
			LinearLayout dialogView = (LinearLayout) mDialogView.findViewById(R.id.dialog_view);
			if (dialogView.getWidth() == Constants.screenWidth) {
				LinearLayout frag_title = (LinearLayout) mDialogView.findViewById(R.id.frag_title);
				int padding = (int) mContext.getResources().getDimension(R.dimen.view_page_space);
				frag_title.setPadding(padding, padding, padding, padding);
			}
		}
	}

	@Override
	public void show() {
		super.show();
		Button leftButton = (Button) mDialogView.findViewById(R.id.button_ok);
		Button rightButton  = (Button) mDialogView.findViewById(R.id.button_cancel);
		if (!OnlySetAView) {
			// With only one button configured, the remaining one is highlighted; if neither is
			// configured, both are hidden and the check below also removes the panel.
			if (mLeftBtn==0) {
				leftButton.setVisibility(View.GONE);
				setBtnHeightLight(rightButton, true);

			}
			if (mRightBtn==0) {
				rightButton.setVisibility(View.GONE);
				setBtnHeightLight(leftButton, true);
			}
			if (mLeftBtn + mRightBtn == 0) {
				View _View = mDialogView.findViewById(R.id.buttonPanel);
				_View.setVisibility(View.GONE);
			}
			// Content is installed after super.show(), so every show() reinstalls mDialogView.
			setContentView(mDialogView);
		}
	}

	public View getDialogView() {
		return mDialogView;
	}

	/**
	 * Uses the given view as the whole dialog content, nearly as wide as the screen.
	 * @param view
	 */
	public void setFullScreenView(View view){
		OnlySetAView = true;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Uses the default display's width rather than Constants.screenWidth; for example, 1080
		// wide with 24 px padding gives a content width of 1032.
		int width = wm.getDefaultDisplay().getWidth();

		int padding = (int) mContext.getResources().getDimension(R.dimen.view_page_space);

		setContentView(view, new LinearLayout.LayoutParams(width - padding * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setFullScreenView(View view,LinearLayout.LayoutParams params){
		OnlySetAView = true;
		// The caller's params decide the size; the flag still keeps show() from replacing this
		// view.
		setContentView(view, params);
	}



	public void setListSelected(int defalutSelected, int listStyle, String[] arr, IDialogListSelected listSelected){
		// Stored before the adapter is built so the first drawing already checks the default row.
		mSelectedItem = defalutSelected;
		setDialogList(listStyle,arr,listSelected);
	}



	public void setDialogList(int listStyle, String[] arr, final IDialogListSelected listSelected) {
		// getCount reads this array's length, so it must be non-null before the list is shown.
		mStrArr = arr;
		final ListAdapter adapter = new ListAdapter(listStyle);
		mListView = (ListView) View.inflate(mContext, R.layout.dialog_list, null);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the choice before notifying, so the listener and the refreshed radio
				// rows both see the new position; the dialog then closes.
				mSelectedItem = position;
				mItemDesc = mStrArr[position];
				listSelected.BeSelected(position, mItemDesc);
				adapter.notifyDataSetChanged();
				dismiss();
			}
		});
		// Puts the list in the custom area, removing whatever view was there before.
		setView(mListView);
	}

	public ListView getDialogListView(){
		return mListView;
	}

	public void setListItemTextColor(int listItem_TextColorId) {
		this.listItemTextColorId = listItem_TextColorId;
	}



	public void setDialogList(int listStyle, String[] arr_str, int[] arr_drawable, final IDialogListSelected listSelected) {
		// mDrawableArr is assigned only here, so a later call to the shorter overload keeps these
		// icons.
		mDrawableArr = arr_drawable;
		setDialogList(listStyle, arr_str, listSelected);
	}



	public void setView(View view) {
		LinearLayout myView = (LinearLayout) mDialogView.findViewById(R.id.my_custom);
		// Only one custom view is kept at a time.
		myView.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		int _PX_10  = (int) SystemUtils.dip2px(mContext, 10);
		params.gravity = Gravity.CENTER;
		// If _PX_10 is 30 px, the margins are 60 left, 30 top, 60 right and 0 bottom.
		params.setMargins(_PX_10 * 2, _PX_10, _PX_10 * 2, 0);
		myView.addView(view, params);

	}

	public void setLeftButton(String text, View.OnClickListener LeftButtonClickListener) {

		// A null text keeps the layout's label, but the button is still shown and given the
		// listener.
		if(text != null){
			Button leftButton = (Button) mDialogView.findViewById(R.id.button_ok);
			leftButton.setText(text);
		}
		setLeftButton(LeftButtonClickListener);
	}
	/**
	 * set left button click listener
	 * @param click_listener
	 */
	public void setLeftButton(View.OnClickListener click_listener) {
		Button leftButton = (Button) mDialogView.findViewById(R.id.button_ok);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(click_listener);
		mLeftBtn = 1;
	}

	/**
	 * set right button text and click listener
	 * @param text
	 * @param click_listener
	 */
	public void setRightButton(String text, View.OnClickListener click_listener) {
		if(text != null){
			Button rightButton = (Button) mDialogView.findViewById(R.id.button_cancel);
			rightButton.setText(text);
		}
		setRightButton(click_listener);
	}

	/**
	 * set right button click listener
	 * @param click_listener
	 */
	public void setRightButton(View.OnClickListener click_listener) {
		Button rightButton = (Button) mDialogView.findViewById(R.id.button_cancel);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(click_listener);
		mRightBtn = 1;
	}

	/**
	 * set message
	 * @param msg
	 */
	public void setMessage(String msg) {
		TextView view = (TextView) mDialogView.findViewById(R.id.message);
		view.setText(msg);
	}
	/**
	 * set message
	 * @param msg
	 */
	public void setMessage(int msg) {
		TextView view = (TextView) mDialogView.findViewById(R.id.message);
		view.setText(msg);
	}
	/**
	 * set title
	 * @param title
	 */
	public void setTitle(String title) {
		TextView view = (TextView) mDialogView.findViewById(R.id.alertTitle);
		view.setText(title);		
	}
	
	public void setTitleAlignLeft(){
		LinearLayout view = (LinearLayout) mDialogView.findViewById(R.id.layout_dialog_title);
		view.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * set title
	 * @param title
	 */
	@Override
	public void setTitle(int title) {
		TextView view = (TextView) mDialogView.findViewById(R.id.alertTitle);
		view.setText(title);
	}



	/** Highlights the button given by LEFT_LIGHT or RIGHT_LIGHT and dims the other one. */
	public void setButtonLight(int Button_Index) {
		Button leftButton = (Button) mDialogView.findViewById(R.id.button_ok);
		Button rightButton  = (Button) mDialogView.findViewById(R.id.button_cancel);
		// Values other than LEFT_LIGHT and RIGHT_LIGHT leave both buttons unchanged.
		if (Button_Index == LEFT_LIGHT) {
			setBtnHeightLight(leftButton, true);
			setBtnHeightLight(rightButton, false);
		} else if (Button_Index == RIGHT_LIGHT)  {
			setBtnHeightLight(leftButton, false);
			setBtnHeightLight(rightButton, true);					
		}	
	}
	
	/**
	 * Highlights both buttons, in contrast to the one-argument form, which dims one of them.
	 */
	public void setButtonLight() {
		Button leftButton = (Button) mDialogView.findViewById(R.id.button_ok);
		Button rightButton  = (Button) mDialogView.findViewById(R.id.button_cancel);
		setBtnHeightLight(leftButton, true);
		setBtnHeightLight(rightButton, true);
	}



	/**
	 * Sets the background and text color of a button.
	 *
	 * @param btn the button
	 * @param isLight true for the highlighted style, false for the gray style
	 */
	private void setBtnHeightLight(Button btn, boolean isLight) {
		// Colors are resolved from resources on every call, for both styles.
		int text_white = mContext.getResources().getColor(R.color.text_white);
		int text_gray_2 = mContext.getResources().getColor(R.color.text_gray_2);

		if (isLight) {
			btn.setBackgroundResource(R.drawable.btn_pink_selector);
			btn.setTextColor(text_white);
		} else {
			btn.setBackgroundResource(R.drawable.btn_gray_selector);
			btn.setTextColor(text_gray_2);
		}		
	}


	private class ListAdapter extends BaseAdapter {
		int mListStyle = 0;

		public ListAdapter(int listStyle) {
			mListStyle = listStyle;
		}

		public int getCount() {
			return mStrArr.length;
		}

		public String getItem(int position) {
			return mStrArr[position];
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public TextView check_text;
			public RadioButton radioButton;
			public ImageView icon;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// New row views are inflated and given a holder; recycled ones reuse the holder stored
			// in their tag.
			if (convertView == null) {
				holder = new ViewHolder();


				convertView = View.inflate(mContext, R.layout.dialog_checkbox_item, null);

				holder.check_text = (TextView) convertView.findViewById(R.id.check_text);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.RadioButton);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				// The color is applied only to newly created rows, since recycled rows already
				// carry it.
				if (listItemTextColorId != 0) {
					holder.check_text.setTextColor(mContext.getResources().getColor(listItemTextColorId));
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String desc = mStrArr[position];
			holder.check_text.setText(desc);

			// Styles other than the two constants hide both the radio button and the icon.
			if (mListStyle == LIST_SIGLE_TEXT) {
				holder.radioButton.setVisibility(View.GONE);

				if (mDrawableArr != null) {
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(mDrawableArr[position]);
				} else {
					holder.icon.setVisibility(View.GONE);
				}				
				
			} else if (mListStyle == LIST_RADIO) {
				holder.radioButton.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				
				// Checked state is set in both branches because a recycled row keeps the state of
				// the row it last showed.
				if (position == mSelectedItem) {
					holder.radioButton.setChecked(true);
				} else {
					holder.radioButton.setChecked(false);
				}
			} else {
				holder.radioButton.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
			}
			

			return convertView;
		}
	}




}
