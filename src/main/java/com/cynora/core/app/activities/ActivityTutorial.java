/*
 * Shows a five-page swipeable tutorial and then moves on to the login or main screen. The
 * nextScreen intent extra picks the target, with SCREEN_HOME as the default. exit() starts that
 * activity, finishes this one with a slide animation and, on the home path only, records that the
 * tutorial was seen. exit() runs either from the cancel view or when the page listener sees a
 * scroll that stays on the last page, tracked through mCurrentPage, mPageEnd and mCallClose.
 */
package com.cynora.core.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.component.CircleIndicator.CircleIndicator;

public class ActivityTutorial extends TyngoActivity {
	
	/**
	 * Saved only by exit() on the home path, in preferences named package name + flavour. Readers
	 * must use the same file name and key.
	 */
	public static final String KEY_VIEW_HELP = "com.cynora.core.app.activities.activitytutorial.key.view.help";
	/**
	 * Values for the nextScreen extra read in onCreate; with any other value, exit() only closes
	 * the tutorial without starting a screen.
	 */
	public static final int SCREEN_HOME = 0, SCREEN_LOGIN = 1;

    private ViewPager mViewPager;
    private CircleIndicator mIndicator;

    private PagerAdapterTour mAdapterTour;
    private int mCurrentPage;
    /**
     * mPageEnd is set by a scroll-state change while the last page is selected; mCallClose makes
     * sure the swipe path calls exit() at most once.
     */
    private boolean mPageEnd, mCallClose;

    private int mNextScreen;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_tutorial);

        mCurrentPage = 0;
        mPageEnd = false;
        mCallClose = false;
        mNextScreen = SCREEN_HOME;
        
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        if(getIntent() != null) {
        	mNextScreen = getIntent().getIntExtra("nextScreen", SCREEN_HOME);
        }

        initView();
    }

    private void initView() {

        mViewPager = (ViewPager) findViewById(R.id.vwithviewpagerViewPager);

        mAdapterTour = new PagerAdapterTour(this);

        mViewPager.setAdapter(mAdapterTour);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Closes only when the scroll event that follows such a state change is for the
                // selected page; any other event clears mPageEnd. For example, with mCurrentPage
                // at 4, a state change sets mPageEnd, and a following onPageScrolled for position
                // 4 calls exit().
                if (mPageEnd && position == mCurrentPage && !mCallClose) {
                    mPageEnd = false;
                    mCallClose = true;
                    exit();
                } else {
                    mPageEnd = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state value counts, as long as the selected page is the last one (getCount()
                // - 1, which is 4).
                if (mCurrentPage == (mAdapterTour.getCount() - 1)) {
                    mPageEnd = true;
                }
            }
        });

        mIndicator = (CircleIndicator) findViewById(R.id.vwithviewpagerIndicator);
        // Binds the dot indicator to the pager so it follows page changes.
        mIndicator.setViewPager(mViewPager);

        View ivCancel = findViewById(R.id.vwithviewpagerCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }
    
    private void exit() {
    	if(mNextScreen == SCREEN_LOGIN) {
    		Intent i = new Intent(this, InicioSesion.class);
    		startActivity(i);
    	}
    	else if(mNextScreen == SCREEN_HOME) {
    		// The login path starts its screen without writing KEY_VIEW_HELP, so the tutorial
    		// counts as seen only after this branch.
    		Intent i = new Intent(this, MainTabsActivity.class);
            startActivity(i);

            // Grabo que ya vio el tutorial.
            SharedPreferences prefs = getSharedPreferences(getApplication().getPackageName() + BuildConfig.FLAVOR,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_VIEW_HELP, true);
            // commit() writes the flag to storage before the activity finishes.
            editor.commit();
    	}
        // finish() runs on every path, and the transition override comes right after it so the
        // slide applies to this close.
        finish();
        overridePendingTransition(R.anim.right_to_left_in, R.anim.left_to_right_out);
    }

    /**
     * Builds each page from the f_tutorial layout and picks its title, text and image by position.
     */
    public class PagerAdapterTour extends PagerAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public PagerAdapterTour(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Fixed at five pages; onPageScrollStateChanged uses getCount() - 1 to find the last
            // page, so changing this count also changes where the swipe closes the tutorial.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns and
            // destroyItem removes.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without being attached so it can be added to the container after its
            // content is filled in.
            View itemView = mLayoutInflater.inflate(R.layout.f_tutorial, container, false);

            int resTitle, resText, resImage;
            // Positions 1 to 4 map to tutorial pages 2 to 5; position 0 and any other value fall
            // to the default and show page 1.
            switch (position) {

                case 1:
                    resTitle = R.string.tutorial_2_title;
                    resText = R.string.tutorial_2_text;
                    resImage = R.drawable.tutorial2;
                    break;

                case 2:
                    resTitle = R.string.tutorial_3_title;
                    resText = R.string.tutorial_3_text;
                    resImage = R.drawable.tutorial3;
                    break;

                case 3:
                    resTitle = R.string.tutorial_4_title;
                    resText = R.string.tutorial_4_text;
                    resImage = R.drawable.tutorial4;
                    break;

                case 4:
                    resTitle = R.string.tutorial_5_title;
                    resText = R.string.tutorial_5_text;
                    resImage = R.drawable.tutorial5;
                    break;

                default:
                    resTitle = R.string.tutorial_1_title;
                    resText = R.string.tutorial_1_text;
                    resImage = R.drawable.tutorial1;
                    break;
            }

            TextView tvTitle = (TextView) itemView.findViewById(R.id.tutorialTitleTV);
            TextView tvText = (TextView) itemView.findViewById(R.id.tutorialTextTV);
            ImageView ivImage = (ImageView) itemView.findViewById(R.id.tutorialIV);

            // Only the body text gets the shared light typeface; the title's typeface is not
            // changed here.
            tvText.setTypeface(CynoraApplication.openSansLight);

            tvTitle.setText(resTitle);
            tvText.setText(resText);
            ivImage.setImageResource(resImage);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
