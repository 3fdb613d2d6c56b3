package com.melmenix.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melmenix.R;
import com.riyagayasen.easyaccordion.AccordionView;

public class HistoryAdapter_Melmenix$MyViewHolder_ViewBinding<T extends HistoryAdapter_Melmenix.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HistoryAdapter_Melmenix$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvFeccha = Utils.findRequiredViewAsType(source, R.id.tv_feccha, "field 'tvFeccha'", TextView.class);
    target.tvtest_accordion = Utils.findRequiredViewAsType(source, R.id.test_accordion, "field 'tvtest_accordion'", AccordionView.class);
    target.detalle = Utils.findRequiredViewAsType(source, R.id.detalle, "field 'detalle'", TextView.class);
    target.tvMonte = Utils.findRequiredViewAsType(source, R.id.tv_monte, "field \'tvMonte\'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFeccha = null;
    target.tvtest_accordion = null;
    target.detalle = null;
    target.tvMonte= null;

    this.target = null;
  }
}
