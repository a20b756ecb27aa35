/*
 * Shows a full-content overlay that either closes itself after a delay or counts down whole
 * seconds and then reveals a close button. Both static helpers create the fragment, attach the
 * listener and add it into the activity's android.R.id.content container, committing even after
 * state has been saved; only showWithCountdown passes arguments. onCreateView reads those
 * arguments and posts work on the shared handler. onDestroyView cancels that work and then
 * notifies the listener.
 */
package com.jaltetix.photo.editor.ad.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltetix.photo.editor.collage.maker.R;

/**
 * Without a countdown, both views stay hidden and dismiss() runs after countTime. With one, the close
 * view appears only once the count runs out.
 */
public class CountdownDialogFragment extends DialogFragment {

    /**
     * Read from the arguments in onCreateView; with arguments but no flag it is false, so the
     * fragment closes itself.
     */
    private boolean showCountdown;
    /**
     * Milliseconds. The default is 1550 when arguments lack the key and 1950 when there are no
     * arguments; the ticker also counts it down.
     */
    private long countTime;
    private TextView countText;
    private View closeView;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * One handler carries both the delayed dismiss() and every ticker, so a single
     * removeCallbacksAndMessages(null) in onDestroyView clears all of them.
     */
    private Handler handler = new Handler();

    /**
     * Without arguments, onCreateView takes the no-countdown branch with 1950 ms.
     */
    public static void show(androidx.appcompat.app.AppCompatActivity activity, DialogInterface.OnDismissListener dismissListener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CountdownDialogFragment dialogFragment = new CountdownDialogFragment();
        dialogFragment.setDismissListener(dismissListener);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFragment);
        ft.commitAllowingStateLoss();
    }

    public static void showWithCountdown(androidx.appcompat.app.AppCompatActivity activity, DialogInterface.OnDismissListener dismissListener,
                                         boolean showCountdown, long countTime) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CountdownDialogFragment dialogFragment = new CountdownDialogFragment();
        dialogFragment.setDismissListener(dismissListener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showCountdown",showCountdown);
        bundle.putLong("countTime",countTime);
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, dialogFragment);
        ft.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inter_alert, container, false);
        countText = rootView.findViewById(R.id.tv_count);
        closeView = rootView.findViewById(R.id.iv_close);
        // The close view is wired up in both branches, but it only becomes visible at the end of a
        // countdown.
        closeView.setOnClickListener(v-> dismiss());

        Bundle bundle = getArguments();
        if (bundle!=null) {
            showCountdown = bundle.getBoolean("showCountdown",false);
            countTime = bundle.getLong("countTime",1550);
        } else {
            showCountdown = false;
            countTime = 1950;
        }
        if (!showCountdown) {
            closeView.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, countTime);
        } else {
            closeView.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.VISIBLE);
            // Integer division drops the remainder, e.g. 3500 ms shows "3".
            countText.setText(""+countTime/1000);
            // The first tick runs one second after the view is created.
            handler.postDelayed(new CountdownTicker(),1000);

        }

        return rootView;
    }

    /**
     * Each run takes off one second and posts a new ticker while time remains. Trace for 3500: "2"
     * (2500), "1" (1500), "0" (500), then "0" again at -500, which swaps the text for the close
     * view.
     */
    private class CountdownTicker implements Runnable {
        @Override
        public void run() {
            countTime -=1000;
            countText.setText(""+countTime/1000);
            if (countTime>0) {
                handler.postDelayed(new CountdownTicker(),1000);
            } else {
                countText.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending ticker and the delayed dismiss() so neither runs after this point.
        handler.removeCallbacksAndMessages(null);
        // The listener is called with a null dialog each time the view is destroyed, whether that
        // came from the close view, the timer or the fragment being removed.
        if (dismissListener!=null) {
            dismissListener.onDismiss(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus in touch mode lets the root view receive the key events that the listener below
        // consumes.
        if (getView()!=null)
            getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Swallow the back key while this fragment is shown.
        getView().setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
            }
            return false;
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
