package com.zennotor.petvet.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.zennotor.petvet.R;

/**
 * Dialog with a rating bar and a button. The button hands the rating to the listener, which is
 * responsible for dismissing the dialog.
 */
public class RateDialogFragment extends DialogFragment {

    /**
     * Receives the rating chosen in the dialog.
     */
    public interface RateListener {
        void rate(float value);
    }

    /**
     * Set by newInstance only, so it is null when the system recreates the fragment.
     */
    private RateListener listener;

    public RateDialogFragment() {
        // Required empty public constructor
    }

    public static RateDialogFragment newInstance(RateListener listener) {
        RateDialogFragment fragment = new RateDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_dialog, container, false);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        Button rateBtn = (Button) view.findViewById(R.id.rateBtn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rate(ratingBar.getRating());
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }
}
