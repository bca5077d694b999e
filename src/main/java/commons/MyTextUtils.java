package commons;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.ArrayList;

public class MyTextUtils {

	public static class TextSizeItem {
		int Color = 0;
		int Size = 0;
		int Start = -1;
		int End = -1;

		public TextSizeItem(int Color, int Size, int Start, int End) {
			this.Color = Color;
			this.Size = Size;
			this.Start = Start;
			this.End = End;
		}
	}

	public static void setTextDifferentSize(Context context, TextView textView,
			String contentStr, ArrayList<TextSizeItem> textSizeItem) {
		Spannable textSpan = new SpannableString(contentStr);
		for (int i = 0; i < textSizeItem.size(); i++) {
			// Specify a new size for a portion of the text
			textSpan.setSpan(new AbsoluteSizeSpan(textSizeItem.get(i).Size),
					textSizeItem.get(i).Start, textSizeItem.get(i).End,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			

			int color = textSizeItem.get(i).Color;
			if (color != 0){		
				color = context.getResources().getColor(color);
				textSpan.setSpan(new ForegroundColorSpan(color),
						textSizeItem.get(i).Start, textSizeItem.get(i).End,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		textView.setText(textSpan);
	}

	public static void setTextItalic(TextView textView) {
		SpannableString span = new SpannableString(textView.getText());
		span.setSpan(new StyleSpan(Typeface.ITALIC), 0, textView.getText()
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}
	
	public static float measureText(TextView textView, String str){
		TextPaint mTextPaint = textView.getPaint();
		float textWidth = mTextPaint.measureText(str);
		return textWidth;
	}
}
