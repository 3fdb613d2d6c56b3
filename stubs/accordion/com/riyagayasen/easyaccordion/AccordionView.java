// Stand-in for the easyaccordion library (com.github.riyagayasen:easyaccordion), which is not served here.
package com.riyagayasen.easyaccordion;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AccordionView extends LinearLayout {

    private TextView heading;
    private boolean expanded;

    public AccordionView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attrs go only to LinearLayout, so XML heading or expanded settings are ignored in this
     * stub, unlike the library, which reads them.
     */
    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        heading = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        heading.setPadding(padding, padding, padding, padding);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded = !expanded;
                showBody();
            }
        });
        addView(heading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showBody();
    }

    private void showBody() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public void setHeadingString(String headingString) {
        heading.setText(headingString);
    }
}
