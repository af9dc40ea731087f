/*
 * Draws a red circular count badge over the top-right corner of an image. setNum stores the count
 * and a divisor for the badge size, then requests a redraw. onDraw recomputes the radius, colors
 * and text position from the current width and padding on every pass. Counts above 99 are shown as
 * "99+", and counts of zero or below draw a fully transparent circle.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NumImageView extends ImageView {

	public NumImageView(Context context) {
		super(context);
	}

	public NumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int num = 0;
	private int paddingRight;
	private int paddingTop;
	private float exRadius;
	private int size = 6;

	public void setNum(int num,int size) {
		// A size of 0 falls back to 6 so the width is never divided by zero; a negative size is
		// kept as given.
		this.size = size == 0 ? 6 : size;
		this.num = num;
		invalidate();
	}

	private float mTextSize;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (num > 0) {
			// 计算原点半径和字体大小
			exRadius = (getWidth() / size);
			mTextSize = num < 10 ? exRadius + 5 : exRadius;
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFFFF4444);
			paint.setStyle(Paint.Style.FILL);
			// The circle sits one radius in from the right edge, shifted further left by half the
			// right padding and down by half the top padding.
			canvas.drawCircle(getWidth() - exRadius - paddingRight /2, exRadius + paddingTop / 2, exRadius, paint);
			
			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(mTextSize);
			String countText = "";
			float textX = 0;
			if(num > 99) {
				countText = "99+";
				// Wider strings start further left, by more than half the text size, so that they
				// stay roughly centered on the circle.
				textX = getWidth() - exRadius - mTextSize + 2 - paddingRight /2;
			}else {
				countText = String.valueOf(num);
				if(num < 10) {
					textX = getWidth() - exRadius - mTextSize/4 - paddingRight /2;
				}else {
					textX = getWidth() - exRadius - mTextSize / 2 - paddingRight /2;
				}
				
			}
			// Moving the baseline down by a third of the text size roughly centers the digits
			// vertically.
			canvas.drawText(countText, textX, exRadius + mTextSize / 3 + paddingTop / 2, paint);
		}else {

			// 计算原点半径
			exRadius = (getWidth() / size);
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Zero alpha, so this circle leaves nothing visible.
			paint.setColor(0x00000000);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(getWidth() - exRadius - paddingRight /2, exRadius + paddingTop / 2, exRadius, paint);
		}
	}

}
