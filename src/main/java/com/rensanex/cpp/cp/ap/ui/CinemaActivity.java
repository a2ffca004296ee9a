/*
 * Online ticket screen. It sets its layout and title, swaps the top-left icon for an arrow, hides
 * imageView_my_return and attaches the shared clickListener to three layout rows.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensanex.cpp.cp.ap.R;

/**
 * Calls neither initWidget nor setBack, so the top arrow here is handled only by clickListener.
 */
public class CinemaActivity extends BaseActivity{
    private Intent intent;
    private RelativeLayout relativelayout_kdy,relativelayout_ying;
    private RelativeLayout relativlayout_ciema;
    private ImageView imageView_my_return,imageView_top;
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView_top://返回
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinema);

        setTitle("在线购票");

        // This private field hides the base class's private imageView_top, and it is looked up
        // here because setBack is not called.
        imageView_top=(ImageView)findViewById(R.id.imageView_top);
        imageView_top.setImageResource(R.drawable.left_arrow2);
        imageView_top.setOnClickListener(clickListener);

        imageView_my_return = (ImageView) findViewById(R.id.imageView_my_return);
        // GONE removes the view from layout as well as hiding it, so neighbouring views take up
        // its space.
        imageView_my_return.setVisibility(View.GONE);
        relativlayout_ciema = (RelativeLayout) findViewById(R.id.relativlayout_mz);
        relativelayout_kdy = (RelativeLayout)findViewById(R.id.relativelayout_kdy);
        relativelayout_ying = (RelativeLayout)findViewById(R.id.relativelayout_ying);
        relativlayout_ciema.setOnClickListener(clickListener);
        relativelayout_kdy.setOnClickListener(clickListener);
        relativelayout_ying.setOnClickListener(clickListener);

    }

}
