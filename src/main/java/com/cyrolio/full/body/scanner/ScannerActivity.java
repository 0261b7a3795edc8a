/*
 * Shows a fullscreen fingerprint screen with a bottom banner ad, loads an interstitial, and keeps
 * showing a toast reminder until the user long-presses the fingerprint. A long press plays the
 * scan sound and the line animation, then after five seconds opens SecondActivity and finishes
 * this screen. The shared tick field turns off the reminder once scanning starts or the exit
 * dialog opens. The back key stops the sound and shows a dialog with store links and an exit
 * button. onDestroy cancels any pending transition before releasing the player.
 */
package com.cyrolio.full.body.scanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ScannerActivity extends Activity {
    ImageView Fingerprint;
    ImageView Line;
    Animation animTranslate;
    Animation animTranslate2;
    MediaPlayer mp;
    Toast toast;
    /**
     * Stays 0 until a long press or openDialog sets it to 1. The countdown reads it every second
     * to decide whether to show the reminder again.
     */
    int tick = 0;
    /**
     * The Handler is built when the activity is constructed on the UI thread. It holds the delayed
     * transition, so onDestroy and later long presses can cancel it.
     */
    Handler handler = new Handler();
    private AdView mAdView;
    private InterstitialAd mInterstitial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.MainInt));
        mInterstitial.loadAd(new AdRequest.Builder().build());
        setContentView(R.layout.activity_main);
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.Main));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = findViewById(R.id.mainLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Pins the full-width banner to the bottom edge of the main layout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(mAdView, params);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Fingerprint = findViewById(R.id.fingerprint);
        Line = findViewById(R.id.line);
        // The scan line stays hidden until the first long press makes it visible.
        Line.setVisibility(View.GONE);
        mp = MediaPlayer.create(this,R.raw.scan_sound);
        toast = Toast.makeText(getBaseContext(), "Tap and hold to start scanning", Toast.LENGTH_SHORT);
        toast.show();
        // Keep reminding the user until scanning has started
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer runs for 60000 ms with a 1000 ms interval, so the same Toast is shown
                // again about once a second for up to a minute while tick is 0. After that,
                // onFinish does nothing and the reminders stop.
                if(tick == 0){
                    toast.show();
                }
            }
            @Override
            public void onFinish() {
            }
        }.start();
        animTranslate = AnimationUtils.loadAnimation(this, R.anim.translate);
        Fingerprint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Setting tick stops any later reminder ticks, and cancel hides the toast that is
                // already on screen.
                tick = 1;
                toast.cancel();
                Line.setVisibility(View.VISIBLE);
                Line.startAnimation(animTranslate);
                mp.start();
                // The Handler is created on the UI thread, so run() executes there. A new long
                // press replaces the pending transition, so only one result screen opens.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //stop audio
                        mp.stop();
                        Intent mainIntent = new Intent(ScannerActivity.this,SecondActivity.class);
                        ScannerActivity.this.startActivity(mainIntent);
                        // Finishing takes this screen off the back stack. SecondActivity's back
                        // key starts a fresh ScannerActivity instead of returning to this one.
                        ScannerActivity.this.finish();
                    }
                }, 5000);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Only a sound that is playing gets stopped. super.onBackPressed is never called, so the
        // back key opens the dialog instead of leaving the screen.
        if(mp.isPlaying()){
            mp.stop();
        }
        openDialog();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A transition still pending must not stop the released player.
        handler.removeCallbacksAndMessages(null);
        // After release the player must not be used again, which is why the pending run() was
        // removed first.
        mp.release();
    }

    public void openDialog(){
        // Setting tick stops the countdown from showing the reminder again behind the dialog.
        tick = 1;
        toast.cancel();
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.activity_dialog);
        d.setTitle(R.string.app_name);
        Button btnRating = d.findViewById(R.id.btrating);
        Button  btnMore = d.findViewById(R.id.btmore);
        Button  btnExit = d.findViewById(R.id.btquit);
        btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();
                try {
                    // The market: URI opens the Play Store app. If no activity can handle it, the
                    // catch opens the web details page for the same package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appPackageName)));
                }
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Developer")));
                } catch (ActivityNotFoundException anfe) {
                    // With no store app installed, only a short toast is shown; there is no web
                    // fallback here.
                    Toast.makeText(getApplicationContext(), "Not Found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish followed by System.exit ends the whole process, not just this screen.
                ScannerActivity.this.finish();
                System.exit(0);
            }
        });
        d.show();
    }
}
