/*
 * Draws, in this order, a filled circle, the rim stroke, the progress arc and centred text, all
 * inside the view's padding. The constructor reads colours, widths, text size and the initial text
 * from layout attributes into four Paints. After that, only progress and text change, and every
 * setter posts a redraw.
 */
package com.lorvivik;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvivik.SpaceCleaner.R;

/**
 * Wheel of FragmentGraficos: a rim circle, over it an arc of progress degrees (0 to 360) and a text
 * in the middle. The worker threads of FragmentGraficos call it, so every change redraws with
 * postInvalidate().
 */
public class ProgressWheel extends View
{
	/**
	 * Sweep in degrees, drawn as given: 90 draws a quarter ring. Nothing here clamps it.
	 */
	private int progress = 0;
	/**
	 * Stays empty unless the layout or setText supplies text.
	 */
	private String text = "";
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xFF1E88E5));
		// getDimension returns pixels, so the default width of 20 is 20 px.
		barPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_barWidth, 20));
		barPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0xFFCFD8DC));
		rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_rimWidth, 20));
		rimPaint.setStyle(Paint.Style.STROKE);
		// With no circleColor set, the fill has zero alpha, so only the rim and the bar show.
		circlePaint.setColor(a.getColor(R.styleable.ProgressWheel_circleColor, 0x00000000));
		textPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, 0xFF000000));
		textPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 20));
		// CENTER alignment makes the x passed to drawText the middle of the text.
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (a.hasValue(R.styleable.ProgressWheel_text))
		{
			text = a.getString(R.styleable.ProgressWheel_text);
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Strokes are centred on the oval's edge, so half the wider stroke is pulled in on each
		// side to keep them inside the view; for example, widths 20 and 10 give an inset of 10.
		float inset = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth()) / 2;
		RectF circulo = new RectF(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		// Fill first, then rim, then arc, so the arc covers the rim.
		canvas.drawOval(circulo, circlePaint);
		canvas.drawOval(circulo, rimPaint);
		// El arco empieza arriba y avanza en el sentido de las agujas del reloj.
		canvas.drawArc(circulo, -90, progress, false, barPaint);
		// ascent is negative, so subtracting (descent + ascent) / 2 moves the baseline down to
		// centre the glyphs; for example, ascent -15 and descent 5 put it 5 below the centre.
		float y = circulo.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, circulo.centerX(), y, textPaint);
	}

	public void setText(String text)
	{
		this.text = text;
		// postInvalidate can be called from any thread.
		postInvalidate();
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
		postInvalidate();
	}

	// Un grado mas.
	public void incrementProgress()
	{
		// There is no cap at 360; each call adds one degree.
		progress++;
		postInvalidate();
	}

	// The wheel only moves when its progress changes, so stopping it keeps what it shows and redraws it.
	public void stopSpinning()
	{
		postInvalidate();
	}
}
