/*
 * Shows three full-background guide pages in a ViewFlipper and moves between them with horizontal
 * flings. currentIndex tracks the page on display. canClose becomes true only when the last page
 * is showing, and any fling that does not close the guide clears it first. With canClose set, a
 * left fling records the first-run status as false, opens FacelockPreferenceActivity and finishes
 * this activity.
 */
package mwcq.lock.facelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class MwcqLockGuidePagesActivity extends Activity implements
		GestureDetector.OnGestureListener {

	private GestureDetector detector;
	private ViewFlipper flipper;
	
	private boolean canClose = false;
	private int currentIndex = 0;
    

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mwcq_guide_page);

		detector = new GestureDetector(this);

		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);

		
		// Adds the pages in order, so currentIndex 0..2 matches the flipper's children.
		flipper.addView(addTextView("1"));
		flipper.addView(addTextView("2"));
		flipper.addView(addTextView("3"));
	}

	private View addTextView(String text) {
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);

		// The page number picks the background; a value outside 1 to 3 leaves the view without
		// one.
		int key = Integer.parseInt(text);

		switch (key) {
		case 1:
			tv.setBackgroundResource(R.drawable.guide_0);
			break;

		case 2:
			tv.setBackgroundResource(R.drawable.guide_1);
			
			break;

		case 3:
			tv.setBackgroundResource(R.drawable.guide_2);
			break;

		default:
			break;
		}

		return tv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the down event and e2 the up event, so a positive difference over 120 pixels means
		// the finger moved left.
		if(canClose && ((e1.getX() - e2.getX() > 120))){
			FaceLockApplication.getInstance().setFirstRunStatus(false);
    		Intent itent = new Intent();
    		itent.setClass(MwcqLockGuidePagesActivity.this, FacelockPreferenceActivity.class);
    		MwcqLockGuidePagesActivity.this.startActivity(itent);
    		MwcqLockGuidePagesActivity.this.overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
    		MwcqLockGuidePagesActivity.this.finish();
    		
			return true;
		}else{
			// Cleared before the checks below, so even a short fling on the last page means the
			// next left fling only re-arms closing; for example, at index 2 it sets index 3,
			// clamps back to 2, sets canClose and returns false.
			canClose = false;
			
			if (e1.getX() - e2.getX() > 120) {
				currentIndex++;
				if(currentIndex >= flipper.getChildCount()){
					currentIndex = flipper.getChildCount() - 1;
					canClose = true;
					return false;
				}else{
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							this, R.anim.guide_push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							this, R.anim.guide_push_left_out));
					flipper.showNext();
					
					if(currentIndex == (flipper.getChildCount() - 1)){
						canClose = true;
					}
				}
				
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				// On the first page a right fling is ignored and the event is not consumed.
				if(currentIndex == 0){
					return false;
				}
				
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.guide_push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.guide_push_right_out));
				flipper.showPrevious();
				
				if(currentIndex > 0){
					currentIndex--;
				}
				
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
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
}
