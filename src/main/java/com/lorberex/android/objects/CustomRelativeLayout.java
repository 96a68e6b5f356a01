/*
 * A RelativeLayout that finds a header, a footer and six shadow views among its children once
 * inflation is done. On each intercepted touch event it flips all eight between visible and
 * invisible together. The header's shown state decides the direction for the whole group, so the
 * eight stay in step only while no other code changes one of them alone.
 */
package com.lorberex.android.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorberex.android.R;

public class CustomRelativeLayout extends RelativeLayout{
	
	private RelativeLayout headerRelativeLayout;
	private RelativeLayout footerRelativeLayout; 
	
	private View shadow1;
	private View shadow2;
	private View shadow3;
	private View shadow4;
	private View shadow5; 
	private View shadow6;
	
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// The children exist only once the layout is inflated, not yet in the constructor
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// findViewById returns null for an id absent from the inflated layout; the touch handler
		// would then throw a NullPointerException, so the layout must contain all eight ids.
		headerRelativeLayout = (RelativeLayout) findViewById(R.id.WallpapersPagerHeader);
		footerRelativeLayout  = (RelativeLayout) findViewById(R.id.WallpapersPagerFooter);
		
		shadow1 = findViewById(R.id.shadow1);
		shadow2 = findViewById(R.id.shadow2);
		shadow3 = findViewById(R.id.shadow3);
		shadow4 = findViewById(R.id.shadow4);
		shadow5 = findViewById(R.id.shadow5);
		shadow6 = findViewById(R.id.shadow6);
	}
	
	// Toggles the header, footer and shadows on every touch and consumes the event
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// isShown is also false when an ancestor is hidden or the view is detached, and in that
		// case this branch makes all eight views visible.
		if(headerRelativeLayout.isShown()){
			headerRelativeLayout.setVisibility(View.INVISIBLE);
			footerRelativeLayout.setVisibility(View.INVISIBLE);
			shadow1.setVisibility(View.INVISIBLE);
			shadow2.setVisibility(View.INVISIBLE);
			shadow3.setVisibility(View.INVISIBLE);
			shadow4.setVisibility(View.INVISIBLE);
			shadow5.setVisibility(View.INVISIBLE);
			shadow6.setVisibility(View.INVISIBLE);
			
		}else{
			headerRelativeLayout.setVisibility(View.VISIBLE);
			footerRelativeLayout.setVisibility(View.VISIBLE);
			shadow1.setVisibility(View.VISIBLE);
			shadow2.setVisibility(View.VISIBLE);
			shadow3.setVisibility(View.VISIBLE);
			shadow4.setVisibility(View.VISIBLE);
			shadow5.setVisibility(View.VISIBLE);
			shadow6.setVisibility(View.VISIBLE);
		}
		
		// Returning true takes the touch stream away from the children, so views inside this
		// layout do not get these gestures.
		return  true;
		
	}
	
	
}
