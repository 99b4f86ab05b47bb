// Stand-in for the AdMob SDK's AdView: a view of the ad's size that shows a plain placeholder, a
// blue box with the unit id on it, in place of the ad that the service would send.
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View implements Ad {

	private final AdSize adSize;
	private final String adUnitId;
	private final AdLoader loader;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		this.loader = new AdLoader(this, adUnitId);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dp(14));
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loader.load();
	}

	public void destroy() {
		loader.cancel();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(dp(adSize.getWidth()), dp(adSize.getHeight()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(21, 101, 192));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(adUnitId, getWidth() / 2f, (getHeight() + paint.getTextSize()) / 2f, paint);
	}

}
