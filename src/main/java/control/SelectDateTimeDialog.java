/*
 * Shows a dialog with a date picker and a 24-hour time picker, seeded from a millisecond or second
 * timestamp string, and reports the confirmed moment in milliseconds through a TimeSelected
 * callback. setTimeDialogType must be called before setDataCallBack, because showType is read
 * there to hide the date or time part or to wire the tab switching. setDataCallBack must come
 * before showMyDialog, which needs the inflated dialogView. On confirm, the pickers are read into
 * wedDateTime, converted back to milliseconds and checked against the optional limits from
 * setDateLimit before the callback fires.
 */
package control;

import Interface.TimeSelected;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import commons.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import xlk.market.R;

public class SelectDateTimeDialog {
	public static final int DATE_TYPE = 1;
	public static final int TIME_TYPE = 2;
	private TimeSelected iTimeSelected;
	private View dialogView;
	private MyDialog dialog = null;
	private Context mContext;
	/**
	 * Holds a decimal millisecond timestamp once setDataCallBack has normalized it; on confirm it
	 * is overwritten with picker text in "yyyy-MM-dd HH:mm" form.
	 */
	private String wedDateTime;   //传入的时间
	/**
	 * 0 shows both pickers with tab switching, DATE_TYPE hides the time part and TIME_TYPE hides
	 * the date part.
	 */
	private int showType = 0;
	//自定义上限和下限时间
	private long upperLimit = -1;
	/**
	 * Both limits are milliseconds compared with the confirmed value; -1 turns a side off.
	 */
	private long lowerLimit = -1;
	
	public SelectDateTimeDialog(Context context) {
		mContext = context;
	}
	
	/**
	 * @param upper_limit: 日期上限, -1 表示不限制
	 * @param lower_limit: 日期下限, -1 表示不限制
	 */
	public void setDateLimit(long upper_limit, long lower_limit) {
		upperLimit = upper_limit;
		lowerLimit = lower_limit;
	}
	
	/**
	 * A dateTime of length 10 is taken as seconds, so "1700000000" becomes "1700000000000"; an
	 * empty one becomes the current time. The pickers and labels are seeded only when the result
	 * has 13 characters; any other length leaves them at their defaults. A null dateTime fails at
	 * length().
	 */
	public void setDataCallBack(String dateTime, TimeSelected click) {
		this.iTimeSelected = click;
		this.wedDateTime = dateTime;
		
		if (wedDateTime.length() <= 0) {
			wedDateTime = System.currentTimeMillis() + "";
		} else if(wedDateTime.length() == 10) {
			wedDateTime = wedDateTime + "000";
		}
		// Each call inflates a fresh view, but showMyDialog builds the dialog only once, around
		// whichever view exists at that moment.
		dialogView = View.inflate(mContext, R.layout.setup_datetime, null);
		
		date_view = dialogView.findViewById(R.id.date_view);
		time_view = dialogView.findViewById(R.id.time_view);
				
		final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
	
		final TextView date = (TextView) dialogView.findViewById(R.id.date);
		final TextView time = (TextView) dialogView.findViewById(R.id.time);
		timePicker.setVisibility(View.GONE);
		
		final RadioButton RadioButton1 = (RadioButton) dialogView.findViewById(R.id.RadioButton1);
		final RadioButton RadioButton2 = (RadioButton) dialogView.findViewById(R.id.RadioButton2);
		// The date tab starts selected, matching the visible date picker.
		RadioButton1.setChecked(true);
		RadioButton2.setChecked(false);
		
		if (showType==SelectDateTimeDialog.DATE_TYPE) {
			dialogView.findViewById(R.id.time_bg_view).setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
		} else if(showType==SelectDateTimeDialog.TIME_TYPE) {
			dialogView.findViewById(R.id.date_bg_view).setVisibility(View.GONE);
			datePicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.VISIBLE);
		}
			
		// Only the combined mode lets the two tab views switch which picker is shown.
		if (showType==0) {
			date_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					datePicker.setVisibility(View.VISIBLE);
					timePicker.setVisibility(View.GONE);
					RadioButton1.setChecked(true);
					RadioButton2.setChecked(false);
				}
			});
			
			time_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					datePicker.setVisibility(View.GONE);
					timePicker.setVisibility(View.VISIBLE);
					RadioButton1.setChecked(false);
					RadioButton2.setChecked(true);
				}
			});
		}
		
		if(wedDateTime.length() == 13){
			date.setText(setDateTimeStr(SelectDateTimeDialog.DATE_TYPE));
			time.setText(setDateTimeStr(SelectDateTimeDialog.TIME_TYPE));
			int year = format(Calendar.YEAR, wedDateTime);
			// format already returns the zero-based month that DatePicker.init expects.
			int month = format(Calendar.MONTH, wedDateTime);
			int day = format(Calendar.DAY_OF_MONTH, wedDateTime);
			datePicker.init(year, month, day,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The label is refreshed only while this picker is visible.
						if (datePicker.getVisibility() == View.VISIBLE) {
							// monthOfYear is zero-based, so (2024, 0, 5) gives "2024年1月5日".
							String str = year + "年" + (monthOfYear+1) + "月" +  dayOfMonth + "日";
							date.setText(str);
						}
					}
			});

			// format maps Calendar.HOUR to pattern "HH", giving 0–23 for the 24-hour view.
			timePicker.setCurrentHour(format(Calendar.HOUR, wedDateTime));
			timePicker.setCurrentMinute(format(Calendar.MINUTE, wedDateTime));
			timePicker.setOnTimeChangedListener(
				new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, 
							int minute) {
						if (timePicker.getVisibility() == View.VISIBLE) {
							// The minute is not padded here, so 9:05 shows as "9:5".
							String str = hourOfDay + ":" +  minute;
							time.setText(str);
						}
					}
				}
			);
		}
	}
	
	private View date_view, time_view;
	public void setTimeDialogType(int show_type) {
		showType = show_type;
	}
	
	/**
	 * The left button is wired only when the dialog is first created. The right button's listener
	 * is set again on every call, replacing the earlier one.
	 */
	public void showMyDialog() {
		if (dialog == null) {
			dialog = new MyDialog(mContext);
			dialog.setFullScreenView(dialogView);
			
			Button left_button = (Button) dialogView.findViewById(R.id.left_button);
			left_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		Button right_button = (Button) dialogView.findViewById(R.id.right_button);
		right_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
				TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
				
				if (datePicker.getVisibility() == View.VISIBLE) {
					datePicker.setVisibility(View.GONE);
					datePicker.setVisibility(View.VISIBLE);
				} else if(timePicker.getVisibility() == View.VISIBLE) {
					timePicker.setVisibility(View.GONE);
					timePicker.setVisibility(View.VISIBLE);
				}
				//从选择器读取当前选中的日期时间
				wedDateTime = getStringDate(datePicker, timePicker);
				//获取毫秒
				long date_time = SystemUtils.dateForStringToLong(wedDateTime, "yyyy-MM-dd HH:mm");
				//检测日期上下限，在限内才返回回调
				if (upperLimit != -1 && date_time > upperLimit) {
					String dateStr = SystemUtils.longToString(upperLimit, "yyyy-MM-dd");
					Toast.makeText(mContext, "所选时间不能大于"+dateStr, Toast.LENGTH_SHORT).show();
				} else if (lowerLimit != -1 && date_time < lowerLimit) {
					String dateStr = SystemUtils.longToString(lowerLimit, "yyyy-MM-dd");
					Toast.makeText(mContext, "所选时间不能小于"+dateStr, Toast.LENGTH_SHORT).show();
				} else {
					iTimeSelected.BeSelected(0, date_time);
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Builds "yyyy-MM-dd HH:mm", matching the pattern used to parse it on confirm; for example
	 * 2024, month 0, day 5, 9:05 gives "2024-01-05 09:05".
	 */
	private String getStringDate(DatePicker datePicker, TimePicker timePicker) {
		String str = "";
		str += (datePicker.getYear() + "-");
		str = toTwoChar(datePicker.getMonth()+1, str);
		str += "-";
		str = toTwoChar(datePicker.getDayOfMonth(), str);
		str += " ";

		str = toTwoChar(timePicker.getCurrentHour(), str);
		str += ":";
		str = toTwoChar(timePicker.getCurrentMinute(), str);
		
		return str;
	}

	/**
	 * Appends num zero-padded to two digits, so 7 adds "07" and 12 adds "12".
	 */
	private String toTwoChar(int num, String dateStr) {
		if (num<10) {	
			dateStr += "0" + num;
		} else {
			dateStr += num;
		}
		
		return dateStr;
	}
	
	/**
	 * Extracts one field of the millisecond timestamp in the default time zone. Only the five
	 * listed Calendar constants are handled; any other leaves formatter null, and the formatter
	 * call throws.
	 */
	private int format(int type, String time) {
		SimpleDateFormat formatter = null;
		
		if (type == Calendar.YEAR) {
			formatter = new SimpleDateFormat("yyyy");
		} else if (type == Calendar.MONTH) {
			formatter = new SimpleDateFormat("MM");
		} else if (type == Calendar.DAY_OF_MONTH) {
			formatter = new SimpleDateFormat("dd");
		} else if (type == Calendar.HOUR) {
			formatter = new SimpleDateFormat("HH");
		} else if (type == Calendar.MINUTE) {
			formatter = new SimpleDateFormat("mm");
		}

		String str = formatter.format(Long.parseLong(time));
		
		if (type == Calendar.MONTH) {
			// Converts the month to zero-based, so "03" becomes 2.
			str = Integer.parseInt(str) - 1 + "";
		}
		
		return Integer.parseInt(str);
	}
	
	/**
	 * Formats wedDateTime for the labels: DATE_TYPE gives "yyyy年MM月dd日" and TIME_TYPE gives
	 * "HH:mm".
	 */
	private String setDateTimeStr(int type) {
		SimpleDateFormat formatter = null;
		
		if (type == SelectDateTimeDialog.DATE_TYPE) {
			formatter = new SimpleDateFormat("yyyy年MM月dd日");
		} else if(type == SelectDateTimeDialog.TIME_TYPE) {
			formatter = new SimpleDateFormat("HH:mm");
		}
		
		String str = formatter.format(Long.parseLong(wedDateTime));
		
		return str;
	}
}
