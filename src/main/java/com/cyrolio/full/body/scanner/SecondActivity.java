/*
 * Plays the scan sound and a second line animation over a fullscreen layout with a bottom banner.
 * After 5.5 seconds it shows a randomly picked background image with a popup over it. At that same
 * moment it requests the banner ad and shows the interstitial, either at once if it has already
 * loaded or later from the load listener. Back opens a new ScannerActivity. onDestroy cancels the
 * pending result step, dismisses the popup and releases the player.
 */
package com.cyrolio.full.body.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SecondActivity extends Activity {
    ImageView bigLine;
    MediaPlayer mp;
    Animation animTranslate;
    RelativeLayout mainLayout;
    LayoutInflater inflater;
    PopupWindow pw;
    View v,input;
    private InterstitialAd mInterstitial;
    private AdView mAdView;
    /**
     * Holds five candidate backgrounds, and imageId is an index into this array.
     */
    int[] images = {R.drawable.one,R.drawable.two,R.drawable.three,R.drawable.four,R.drawable.five};
    int imageId;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.second_activity);
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.MainInt));
        mInterstitial.loadAd(new AdRequest.Builder().build());
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.Main));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = findViewById(R.id.mainLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(mAdView, params);
        mainLayout = findViewById(R.id.mainLayout);
        bigLine    = findViewById(R.id.big_line);
        mp         = MediaPlayer.create(this,R.raw.scan_sound);
        animTranslate = AnimationUtils.loadAnimation(this,R.anim.translate2);
        bigLine.startAnimation(animTranslate);
        mp.start();
        Toast.makeText(getApplicationContext(), R.string.wait_scan, Toast.LENGTH_LONG).show();
        // Pick a random result image
        imageId = (int) (Math.random() * (images.length));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The listener handles an interstitial that finishes loading after this point. The
                // direct call at 259 handles one that has already loaded.
                mInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                // The banner is only requested here, so it cannot appear before the result does.
                mAdView.loadAd(adRequest);
                showInterstitial();
                mainLayout.setBackgroundResource(images[imageId]);
                mp.stop();
                if(imageId == R.drawable.body_scan){
                    inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    input = inflater.inflate(R.layout.popup_correct, null);
                    // The last argument, false, makes the popup non-focusable, so the back key
                    // still reaches onBackPressed.
                    pw = new PopupWindow(input,
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            false);
                    v=SecondActivity.this.findViewById(R.id.mainLayout);
                    // Anchors the popup at the top of the main layout with zero offsets.
                    pw.showAtLocation(v, Gravity.TOP,0,0);
                }else{
                    inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    input = inflater.inflate(R.layout.popup_defect, null);
                    pw = new PopupWindow(input,
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            false);
                    v=SecondActivity.this.findViewById(R.id.mainLayout);
                    pw.showAtLocation(v, Gravity.TOP,0,0);
                }
            }
        }, 5500);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default. The explicit start then opens a
        // new scanner screen in its place.
        super.onBackPressed();
        if(mp.isPlaying()){
            mp.stop();
        }
        Intent mainIntent = new Intent(SecondActivity.this,ScannerActivity.class);
        SecondActivity.this.startActivity(mainIntent);
        SecondActivity.this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the screen is gone, the scan's result step must not run on it.
        handler.removeCallbacksAndMessages(null);
        // pw is only assigned once the delayed step has run, so it is still null if the screen
        // closes earlier.
        if(pw != null){
            pw.dismiss();
        }
        mp.release();
    }
    public void showInterstitial() {
        // Does nothing until the interstitial has finished loading.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }
}
