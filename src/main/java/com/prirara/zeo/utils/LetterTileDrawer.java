package com.prirara.zeo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.zella.dialer.app.R;

/**
 * Draws letter tiles used as placeholder contact pictures.
 */
public class LetterTileDrawer {

	private final TextPaint textPaint = new TextPaint();

	private final Rect textBounds = new Rect();

	private final Canvas canvas = new Canvas();

	private final char[] letterBuffer = new char[1];

	private final TypedArray colors;

	private final Bitmap defaultIcon;

	private final int fontSize;

	public LetterTileDrawer(Context context) {

		final Resources res = context.getResources();

		textPaint.setTypeface(Typeface.create("sans-serif-light",
				Typeface.NORMAL));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		colors = res.obtainTypedArray(R.array.letter_tile_colors);
		fontSize = res
				.getDimensionPixelSize(R.dimen.tile_letter_font_size);

		// Decode default contact photo bitmap
		defaultIcon = BitmapFactory.decodeResource(res,
				android.R.drawable.sym_def_app_icon);
	}

	/**
	 * @return a value from {@link #colors} chosen deterministically from the
	 *         hashcode of {@code address}
	 */
	private int pickColor(String address) {
		// String.hashCode() implementation is not supposed to change across
		// java versions, so this should guarantee the same key
		// always maps to the same color.
		int color = Math.abs(address.hashCode()) % 8;

		try {
			return colors.getColor(color, Color.BLACK);
		} finally {
			colors.recycle();
		}
	}

	/**
	 * @return true if this character is an ASCII letter or digit.
	 */
	private static boolean isValidLetterIdentifier(char c) {
		return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')
				|| ('0' <= c && c <= '9');
	}

	/**
	 * Draws a tile showing the first character of {@code contactLetter} on a
	 * background colour chosen from {@code contactHashCode}.
	 * 
	 */
	public Bitmap drawLetterTile(String contactLetter,
			String contactHashCode, int width, int height) {

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		
		char firstChar = contactLetter
				.charAt(0);

		final Canvas c = canvas;
		c.setBitmap(bitmap);

		// Draw letter tile to canvas
		c.drawColor(pickColor(contactHashCode));
		if (isValidLetterIdentifier(firstChar)) {
			letterBuffer[0] = Character.toUpperCase(firstChar);
			textPaint.setTextSize(fontSize);
			textPaint.getTextBounds(letterBuffer, 0, 1, textBounds);
			final int xPos = width / 2;
			final int yPos = height / 2
					+ (int) ((textBounds.bottom - textBounds.top) / 2.0f);
			c.drawText(letterBuffer, 0, 1, xPos, yPos, textPaint);
		} else {
			c.drawBitmap(defaultIcon, 0f, 0f, null);
		}

		return bitmap;
	}


}
