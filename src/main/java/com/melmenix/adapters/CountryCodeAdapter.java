/*
 * Lists country calling codes with a live search and returns the tapped code to the activity that
 * opened the list. getFilter matches the query against allList and swaps in filteredList. Binding,
 * counting and clicking all read filteredList, so a position always means a row as shown. A tap
 * puts "+" and the code under Constant.CODE, sets RESULT_OK and finishes the activity.
 */
package com.melmenix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.models.CountryCodeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.MyViewHolder> implements Filterable {

    /**
     * Full list, never changed here. Every search runs against it, so clearing the query brings
     * all rows back.
     */
    private List<CountryCodeBean> allList;
    /**
     * Starts as the same list object as allList, and each filter result replaces it rather than
     * editing it.
     */
    private List<CountryCodeBean> filteredList;
    private Activity activity;

    public CountryCodeAdapter(List<CountryCodeBean> list, Activity activity) {
        this.allList = list;
        this.filteredList = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_country_code, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CountryCodeBean bean = filteredList.get(position);
        // Each row reads "name (+code)"; for example, Chile with code 56 shows "Chile (+56)".
        holder.tvCountryCodeName.setText(bean.getName() + " (+" + bean.getCode() + ")");
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Name and code are lower-cased in the same locale, so the match ignores case. An
                // empty query keeps every row, since any string contains "". A query of "5" keeps
                // a row whose code is "56".
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                List<CountryCodeBean> result = new ArrayList<>();
                for (CountryCodeBean bean : allList) {
                    if (bean.getName().toLowerCase(Locale.getDefault()).contains(query)
                            || bean.getCode().toLowerCase(Locale.getDefault()).contains(query)) {
                        result.add(bean);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls publishResults on the main thread, so the list swap and
                // notifyDataSetChanged happen on the thread that draws the list.
                filteredList = (List<CountryCodeBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_country_code_name)
        TextView tvCountryCodeName;

        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The position is looked up in filteredList, so a tap during a search returns the code
            // of the row shown, not the row at that index in allList.
            intent.putExtra(Constant.CODE, "+" + filteredList.get(getAdapterPosition()).getCode());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
