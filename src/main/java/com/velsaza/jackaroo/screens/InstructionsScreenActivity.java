/*
 * Shows paged instructions in a ViewFlipper with Next and Previous buttons, a banner ad, and
 * background and board images loaded through Glide. showNext and showPrevious keep the button
 * label and color in step with the displayed page index. On the last page Next reads Back and
 * opens the menu, and returning to the first page dims Previous.
 */
package com.velsaza.jackaroo.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.velsaza.jackaroo.R;

public class InstructionsScreenActivity extends AppCompatActivity {

    private ImageView instructionBoard;
    private ViewFlipper viewFlipper;
    private Button nextButton;
    private Button previousButton;
    private RelativeLayout contentLayout;

    /**
     * Banner that gets one default ad request in onCreate.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions_screen);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        contentLayout = findViewById(R.id.content_main);
        // Decoded asynchronously at 1000x1000; on devices below API 16 the layout's own background
        // stays, because setBackground is unavailable there.
        com.bumptech.glide.Glide.with(this).asBitmap().load(R.drawable.background1).into(new SimpleTarget<Bitmap>(1000, 1000) {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                BitmapDrawable drawable = new BitmapDrawable(resource);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentLayout.setBackground(drawable);
                }
            }
        });

        viewFlipper = findViewById(R.id.view_flipper);
        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.pre_button);

        instructionBoard = findViewById(R.id.instruction_board);
        // Glide loads the board image into the ImageView and ties the request to this activity's
        // lifecycle.
        com.bumptech.glide.Glide.with(this).load(R.drawable.instructions_board).into(instructionBoard);


        // Initialized before the banner's first request below.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        adView.loadAd(adRequest);
    }


    public void showNext(View view) {
        // With N pages the first branch is tested first, because N-2 also satisfies the second
        // test. At N-2 the flip lands on the last page, so Next is relabeled Back. Below N-1 the
        // flipper just advances, and on the last page the menu opens. For example, with 4 pages,
        // index 2 flips to 3 and relabels, while index 3 leaves. With a single page, index 0 goes
        // straight to the menu. Any flip leaves page 0, so Previous turns white.
        if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 2) {
            viewFlipper.setInAnimation(this, R.anim.flip_from_right);
            viewFlipper.setOutAnimation(this, R.anim.flip_to_left);
            viewFlipper.showNext();
            nextButton.setText(getResources().getString(R.string.back));
            previousButton.setTextColor(Color.WHITE);
        } else if (viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
            viewFlipper.setInAnimation(this, R.anim.flip_from_right);
            viewFlipper.setOutAnimation(this, R.anim.flip_to_left);
            viewFlipper.showNext();
            previousButton.setTextColor(Color.WHITE);
        } else {
            // Starts the menu without finishing this activity.
            Intent intent = new Intent(InstructionsScreenActivity.this, MenuScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    public void showPrevious(View view) {
        // Does nothing on the first page. Any backward flip leaves the last page, so Next gets its
        // label back, and landing on index 0 dims Previous again.
        if (viewFlipper.getDisplayedChild() > 0) {
            viewFlipper.setInAnimation(this, R.anim.flip_from_left);
            viewFlipper.setOutAnimation(this, R.anim.flip_to_right);
            viewFlipper.showPrevious();
            nextButton.setText(getResources().getString(R.string.next));
            if (viewFlipper.getDisplayedChild() == 0) {
                previousButton.setTextColor(getResources().getColor(R.color.dimText));
            }
        }
    }
}
