package com.melmenix.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melmenix.R;
import com.melmenix.customviews.CustomTextView;

public class OffersFragment_ViewBinding<T extends OffersFragment> implements Unbinder {
  protected T target;

  @UiThread
  public OffersFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rvOffers = Utils.findRequiredViewAsType(source, R.id.rv_my_cards, "field 'rvOffers'", RecyclerView.class);
    target.tvNoRecords = Utils.findRequiredViewAsType(source, R.id.tv_no_records, "field 'tvNoRecords'", CustomTextView.class);
    target.progressBarOffers = Utils.findRequiredViewAsType(source, R.id.progress_bar_mycards, "field 'progressBarOffers'", ProgressBar.class);
    target.swipeOffers = Utils.findRequiredViewAsType(source, R.id.swipe_mycards, "field 'swipeOffers'", SwipeRefreshLayout.class);
    target.tvNoInternetConnection = Utils.findRequiredViewAsType(source, R.id.tv_no_internet_connection, "field 'tvNoInternetConnection'", CustomTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvOffers = null;
    target.tvNoRecords = null;
    target.progressBarOffers = null;
    target.swipeOffers = null;
    target.tvNoInternetConnection = null;

    this.target = null;
  }
}
