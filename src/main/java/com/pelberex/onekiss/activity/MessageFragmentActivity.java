/*
 * Shows two switchable message lists, a message log and a ticket log, in one fragment container
 * chosen by a radio group. onCreate first builds the title bar, views and radio listener, then
 * checks the stored login token. With a token it creates both fragments and shows the message log.
 * Without one it sends the user to LoginActivity for a result, and onActivityResult then either
 * does the same setup or closes the screen. changeFragment is the single place that swaps the
 * container's content, and both the radio listener and the setup paths use it.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.message.fragment.FragmentMessageMSG;
import com.pelberex.onekiss.message.fragment.FragmentMessageTicket;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;

public class MessageFragmentActivity extends FragmentActivity implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Holds this activity; it is assigned in onCreate before any listener can fire.
     */
    private Activity activity;
    private RadioGroup radioGroup;
    private RadioButton rbTicketLog;
    private RadioButton rbMessageLog;
    private FragmentManager fragmentManager;
    /**
     * Reassigned on every changeFragment call; each transaction is used for exactly one commit.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentMessageMSG fragmentMessageMSG;
    private FragmentMessageTicket fragmentMessageTicket;

    public static final int REQUEST_MESSAGE_CODE = 0x100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelog);
        activity = this;
        initTitleBar();
        initView();
        // The radio listener is registered before any button is checked, so the later setChecked
        // call can reach onCheckedChanged.
        intEvent();

        String token = SharePreferenceManager.instance().getToken(this);

        if (StringUtils.isEmptyNull(token)) {
            // The activity's own launch intent is retargeted rather than a new one built, so its
            // extras travel to the login screen along with is_skip; request code 1 is the one
            // onActivityResult treats as the login result.
            Intent intent = getIntent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("is_skip", true);
            startActivityForResult(intent, 1);
        } else {
            // The fragments are created only once a token exists, either here or after a
            // successful login; the null checks keep one instance of each for the life of the
            // activity.
            if (fragmentMessageMSG == null) {
                fragmentMessageMSG = new FragmentMessageMSG();
            }
            if (fragmentMessageTicket == null) {
                fragmentMessageTicket = new FragmentMessageTicket();
            }
            rbMessageLog.setChecked(true);
            // Called directly as well, because setChecked raises no change event when the button
            // is already checked, which would leave the container empty.
            changeFragment(fragmentMessageMSG);
        }

        ApplicationController.getInstance().addCurrentActivity(this);
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        rbTicketLog = (RadioButton) findViewById(R.id.rb_ticketLog);
        rbMessageLog = (RadioButton) findViewById(R.id.rb_messageLog);
        radioGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
    }

    private void initTitleBar() {
        new TitleBuilder(this).setLeftImage(R.drawable.iv_back)
                .setTitleText("我的消息").setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    private void intEvent() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons are ignored, leaving the current fragment in place.
        switch (checkedId) {
            case R.id.rb_messageLog:
                changeFragment(fragmentMessageMSG);
                break;
            case R.id.rb_ticketLog:
                changeFragment(fragmentMessageTicket);
                break;
        }
    }

    public void changeFragment(Fragment fragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment sits in mFramLayout, so only one list is attached at a
        // time; commit schedules the change rather than running it at once.
        fragmentTransaction.replace(R.id.mFramLayout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A successful login repeats the token-present setup from onCreate; a cancelled or
                // failed login closes the screen, and so does any other request code.
                if (resultCode == Activity.RESULT_OK) {
                    if (fragmentMessageMSG == null) {
                        fragmentMessageMSG = new FragmentMessageMSG();
                    }
                    if (fragmentMessageTicket == null) {
                        fragmentMessageTicket = new FragmentMessageTicket();
                    }
                    rbMessageLog.setChecked(true);
                    changeFragment(fragmentMessageMSG);
                }else{
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /***
     * 百度统计
     */
    @Override
    protected void onResume() {
        // Reports the page to Baidu statistics, paired with the matching call in onPause.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

}
