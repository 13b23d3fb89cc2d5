/*
 * HelpActivity shows help pages in a title-less ViewPager with next and previous buttons, swipe
 * gestures, and a slide-down exit animation. The adapter receives both buttons, and the listeners
 * call back into nextPage and previousPage.
 */
package com.melterio.tetrocrate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageButton;

public class HelpActivity extends Activity
{
  HelpPagerAdapter adapter;
  ViewPager        pager;

  void nextPage ()
  {
    // Moving past the last page closes the activity.
    if ((pager.getCurrentItem() + 1) >= adapter.getPageCount()) {
      finish();
    }
    pager.setCurrentItem(pager.getCurrentItem() + 1);
  }

  void previousPage ()
  {
    pager.setCurrentItem(pager.getCurrentItem() - 1);
  }

  @Override
  public void finish ()
  {
    super.finish();
    overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_down);
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    // The no-title feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help);
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    nextButton.setOnClickListener(new NextClickListener(this));
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    prevButton.setOnClickListener(new PrevClickListener(this));
    adapter = new HelpPagerAdapter(nextButton, prevButton);
    pager   = (ViewPager)findViewById(R.id.pager);
    pager.setAdapter(adapter);
    // Touches on the pager go through a gesture detector that can change pages.
    GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new PagerGestureListener(this));
    pager.setOnTouchListener(new PagerTouchListener(this, gestureDetector));
  }
}
