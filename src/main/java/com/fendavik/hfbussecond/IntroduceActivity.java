/*
 * Shows a four-page swipeable introduction, with a row of indicator dots, before closing itself.
 * onCreate builds the pages and dots through initPage. Touches on the flipper go through onTouch
 * to the gesture detector, which calls back into onFling. onFling moves between pages, or finishes
 * the activity after the last page, and then repaints the dots from the current page's tag. The
 * nested Am class supplies the slide animations for each direction.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;

public class IntroduceActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnTouchListener,View.OnClickListener {
	/**
	 * Reports gestures back to this activity, which is its listener. It is fed only by onTouch on
	 * the flipper.
	 */
	private GestureDetector mGestureDetector;
	private ViewFlipper mFlipper;
	/**
	 * Ends at 4 after initPage. It sizes the dot array, and onFling uses it to find the last page
	 * index.
	 */
	private int mPageCount = 0;
	private Button mSkipButton;

	private ViewGroup group;
	private ImageView imageView;
	/**
	 * Indicator dots, indexed by page number, so a page's tag is also its dot's index.
	 */
	private ImageView[] imageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stored theme must be set before super.onCreate and setContentView so the layout
		// inflates with it. The default -1 means no theme is stored, and the manifest theme is
		// kept.
		SharedPreferences sp = this.getSharedPreferences("THEME",
				Context.MODE_PRIVATE);
		int theme = sp.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			this.setTheme(theme);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_what_new);
		mFlipper = (ViewFlipper) this.findViewById(R.id.viewflipper);
		mSkipButton = (Button) this.findViewById(R.id.what_new_skip);
		mSkipButton.setOnClickListener(this);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(true);

		// onDown returns false, so the detector never consumes the down event. Being
		// long-clickable makes the flipper's own touch handling consume it, so the move and up
		// events still arrive and a fling can be detected.
		mFlipper.setOnTouchListener(this);
		mFlipper.setLongClickable(true);
		initPage();

	}
	
	/**
	 * Adds the pages in order with tags 0 to 3 and shows page 0. It then builds one dot per page.
	 */
	private void initPage() {
				
		mPageCount = 0;
		ImageView img1 = new ImageView(this);
		img1.setImageResource(R.drawable.introduction1);
		img1.setTag(mPageCount);
		mFlipper.addView(img1);
		
		mPageCount++;		
		ImageView img2 = new ImageView(this);
		
		img2.setTag(mPageCount);
		img2.setImageResource(R.drawable.introduction2);
		mFlipper.addView(img2);
		
		mPageCount++;		
		ImageView img3 = new ImageView(this);
		
		img3.setTag(mPageCount);
		img3.setImageResource(R.drawable.introduction3);
		mFlipper.addView(img3);
		
		mPageCount++;		
		ImageView img4 = new ImageView(this);		
		
		img4.setTag(mPageCount);
		img4.setImageResource(R.drawable.introduction4);
		mFlipper.addView(img4);		
		
		mPageCount++;
		mFlipper.setDisplayedChild(0);
		
		
		// one indicator dot per page, the first one selected
		imageViews = new ImageView[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            imageView = new ImageView(this);
            imageViews[i] = imageView;

            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.dot_selected);
            } else {
                imageViews[i].setImageResource(R.drawable.dot_normal);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 0);
            imageViews[i].setLayoutParams(params);
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels, so the gap between dots does not scale with screen
            // density.
            layoutParams.leftMargin = 8;
            layoutParams.rightMargin = 8;
            imageViews[i].setLayoutParams(layoutParams);
            group.addView(imageViews[i]);
        }       
           
	}


	/**
	 * Forwards every flipper touch to the detector and returns whatever the detector reports.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Distances are in pixels and measured horizontally only. For example, a start at x=300 and an
	 * end at x=150 gives _right=150. That is over 100, so if the speed is also over 100 px/s, the
	 * flipper moves to the next page. Always returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		final int FLING_MIN_DISTANCE = 100;			
		int _right =(int)(e1.getX() - e2.getX());
		int _left = (int)(e2.getX() - e1.getX());
		if (_left > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > 100) {
			// Moving the finger rightwards goes back a page. On page 0 the animations are set but
			// no page changes.
			mFlipper.setInAnimation(Am.InLeftAnimation());
			mFlipper.setOutAnimation(Am.OutRightAnimation());
			int viewIndex = (Integer) mFlipper.getCurrentView().getTag();
			if (viewIndex != 0)
				mFlipper.showPrevious();
		}
		else if (_right > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > 100) {
			mFlipper.setInAnimation(Am.InRightAnimation());
			mFlipper.setOutAnimation(Am.OutLeftAnimation());
			int viewIndex = (Integer) mFlipper.getCurrentView().getTag();
			// swiping past the last page closes the introduction
			if (viewIndex == mPageCount -1 ){
				finish();
			}
			else
			   mFlipper.showNext();
		}
		// Every pass marks the current page's dot selected and resets the others. When the loop
		// ends, exactly one dot is selected.
		for (int i = 0; i < imageViews.length; i++) {
        	 
            imageViews[(Integer) mFlipper.getCurrentView().getTag()].setImageResource(R.drawable.dot_selected);
            if ((Integer) mFlipper.getCurrentView().getTag() != i) {
                imageViews[i].setImageResource(R.drawable.dot_normal);
            
            }

            
        }
		return false;
	}
	
	

	@Override
	public void onLongPress(MotionEvent e) {
	}

	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	
	/**
	 * Builds slide animations whose offsets are fractions of the view's own width, each lasting
	 * 500 ms and slowing towards the end. The In-Left/Out-Right pair is used for going back, and
	 * In-Right/Out-Left for going forward.
	 */
	static class Am {

        public static TranslateAnimation InLeftAnimation(){
            TranslateAnimation am = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
            am.setDuration(500);
            am.setInterpolator(new DecelerateInterpolator());
            return am;
        }

        public static TranslateAnimation OutRightAnimation(){
            TranslateAnimation am = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,  1.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
            am.setDuration(500);
            am.setInterpolator(new DecelerateInterpolator());
            return am;
        }

        public static TranslateAnimation InRightAnimation(){
            TranslateAnimation am = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF,  0f, Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
            am.setDuration(500);
            am.setInterpolator(new DecelerateInterpolator());
            return am;
        }

        public static TranslateAnimation OutLeftAnimation(){
            TranslateAnimation am = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,  -1.0f, Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
            am.setDuration(500);
            am.setInterpolator(new DecelerateInterpolator());
            return am;
        }

	}


	/**
	 * The skip button closes the introduction from any page.
	 */
	@Override
	public void onClick(View v) {
		if(v == mSkipButton){
			finish();		
		}
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Pairs with the onPause call so the analytics agent can time how long this screen is
		// visible.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
