/*
 * A Vitamio VideoView whose measured size is replaced, after the normal measuring pass, by the
 * size offered in the parent's measure specs.
 */
package com.telvatix.hs.myview;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

public class FullVideoView extends VideoView{
	public FullVideoView(Context context) {
		super(context);
	}

	public FullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getDefaultSize(0, spec) yields the spec's size for EXACTLY and AT_MOST and 0 for
		// UNSPECIFIED, so the view fills the space its parent offers and discards the size super
		// just computed.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));

	}
}
