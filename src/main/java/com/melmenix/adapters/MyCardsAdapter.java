/*
 * Shows one row per card JSONObject, giving its company name and balance. The list is read by
 * position only; nothing here changes it or handles taps.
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
import com.melmenix.constants.Constant;

import java.util.List;

import org.json.JSONObject;

public class MyCardsAdapter extends RecyclerView.Adapter<MyCardsAdapter.MyViewHolder> {

    private Activity mActivity;
    private List<JSONObject> cardsList;

    public MyCardsAdapter(Activity mActivity, List<JSONObject> cardsList) {
        this.mActivity = mActivity;
        this.cardsList = cardsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.row_my_cards, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JSONObject card = cardsList.get(position);
        // optString gives "" for a missing key, so a card without that field shows an empty text
        // instead of throwing.
        holder.tvCompanyName.setText(card.optString(Constant.NAME_COMPANY));
        // The R.string.bs text is put directly before the balance, with nothing added between
        // them. The balance is the server's text as it is, not parsed as a number.
        holder.tvBalance.setText(mActivity.getString(R.string.bs) + card.optString("balance"));
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_company_name)
        TextView tvCompanyName;
        @BindView(R.id.tv_balance)
        TextView tvBalance;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
