/*
 * One onboarding page. The factory stores the page index in the arguments bundle, and onCreateView
 * fills three description labels and an image from that index.
 */
package com.norsanix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsanix.student.R;

public class OnboardingFragment extends Fragment {

    /**
     * Fragment arguments are restored by the framework when the fragment is recreated, so the page
     * index survives.
     */
    public static OnboardingFragment newInstance(int sectionNumber) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);

        final TextView descLabel0 = (TextView) rootView.findViewById(R.id.desc_label0);
        final TextView descLabel1 = (TextView) rootView.findViewById(R.id.desc_label1);
        final TextView descLabel2 = (TextView) rootView.findViewById(R.id.desc_label2);
        final ImageView sectionImage = (ImageView) rootView.findViewById(R.id.section_img);

        // Indexes 0 to 2 each set their own three texts and drawable; any other index leaves the
        // layout's default content. Instances must come from newInstance, since without arguments
        // getArguments returns null and this line throws.
        switch(getArguments().getInt("section_number")) {
            case 0:
                descLabel0.setText(R.string.onboardingDesc11);
                descLabel1.setText(R.string.onboardingDesc12);
                descLabel2.setText(R.string.onboardingDesc13);
                sectionImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_svg1));
                break;
            case 1:
                descLabel0.setText(R.string.onboardingDesc21);
                descLabel1.setText(R.string.onboardingDesc22);
                descLabel2.setText(R.string.onboardingDesc23);
                sectionImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_svg2));
                break;
            case 2:
                descLabel0.setText(R.string.onboardingDesc31);
                descLabel1.setText(R.string.onboardingDesc32);
                descLabel2.setText(R.string.onboardingDesc33);
                sectionImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.onboarding_svg3));
                break;


        }
        return rootView;
    }
}
