/*
 * Binds history entries to accordion rows, turning each entry's date string into a Spanish heading
 * built from day, month name and year, and showing the entry's detail and amount. The list is held
 * as given, so getItemCount follows its current size. A tap on a row goes to the listener set
 * through setOnRecyclerViewItemClickListener, with the row's adapter position, and nothing happens
 * while no listener is set.
 */
package com.melmenix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melmenix.R;
import com.melmenix.fragments.HistoryFragment_Melmenix;
import com.melmenix.interfaces.RecyclerClickListener;
import com.melmenix.models.historymodels.Datum;
import com.riyagayasen.easyaccordion.AccordionView;

import java.util.List;

public class HistoryAdapter_Melmenix extends RecyclerView.Adapter<HistoryAdapter_Melmenix.MyViewHolder> {


    private Context context;
    private HistoryFragment_Melmenix historyFragment;
    private List<Datum> arrayList;
    private int mTotal = 0;
    private RecyclerClickListener onRecyclerViewItemClickListener;


    /*
     * Constructor
     */
    public HistoryAdapter_Melmenix(Activity mActivity, HistoryFragment_Melmenix mHistoryFragment, List<Datum> mArrayList) {

        this.context = mActivity;
        this.arrayList = mArrayList;
        this.historyFragment = mHistoryFragment;
    }

    /**
     * On Item Click Listener
     *
     * @param mRecyclerClickListener
     */

    public void setOnRecyclerViewItemClickListener(RecyclerClickListener mRecyclerClickListener) {
        this.onRecyclerViewItemClickListener = mRecyclerClickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_history_accordion_layout_melmenix, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (holder != null) {

            // The date is read by fixed positions: characters 0-1 are the day, 3-4 the month and
            // 6-9 the year. A string shorter than 10 characters makes substring throw
            // StringIndexOutOfBoundsException.
            String Fecha_Actual = arrayList.get(position).getDate();

            String Cabecera = Fecha_Actual.substring(0, 2);

            // A month code outside "01" to "12" matches no case, so the heading keeps only the
            // day, " del " and the year.
            switch (Fecha_Actual.substring(3, 5)) {
                case "01":
                    Cabecera += " de Enero ";
                    break;
                case "02":
                    Cabecera += " de Febrero ";
                    break;
                case "03":
                    Cabecera += " de Marzo ";
                    break;
                case "04":
                    Cabecera += " de Abril ";
                    break;
                case "05":
                    Cabecera += " de Mayo ";
                    break;
                case "06":
                    Cabecera += " de Junio ";
                    break;
                case "07":
                    Cabecera += " de Julio ";
                    break;
                case "08":
                    Cabecera += " de Agosto ";
                    break;
                case "09":
                    Cabecera += " de Septiembre ";
                    break;
                case "10":
                    Cabecera += " de Octubre ";
                    break;
                case "11":
                    Cabecera += " de Noviembre ";
                    break;
                case "12":
                    Cabecera += " de Diciembre ";
                    break;
            }

            // With day "07" and month "03", the heading becomes "07 de Marzo  del " followed by
            // the four year characters, with two spaces before "del" because the month text
            // already ends in a space.
            Cabecera += " del " + Fecha_Actual.substring(6, 10);

            // The same heading goes to the plain date view and to the accordion's header.
            holder.tvFeccha.setText(Cabecera);
            holder.tvtest_accordion.setHeadingString(Cabecera);

            holder.detalle.setText(arrayList.get(position).getDetail());

            holder.tvMonte.setText(arrayList.get(position).getMount());
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /*
     * View Holder
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_feccha)
        TextView tvFeccha;
        @BindView(R.id.test_accordion)
        AccordionView tvtest_accordion;
        @BindView(R.id.detalle)
        TextView detalle;
        @BindView(R.id.tv_monte)
        TextView tvMonte;


        /**
         * ButterKnife.bind fills the four annotated views from itemView. It has to run before
         * onBindViewHolder uses them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onRecyclerViewItemClickListener != null) {


                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the row is no longer
                // in the adapter, so the listener can receive -1.
                onRecyclerViewItemClickListener.onClick(view, getAdapterPosition());

            }
        }
    }
}
