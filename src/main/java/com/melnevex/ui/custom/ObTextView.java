/*
 * A TextView that picks one of three bundled asset fonts from the custom ttf_name layout
 * attribute. Exact matches of the bold or thin file name select those fonts; any other value,
 * including none, selects medium. Each font is loaded from assets once and cached in a static
 * field. Every instance and every caller of the public static getters share that cache, whatever
 * Context is passed later.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ObTextView extends TextView
{

	/*******************************************************
	 * DECLARE AREA
	 ******************************************************/
	public static final String THIN = "DB Helvethaica X Thin Cond v3.2.ttf";
	public static final String BOLD = "DB Helvethaica X Bd Cond v3.2.ttf";
	public static final String MEDIUN = "DB Helvethaica X Med Cond v3.2.ttf";

	String TAG = this.getClass().getName();

	Context context;

	/**
	 * Null when the attribute is absent, which falls through to the medium font.
	 */
	String ttfName;

	public static Typeface font_thin;
	public static Typeface font_medium;
	public static Typeface font_bold;


	/*******************************************************
	 * CONTRUCTOR AREA
	 ******************************************************/
	public ObTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		// Runs once per attribute, and each pass re-reads the same value and re-applies the same
		// font; with zero attributes no font is set. attrs must not be null.
		for (int i = 0; i < attrs.getAttributeCount(); i++)
		{
			ttfName = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.melnevex", "ttf_name");

			// Skipped in the layout editor, so no asset font is loaded there.
			if (!this.isInEditMode())
			{
				init();
			}
		}

	}

	/*******************************************************
	 * PRIVATE METHOD AREA
	 ******************************************************/
	private void init()
	{
		if (BOLD.equals(ttfName))
		{
			this.setTypeface(GetFontBold(context));
		}
		else if (THIN.equals(ttfName))
		{
			this.setTypeface(getFontThin(context));
		}
		else
		{
			this.setTypeface(GetFontMedium(context));
		}
	}

	/**
	 * The first call loads the font; later calls return the cached instance and ignore their
	 * context.
	 */
	public static Typeface getFontThin(Context context)
	{
		if (font_thin == null)
			font_thin = Typeface.createFromAsset(context.getAssets(), THIN);

		return font_thin;
	}

	public static Typeface GetFontMedium(Context context)
	{
		if (font_medium == null)
		{
			font_medium = Typeface.createFromAsset(context.getAssets(), MEDIUN);
		}
		return font_medium;
	}

	public static Typeface GetFontBold(Context context)
	{
		if (font_bold == null)
		{
			font_bold = Typeface.createFromAsset(context.getAssets(), BOLD);
		}
		return font_bold;
	}

	@Override
	public void setTypeface(Typeface tf)
	{
		super.setTypeface(tf);
	}

}
