package com.cyredor.ghostsandspirits;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ghost.Ghost;
import app.ghost.Ghost.PreferenceKeys;

/**
 * Shows the nine counters passed in the launching intent, grouped into three layouts of which only
 * one is visible.
 */
public class ResultActivity extends AppCompatActivity {

    MediaPlayer player;
    Button closeButton;
    Button dismissButton;

    LinearLayout layoutFirst;
    LinearLayout layoutSecond;
    LinearLayout layoutThird;

    /**
     * Values accepted for currentTab. Each selects one of the three layouts in showStats.
     */
    public static int tabFirst = 1;
    public static int tabSecond = 2;
    public static int tabThird = 3;

    TextView statView1;
    TextView statView2;
    TextView statView3;
    TextView statView4;
    TextView statView5;
    TextView statView6;
    TextView statView7;
    TextView statView8;
    TextView statView9;

    int countFirst;
    int countSecond;
    int countThird;
    int countFourth;
    int countFifth;
    int countSixth;
    int countSeventh;
    int countEighth;
    int countNinth;

    String statusMessage = "";
    int currentTab = 1;

    public static boolean pendingResume;

    private void startMusic() {

        if (player != null) {
            player.release();
        }

        // The player is only prepared and set to loop here. Playback begins in onActivityResult.
        player = MediaPlayer.create(this, R.raw.welcome_spiritual_world_2);
        if (player != null) {

            player.setLooping(true);

        }
    }

    void bindViews() {

        closeButton = findViewById(R.id.closeButton);
        dismissButton = findViewById(R.id.dismissButton);

        statView1 = findViewById(R.id.statView1);
        statView2 = findViewById(R.id.statView2);
        statView3 = findViewById(R.id.statView3);
        statView4 = findViewById(R.id.statView4);
        statView5 = findViewById(R.id.statView5);
        statView6 = findViewById(R.id.statView6);
        statView7 = findViewById(R.id.statView7);
        statView8 = findViewById(R.id.statView8);
        statView9 = findViewById(R.id.statView9);

        layoutFirst = findViewById(R.id.layoutFirst);
        layoutSecond = findViewById(R.id.layoutSecond);
        layoutThird = findViewById(R.id.layoutThird);

    }

    /**
     * Requires bindViews to have run, since every view field is used without a null check. A tab
     * value other than 1, 2 or 3 leaves the layouts as inflated.
     */
    void showStats() {
        statView1.setText(String.valueOf(countFirst));
        statView2.setText(String.valueOf(countSecond));
        statView3.setText(String.valueOf(countThird));
        statView4.setText(String.valueOf(countFourth));
        statView5.setText(String.valueOf(countFifth));
        statView6.setText(String.valueOf(countSixth));
        statView7.setText(String.valueOf(countSeventh));
        statView8.setText(String.valueOf(countEighth));
        statView9.setText(String.valueOf(countNinth));

        if (currentTab == tabThird) {

            layoutFirst.setVisibility(View.GONE);
            layoutThird.setVisibility(View.VISIBLE);
            layoutSecond.setVisibility(View.GONE);

        } else if (currentTab == tabFirst) {

            layoutFirst.setVisibility(View.VISIBLE);
            layoutThird.setVisibility(View.GONE);
            layoutSecond.setVisibility(View.GONE);

        } else if (currentTab == tabSecond) {

            layoutFirst.setVisibility(View.GONE);
            layoutThird.setVisibility(View.GONE);
            layoutSecond.setVisibility(View.VISIBLE);

        }
    }

    void bindListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Reports RESULT_OK. Leaving with back keeps the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }

        });

        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (player != null) {
            player.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        // Bundle.getInt returns 0 for a missing key, so absent counters show as 0 and an absent
        // tab selects no layout.
        Bundle bundle = getIntent().getExtras();
        currentTab = bundle.getInt(Ghost.PreferenceKeys.summaryKey);
        countFirst = bundle.getInt(PreferenceKeys.radarLevel1Key);
        countSecond = bundle.getInt(PreferenceKeys.radarLevel2Key);
        countThird = bundle.getInt(PreferenceKeys.radarLevel3Key);
        countFourth = bundle.getInt(PreferenceKeys.cameraLevel1Key);
        countFifth = bundle.getInt(PreferenceKeys.cameraLevel2Key);
        countSixth = bundle.getInt(PreferenceKeys.cameraLevel3Key);
        countSeventh = bundle.getInt(PreferenceKeys.magnetoLevel1Key);
        countEighth = bundle.getInt(PreferenceKeys.magnetoLevel2Key);
        countNinth = bundle.getInt(PreferenceKeys.magnetoLevel3Key);

        startMusic();

        // Views must be bound before listeners are attached and before the counters are shown.
        bindViews();

        bindListeners();

        showStats();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_result_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.layoutSecond) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        if (pendingResume) {
            pendingResume = false;

        }

        if (player != null) {

            // Only a playing player is paused, since it may never have been started.
            if (player.isPlaying()) {
                player.pause();

            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
