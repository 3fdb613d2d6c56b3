/*
 * Renders OffersBean items as rows of title, subtitle, company name and "until" text. Row taps are
 * forwarded by adapter position to an optional RecyclerClickListener set through setClickListener.
 * The bean's image and PDF URLs are not shown in the row.
 */
package com.melmenix.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.interfaces.RecyclerClickListener;
import com.melmenix.models.OffersBean;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyViewHolder> {

    private Activity activity;
    /**
     * Held by reference, so changes the caller makes to this list appear only after the adapter is
     * notified.
     */
    private ArrayList<OffersBean> offersList;
    private RecyclerClickListener clickListener;

    public OffersAdapter(Activity activity, ArrayList<OffersBean> offersList) {
        this.activity = activity;
        this.offersList = offersList;
    }

    /**
     * Without a listener, taps on rows do nothing.
     */
    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_offers, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OffersBean offersBean = offersList.get(position);
        holder.tvOfferTitle.setText(offersBean.getTitle());
        holder.tvOfferSubtitle.setText(offersBean.getSubtitle());
        holder.tvOfferCompany.setText(offersBean.getCompanyName());
        // TextView shows a null text as empty, so bean fields that were never set leave blank
        // lines rather than failing.
        holder.tvOfferUntil.setText(offersBean.getUntil());
    }

    @Override
    public int getItemCount() {
        return offersList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_offer_title)
        TextView tvOfferTitle;
        @BindView(R.id.tv_offer_subtitle)
        TextView tvOfferSubtitle;
        @BindView(R.id.tv_offer_company)
        TextView tvOfferCompany;
        @BindView(R.id.tv_offer_until)
        TextView tvOfferUntil;

        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * The whole row is the tap target, since the constructor sets this holder as the row
         * view's click listener.
         */
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }
}
