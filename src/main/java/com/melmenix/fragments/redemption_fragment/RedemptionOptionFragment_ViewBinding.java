package com.melmenix.fragments.redemption_fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melmenix.R;
import com.melmenix.customviews.CustomButton;

public class RedemptionOptionFragment_ViewBinding<T extends RedemptionOptionFragment> implements Unbinder {
  protected T target;

  private View btnNextView;

  @UiThread
  public RedemptionOptionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.radioGroupOptions = Utils.findRequiredViewAsType(source, R.id.radio_group_options, "field 'radioGroupOptions'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", CustomButton.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.radioGroupOptions = null;
    target.btnNext = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
