package com.sybetra.nsm.android.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sybetra.nsm.android.R;

public class CTextView extends TextView {

	private String fontStyle = "Roboto-Light.ttf";
	private Context context = null;
	
	public CTextView(Context context) {
		super(context);
		init(context, null);
	}

	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		if (attrs != null) {
			// Retrieve properties from XML styleable attributes
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CTextView, 0, 0);
			
			try {
				// fontName takes a file name under assets/fonts, such as Roboto-Light.ttf.
				String font = typedArray.getString(R.styleable.CTextView_fontName);
				// Keep the default font when the attribute is not set
				if (font != null) {
					fontStyle = font;
				}
			} finally {
				// Runs in finally so the TypedArray is recycled even if reading the attribute
				// throws.
				typedArray.recycle();
			}
		}
		
		// Load the font from the assets folder
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontStyle);
		// Bold is requested for every font, including the light default.
		setTypeface(typeface, Typeface.BOLD);
	}

}
