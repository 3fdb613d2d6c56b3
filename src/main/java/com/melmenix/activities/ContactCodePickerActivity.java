/*
 * A full-screen country picker with a search box. initializeViews builds a list of country name
 * and dialling-code pairs from string-array resources and looks up the views. onStart attaches the
 * adapter on the first start only. setUpdata wires a text watcher that sends each query to the
 * adapter's filter, and a touch listener that clears the query when the right-hand icon is tapped.
 */
package com.melmenix.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melmenix.R;
import com.melmenix.adapters.CountryCodeAdapter;
import com.melmenix.customviews.CustomEditText;
import com.melmenix.models.CountryCodeBean;

import java.util.ArrayList;
import java.util.List;

public class ContactCodePickerActivity extends BaseActivity{

    private List<String> countryCodeList;
    private List<CountryCodeBean> countryNameList;
    private CustomEditText etSearchCode;
    private RecyclerView rvCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_picker);
        // Sets the window to match the parent in both directions so the picker fills the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initializeViews();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground; the null check stops a new
        // adapter and a second TextWatcher from being added each time.
        if (rvCodes.getAdapter() == null) {
            setUpdata();
        }
    }


    private void initializeViews() {

        countryCodeList = new ArrayList<>();
        countryNameList = new ArrayList<>();

        String[] countryName = getResources().getStringArray(R.array.country_name_array);
        String[] countryCode = getResources().getStringArray(R.array.country_isd_code_array);
        String[] countryNameCode = getResources().getStringArray(R.array.country_code_array);

        // The loop runs over the code array and uses the same index into the name array, so the
        // name array must be at least as long.
        for (int i = 0; i < countryCode.length; i++) {
            CountryCodeBean countryCodeBean = new CountryCodeBean(countryName[i],countryCode[i]);
            countryNameList.add(countryCodeBean);
            countryCodeList.add(countryCode[i]);
        }

        etSearchCode = findViewById(R.id.dialog_et_search);
        rvCodes = findViewById(R.id.rv_country_code);
    }

    private void setUpdata() {
        final CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(countryNameList,this);
        rvCodes.setLayoutManager(new LinearLayoutManager(this));
        rvCodes.setAdapter(countryCodeAdapter);

        etSearchCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including clearing to empty, puts the clear icon on the
                // right.
                etSearchCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_blue_24dp, 0);
                // The adapter's Filter does the matching on the typed text.
                countryCodeAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearchCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (etSearchCode.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        // A tap counts as a clear when its x lies within the icon's width of the
                        // view's right edge; with right at 1000 and an icon 72 wide, x must be at
                        // least 928.
                        if (event.getRawX() >= (etSearchCode.getRight() - etSearchCode.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // setText("") fires onTextChanged, which puts the clear icon back, so
                            // the search icon has to be set after it.
                            etSearchCode.setText("");
                            etSearchCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_blue_24dp, 0, 0, 0);
                            etSearchCode.setCompoundDrawablePadding(10);
                            etSearchCode.setPadding(10,10,10,10);
                            // Returning true consumes the touch, so the tap does not also move the
                            // cursor.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
