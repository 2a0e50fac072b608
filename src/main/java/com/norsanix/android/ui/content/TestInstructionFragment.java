/*
 * Builds one page of the pre-test instructions, showing a text and an image chosen by page number
 * and test type. newInstance stores both values in the fragment's arguments, which survive
 * recreation, and onCreateView reads them back. The fragment must be created through newInstance
 * so that getArguments is non-null.
 */
package com.norsanix.android.ui.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsanix.Utilities.ContentConstants;
import com.norsanix.student.R;

public class TestInstructionFragment extends Fragment {

    public static TestInstructionFragment newInstance(int sectionNumber, String testType) {
        TestInstructionFragment fragment = new TestInstructionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("test_type", testType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_instruction, container, false);
        TextView descView = (TextView) rootView.findViewById(R.id.desc_label);
        ImageView sectionImageView = (ImageView) rootView.findViewById(R.id.section_img);
        String testType = getArguments().getString("test_type");
        // Pages 0 and 2 have separate versions for objective tests, while pages 1 and 3 are the
        // same for every type; any other number leaves the layout's default text and image.
        switch (getArguments().getInt("section_number")) {
            case 0:
                // Calling equals on the constant's string means a null testType does not throw and
                // takes the non-objective branch.
                if (ContentConstants.TestType.OBJECTIVE.toString().equals(testType)) {
                    descView.setText(R.string.testInstruction_obj1);
                    sectionImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.test_instruction_obj_svg1));
                } else {
                    descView.setText(R.string.testInstruction1);
                    sectionImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.test_instruction_svg1));
                }
                break;
            case 1:
                descView.setText(R.string.testInstruction2);
                sectionImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.test_instruction_svg2));
                break;
            case 2:
                if (ContentConstants.TestType.OBJECTIVE.toString().equals(testType)) {
                    descView.setText(R.string.testInstruction_obj3);
                    sectionImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.test_instruction_obj_svg3));
                } else {
                    descView.setText(R.string.testInstruction3);
                    sectionImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.test_instruction_svg3));
                }
                break;
            case 3:
                descView.setText(R.string.testInstruction4);
                sectionImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.test_instruction_svg4));
                break;
            default:
                break;
        }
        return rootView;
    }
}
