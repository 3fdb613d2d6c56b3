/*
 * Shows any list of DialogListModel items as one-line rows of their names. Taps are reported, as a
 * view and an adapter position, to an optional RecyclerClickListener. CountryCityAdapter reuses
 * this adapter for country and city data.
 */
package com.melmenix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.interfaces.RecyclerClickListener;
import com.melmenix.models.DialogListModel;

import java.util.List;

public class GenderListAdapter extends RecyclerView.Adapter<GenderListAdapter.MyViewHolder> {

    private Context context;
    /**
     * The wildcard lets a list of any DialogListModel subclass be passed in as it is; only getName
     * is read from it.
     */
    private List<? extends DialogListModel> list;
    private RecyclerClickListener clickListener;

    public GenderListAdapter(Context context, List<? extends DialogListModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Can be set after construction. Until then, or after null is passed, taps are ignored.
     */
    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_dialog_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvDialogItem.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_dialog_item)
        TextView tvDialogItem;

        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Reports the position, not the item, so the listener must index the same list it
                // passed in.
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }
}
