/*
 * Shows a three-page swipeable introduction and, on its last page, a button that ends it. Pressing
 * the button stores false under the IS_FIRST_IN key in the preferences file of the same name. It
 * then opens the main screen when the saved SIM number is empty or equals the current card's
 * ICCID, and the login screen otherwise, and finishes. The pager must be built before initEvent
 * runs, because initEvent wires up the button that initViewPager looks up.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.permissions.PermissionsUtil;
import com.pelberex.onekiss.util.PhoneHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 引导界面
 * @describe 引导界面
 */
public class GuideActivity extends OneKissBaseActivity implements
        View.OnClickListener {
    private ViewPager mViewPager;
    /**
     * Page views in display order; the adapter takes its count and items from this list, and its
     * last index is the page that shows the button.
     */
    private List<View> list;
    private Button btnViewPager;
    private ImageView ivPage1;
    private ImageView ivPage2;
    private ImageView ivPage3;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        activity = this;
        // Order matters: initViewPager finds btnViewPager, which initEvent then uses, so swapping
        // these calls would set a listener on a null button.
        initViewPager();
        initEvent();
        PermissionsUtil.checkAndRequestPermissions(GuideActivity.this, PermissionsUtil.PermissionType.Special);
    }

    private void initViewPager() {
        btnViewPager = (Button) findViewById(R.id.btn_viewPager);
        list = new ArrayList<>();
        ivPage1 = new ImageView(this);
        ivPage2 = new ImageView(this);
        ivPage3 = new ImageView(this);
        ivPage1.setBackgroundResource(com.pelberex.onekiss.jtt.R.drawable.iv_page1);
        ivPage2.setBackgroundResource(com.pelberex.onekiss.jtt.R.drawable.iv_page2);
        ivPage3.setBackgroundResource(com.pelberex.onekiss.jtt.R.drawable.iv_page3);
        list.add(ivPage1);
        list.add(ivPage2);
        list.add(ivPage3);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mViewPager.setAdapter(new MyPagerAdapter());

        // With three pages only position 2 shows the button; swiping back to position 0 or 1 hides
        // it again with GONE.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == list.size() - 1) {
                    btnViewPager.setVisibility(android.view.View.VISIBLE);
                } else {
                    btnViewPager.setVisibility(android.view.View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void initEvent() {
        btnViewPager.setOnClickListener(this);

    }

    private boolean isSameICCID() {
        String iccid = PhoneHelper.instance(activity).getICCID();
        String simno = SharePreferenceManager.instance().getSIMNo(this);
        // An empty or null saved SIM number counts as a match, so a device with no saved card goes
        // to the main screen; otherwise the saved value must equal the current ICCID exactly.
        return StringUtils.isEmptyNull(simno) ? true : simno.equals(iccid);
    }

    /**
     * Serves the fixed list of pre-built views; each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same list view that instantiateItem added, so the view can be added
            // again when the pager brings that page back.
            container.removeView(list.get(position));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_viewPager:
                SharedPreferences sp;
                // The flag is stored in a preferences file named by the same constant as its key;
                // it is committed before leaving, so the next start no longer reads it as a first
                // run.
                sp = getSharedPreferences(WelcomeActivity.IS_FIRST_IN, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                //存入boolean类型的数据
                editor.putBoolean(WelcomeActivity.IS_FIRST_IN, false);
                //提交当前数据
                editor.commit();
                // The next screen is chosen only after the flag is written, so neither path
                // returns to this guide on a later start.
                if (isSameICCID()) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                // 结束掉当前的activity
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return activity;
    }

}
