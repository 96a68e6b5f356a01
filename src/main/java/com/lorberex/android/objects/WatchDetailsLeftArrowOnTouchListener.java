/*
 * Touch listener for a left arrow image tied to a fixed position. While that position is above 0,
 * a press shows the selected drawable. A release restores the normal drawable and reports position
 * minus one, so position 3 reports 2. A cancel restores the drawable without reporting.
 */
package com.lorberex.android.objects;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorberex.android.R;

public class WatchDetailsLeftArrowOnTouchListener implements View.OnTouchListener {

	private ImageView leftArrow;
	private int position;
	private LeftArrowTouchUpListener mListener;
	
	public interface LeftArrowTouchUpListener{
		public void onLeftArrowTouchUp(int position);
	}
	
	public WatchDetailsLeftArrowOnTouchListener(LeftArrowTouchUpListener mListener, int position, ImageView leftArrow){
		this.leftArrow = leftArrow;
		this.position = position;
		this.mListener = mListener;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// At position 0 the arrow never changes and the callback never fires, yet the event is
		// still consumed.
		if(position > 0){
			if(event.getAction() == event.ACTION_DOWN){
				leftArrow.setImageResource(R.drawable.watch_details_left_arrow_selected);
			}else if(event.getAction() == event.ACTION_UP){
				leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
				mListener.onLeftArrowTouchUp(position-1);
			}else if(event.getAction() == event.ACTION_CANCEL){
				leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
			}
		}
		
		// Returning true for the press is what lets this listener receive the later release and
		// cancel events of the same gesture.
		return true;
	}

}
