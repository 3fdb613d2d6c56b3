package com.melmenix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melmenix.R;
import com.melmenix.customviews.CustomTextView;

public class QuestionsFragment_ViewBinding<T extends QuestionsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public QuestionsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", CustomTextView.class);
    target.tvAnswer = Utils.findRequiredViewAsType(source, R.id.tv_answer, "field 'tvAnswer'", CustomTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvQuestion = null;
    target.tvAnswer = null;

    this.target = null;
  }
}
