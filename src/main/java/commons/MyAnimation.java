package commons;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class MyAnimation {

	public static void setImageAlpha(Context context, ImageView viewItem) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(700);

		animationSet.addAnimation(alphaAnimation);
		viewItem.startAnimation(animationSet);
	}

	public static void slideViewDown(Context context, View view, float fromYValue) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0,
				fromYValue);
		transAnimation.setDuration(1000);
		transAnimation.setFillAfter(true);

		view.startAnimation(transAnimation);
	}
	
	public static void slideViewUp(Context context, View view, float toYValue) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0, toYValue,
				0);
		transAnimation.setDuration(300);
		transAnimation.setFillAfter(true);

		view.startAnimation(transAnimation);
	}
	
}
