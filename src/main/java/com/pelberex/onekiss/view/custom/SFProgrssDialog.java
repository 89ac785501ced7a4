/*
 * Shows a centred loading dialog with an animated image and optional text. It uses one static
 * instance: createProgrssDialog dismisses any dialog still showing, builds a new one and picks a
 * layout with or without a text area. setMessage works on that static instance, so it has to be
 * called after createProgrssDialog. It starts the animation drawable that matches the mode. The
 * caller shows the dialog.
 */
package com.pelberex.onekiss.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;

public class SFProgrssDialog extends Dialog {
    /**
     * Shared by every caller. Each create call replaces it, so setMessage always acts on the
     * newest dialog.
     */
    private static SFProgrssDialog m_progrssDialog = null;
    private AnimationDrawable animationDrawable;

    private SFProgrssDialog(Context context, int theme) {
        super(context, theme);
    }

    public static SFProgrssDialog createProgrssDialog(Context context, boolean isShowText) {
        // A previous dialog is closed only if it is still showing. One that was built but never
        // shown is just replaced.
        if (m_progrssDialog != null && m_progrssDialog.isShowing()) {
            m_progrssDialog.dismiss();
            m_progrssDialog = null;
        }
        m_progrssDialog = new SFProgrssDialog(context, R.style.SF_pressDialogCustom);
        if (isShowText) {
            m_progrssDialog.setContentView(R.layout.dialog_layout);
        } else {
            m_progrssDialog.setContentView(R.layout.dialog_layout2);
        }
        m_progrssDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return m_progrssDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (m_progrssDialog == null) {
            return;
        }
    }

    /**
     * Both modes look up tvContent and ivLoading, so whichever layout was chosen must contain both
     * views. The image resource has to be an AnimationDrawable or the cast fails.
     */
    public SFProgrssDialog setMessage(String msg, boolean isShowText) {
        TextView loadingTextView = (TextView) m_progrssDialog.findViewById(R.id.tvContent);
        ImageView ivLoading = (ImageView) m_progrssDialog.findViewById(R.id.ivLoading);

        if (isShowText) {
            // Empty or null text hides the label, so only the animation is shown.
            if (!StringUtils.isEmptyNull(msg)) {
                loadingTextView.setText(msg);
                loadingTextView.setVisibility(View.VISIBLE);
            } else {
                loadingTextView.setVisibility(View.GONE);
            }
            ivLoading.setImageResource(R.drawable.dialog_loading);
            animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
            animationDrawable.start();
        } else {
            loadingTextView.setVisibility(View.GONE);
            ivLoading.setImageResource(R.drawable.welcome_loading);
            animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
            animationDrawable.start();
        }
        return m_progrssDialog;
    }

}
