/*
 * ImageView that takes the width its parent offers and sets its height to keep the drawable's
 * aspect ratio, rounding up.
 */
package com.sydevio.datebox.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// For example, width 300 with a 400x200 drawable gives ceil(300*200/400) = 150. With
			// no drawable, or an intrinsic width of 0 or less, the default ImageView measuring
			// applies.
			int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
