package com.melmenix.fragments.redemption_fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melmenix.R;
import com.melmenix.customviews.CustomButton;
import com.melmenix.customviews.CustomTextView;

public class RedemptionFieldFragment_ViewBinding<T extends RedemptionFieldFragment> implements Unbinder {
  protected T target;

  private View btnRedeemView;

  @UiThread
  public RedemptionFieldFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.llDynamicViews = Utils.findRequiredViewAsType(source, R.id.ll_dynamic_views, "field 'llDynamicViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_redeem, "field 'btnRedeem' and method 'onClick'");
    target.btnRedeem = Utils.castView(view, R.id.btn_redeem, "field 'btnRedeem'", CustomButton.class);
    btnRedeemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tvOptionName = Utils.findRequiredViewAsType(source, R.id.tv_option_name, "field 'tvOptionName'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llDynamicViews = null;
    target.btnRedeem = null;
    target.tvOptionName = null;

    btnRedeemView.setOnClickListener(null);
    btnRedeemView = null;

    this.target = null;
  }
}
