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
	
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5; 
	private View view6;
	
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// The children exist only once the layout is inflated, not yet in the constructor
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		headerRelativeLayout = (RelativeLayout) findViewById(R.id.WallpapersPagerHeader);
		footerRelativeLayout  = (RelativeLayout) findViewById(R.id.WallpapersPagerFooter);
		
		view1 = findViewById(R.id.shadow1);
		view2 = findViewById(R.id.shadow2);
		view3 = findViewById(R.id.shadow3);
		view4 = findViewById(R.id.shadow4);
		view5 = findViewById(R.id.shadow5);
		view6 = findViewById(R.id.shadow6);
	}
	
	// Toggles the header, footer and shadows on every touch and consumes the event
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(headerRelativeLayout.isShown()){
			headerRelativeLayout.setVisibility(View.INVISIBLE);
			footerRelativeLayout.setVisibility(View.INVISIBLE);
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);
			view5.setVisibility(View.INVISIBLE);
			view6.setVisibility(View.INVISIBLE);
			
		}else{
			headerRelativeLayout.setVisibility(View.VISIBLE);
			footerRelativeLayout.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			view4.setVisibility(View.VISIBLE);
			view5.setVisibility(View.VISIBLE);
			view6.setVisibility(View.VISIBLE);
		}
		
		return  true;
		
	}
	
	
}
