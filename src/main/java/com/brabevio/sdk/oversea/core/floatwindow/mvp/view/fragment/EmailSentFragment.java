/*
 * A one-button page inflated from the email-sent layout; tapping the button pops this page off the
 * back stack.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * Tells the user the email is bound; the button goes back.
 */
public class EmailSentFragment extends BaseFragment {

    private Button backButton;

    /**
     * Arguments are attached only when data is non-null; the code of this class never reads them.
     */
    public static EmailSentFragment newInstance(Bundle data) {
        EmailSentFragment fragment = new EmailSentFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // No state is saved or sent; the tap only returns to the page below.
        popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_email_sent", getActivity()), null);
        // The back button is the only view bound, and this fragment is its click listener.
        backButton = contentView.findViewById(ResourcesUtils.getID("tr_back_btn", getActivity()));
        backButton.setOnClickListener(this);
        return contentView;
    }
}
