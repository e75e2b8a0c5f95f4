/*
 * Shows a bottom sheet as a fragment added over android.R.id.content. Builder puts the titles and
 * the touch-outside flag into the arguments, sets the listener on the instance and adds it.
 * onCreateView builds a dimmed full-screen FrameLayout holding a white vertical panel, with one
 * button per other title and the cancel button last. Every way out runs through dismiss(), which
 * removes the fragment once and tells the listener whether the sheet was cancelled.
 */
package com.melrarel.driver.utility;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen, over the activity's content (android.R.id.content),
 * with a cancel button below the others. Build it with createBuilder(...)...show().
 */
public class ActionSheet extends Fragment {

    private static final String TAG = "actionSheet";
    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    private ActionSheetListener mListener;
    private FragmentManager mFragmentManager;
    /**
     * Starts true so dismiss() before show() returns at once, never touching the still null
     * mFragmentManager.
     */
    private boolean isDismissed = true;
    /**
     * Stays true unless one of the other buttons is tapped, so the cancel button and a tap outside
     * report a cancel.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    private void show(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        isDismissed = false;
        // commitAllowingStateLoss lets the sheet be added even after the activity saved its state,
        // where commit would throw; such a change may be lost if the activity is recreated.
        fragmentManager.beginTransaction().add(android.R.id.content, this, TAG).commitAllowingStateLoss();
    }

    /**
     * Removes the sheet; the listener's onDismiss tells whether it was cancelled. Does nothing when
     * it is already dismissed.
     */
    public void dismiss() {
        if (isDismissed) {
            return;
        }
        // Set before the removal and the callback, so any later call, from another button or the
        // background, returns early and the listener is told only once.
        isDismissed = true;
        mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // re-added by the recreated activity, which holds no listener for it: drop it
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();

        // dimmed background over the whole content; a touch on it cancels when allowed
        FrameLayout background = new FrameLayout(context);
        // Black at alpha 136 of 255, about 53 percent opaque, so the screen stays visible under
        // the sheet.
        background.setBackgroundColor(Color.argb(136, 0, 0, 0));
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the arguments at tap time. The Builder's default is false, so a tap
                // outside does nothing unless setCancelableOnTouchOutside(true) was called.
                if (getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE)) {
                    dismiss();
                }
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // keeps touches between the buttons from reaching the background
        panel.setClickable(true);

        String[] otherButtonTitles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
        // null when setOtherButtonTitles was never called, which leaves only the cancel button.
        if (otherButtonTitles != null) {
            for (int i = 0; i < otherButtonTitles.length; i++) {
                // A final copy of i for the click listener. The index sent to the listener is the
                // title's position, so with titles "A", "B" a tap on B gives 1.
                final int index = i;
                Button button = new Button(context);
                button.setText(otherButtonTitles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before the listener and dismiss() run, so onDismiss then
                        // receives false.
                        isCancel = false;
                        if (mListener != null) {
                            mListener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        dismiss();
                    }
                });
                panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        Button cancelButton = new Button(context);
        cancelButton.setText(args.getString(ARG_CANCEL_BUTTON_TITLE));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // WRAP_CONTENT height and Gravity.BOTTOM keep the panel at the foot of the dimmed
        // background, with the cancel button lowest because it was added last.
        background.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return background;
    }

    public static class Builder {

        private FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Adds the sheet to the screen and returns it.
         */
        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(args);
            // Set on the instance rather than in the arguments Bundle, so it does not survive a
            // recreation of the fragment.
            actionSheet.mListener = mListener;
            actionSheet.show(mFragmentManager);
            return actionSheet;
        }
    }

    /**
     * For a tap on an other button, onOtherButtonClick is called before onDismiss; onDismiss comes
     * at most once per shown sheet.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
