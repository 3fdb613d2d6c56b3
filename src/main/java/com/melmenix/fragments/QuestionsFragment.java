/*
 * Shows one question and its answer. newInstance stores both strings in the arguments bundle under
 * "ques" and "ans", and onCreateView reads them back after inflating and binding. setData then
 * writes them into the two text views. The fragment must be created through newInstance so that
 * the arguments exist when the view is built.
 */
package com.melmenix.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.customviews.CustomTextView;

public class QuestionsFragment extends Fragment {


    @BindView(R.id.tv_question)
    CustomTextView tvQuestion;
    @BindView(R.id.tv_answer)
    CustomTextView tvAnswer;

    private String ques;
    private String ans;

    /**
     * The values are kept in arguments rather than fields, so the system can restore them when it
     * recreates the fragment.
     */
    public static Fragment newInstance(String ques, String ans) {
        QuestionsFragment mInstance = new QuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ques", ques);
        bundle.putString("ans", ans);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_questions_melmenix, container, false);
                break;
            default:
                break;
        }
        // Binding comes before setData, because setData writes into the bound text views.
        ButterKnife.bind(this, view);
        ques = getArguments().getString("ques");
        ans = getArguments().getString("ans");
        setData();
        return view;
    }

    private void setData() {
        tvQuestion.setText(ques);
        tvAnswer.setText(ans);
    }

}
