/*
 * Builds a fixed-size vertical shop tile with an icon above a white text label. Its width, height
 * and padding are multiplied by ShopMainView._sclase. The tile starts dimmed, and setAlpha
 * switches it between dimmed and full.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnevex.ui.ShopMainView;

public class WidgetShopCenter extends LinearLayout{
	/**
	 * Scaled height, for example 60 × 1.5 = 90 pixels at a scale of 1.5.
	 */
	public static final int WIDGET_HEIGHT = (int)(60F * ShopMainView._sclase);
	private ImageView image;
	private TextView name;
	public WidgetShopCenter(Context context,int resource,String text) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(65F * ShopMainView._sclase), WIDGET_HEIGHT);
		this.setLayoutParams(params);				
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);
		int paddingWidth = (int)(5F * ShopMainView._sclase);
		// Padding is left off the bottom so the label sits at the bottom edge.
		this.setPadding(paddingWidth, paddingWidth, paddingWidth, 0);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		name = new TextView(context);
		name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		int padding = (int)(2F * ShopMainView._sclase);
		name.setTypeface(ObTextView.GetFontMedium(context));
		image.setImageResource(resource);
		name.setPadding(0, padding, 0, padding);
		name.setText(text);
		name.setTextSize(16F);
		name.setTextColor(Color.WHITE);
		name.setGravity(Gravity.BOTTOM);		
		setAlpha(125);
		this.addView(image);
		this.addView(name);
	}
	/**
	 * Only the exact value 250 gives fully white text; any other alpha gives half-transparent
	 * white, so 125 dims both the icon and the label.
	 */
	public void setAlpha(int alpha){
		image.setAlpha(alpha);
		if( alpha == 250 ){
			name.setTextColor(Color.WHITE);
		}else{
			name.setTextColor(0x88FFFFFF);
		}
	}
}
