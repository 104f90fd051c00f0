/*
 * Shows the nine hunt totals passed in the launching intent, with only the layout for the tool tab
 * the intent names made visible. onCreate reads the extras, prepares looping music, binds the
 * views and buttons, then fills the text views through showStats. The close button returns
 * RESULT_OK and finishes.
 */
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

public class ResultActivity extends AppCompatActivity {

    MediaPlayer player;
    Button closeButton;
    Button dismissButton;

    LinearLayout magnetoLayout;
    LinearLayout radarLayout;
    LinearLayout cameraLayout;

    /**
     * Values that the summaryKey extra, held in currentTab, is compared with in showStats.
     */
    public static int magnetoTab = 1;
    public static int radarTab = 2;
    public static int cameraTab = 3;

    TextView statView1;
    TextView statView2;
    TextView statView3;
    TextView statView4;
    TextView statView5;
    TextView statView6;
    TextView statView7;
    TextView statView8;
    TextView statView9;

    int radarLevel1Count;
    int radarLevel2Count;
    int radarLevel3Count;
    int cameraLevel1Count;
    int cameraLevel2Count;
    int cameraLevel3Count;
    int magnetoLevel1Count;
    int magnetoLevel2Count;
    int magnetoLevel3Count;

    String statusMessage = "";
    int currentTab = 1;

    public static boolean pendingResume;

    private void startMusic() {

        if (player != null) {
            player.release();
        }

        // Prepared and set to loop but not started here; start is called in onActivityResult.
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

        magnetoLayout = findViewById(R.id.layoutFirst);
        radarLayout = findViewById(R.id.layoutSecond);
        cameraLayout = findViewById(R.id.layoutThird);

    }

    /**
     * Writes each count to its text view, then shows one of the three layouts and hides the other
     * two. A tab value other than 1, 2 or 3 leaves the layouts as the layout file set them.
     */
    void showStats() {
        statView1.setText(String.valueOf(radarLevel1Count));
        statView2.setText(String.valueOf(radarLevel2Count));
        statView3.setText(String.valueOf(radarLevel3Count));
        statView4.setText(String.valueOf(cameraLevel1Count));
        statView5.setText(String.valueOf(cameraLevel2Count));
        statView6.setText(String.valueOf(cameraLevel3Count));
        statView7.setText(String.valueOf(magnetoLevel1Count));
        statView8.setText(String.valueOf(magnetoLevel2Count));
        statView9.setText(String.valueOf(magnetoLevel3Count));

        if (currentTab == cameraTab) {

            magnetoLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.VISIBLE);
            radarLayout.setVisibility(View.GONE);

        } else if (currentTab == magnetoTab) {

            magnetoLayout.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.GONE);
            radarLayout.setVisibility(View.GONE);

        } else if (currentTab == radarTab) {

            magnetoLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
            radarLayout.setVisibility(View.VISIBLE);

        }
    }

    void bindListeners() {

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Reports RESULT_OK to the caller before finishing.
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

        // Expects the launching intent to carry extras. getInt returns 0 for a missing key, so
        // absent counts show as 0, and an absent tab, being 0, matches no branch in showStats.
        Bundle bundle = getIntent().getExtras();
        currentTab = bundle.getInt(Ghost.PreferenceKeys.summaryKey);
        radarLevel1Count = bundle.getInt(PreferenceKeys.radarLevel1Key);
        radarLevel2Count = bundle.getInt(PreferenceKeys.radarLevel2Key);
        radarLevel3Count = bundle.getInt(PreferenceKeys.radarLevel3Key);
        cameraLevel1Count = bundle.getInt(PreferenceKeys.cameraLevel1Key);
        cameraLevel2Count = bundle.getInt(PreferenceKeys.cameraLevel2Key);
        cameraLevel3Count = bundle.getInt(PreferenceKeys.cameraLevel3Key);
        magnetoLevel1Count = bundle.getInt(PreferenceKeys.magnetoLevel1Key);
        magnetoLevel2Count = bundle.getInt(PreferenceKeys.magnetoLevel2Key);
        magnetoLevel3Count = bundle.getInt(PreferenceKeys.magnetoLevel3Key);

        startMusic();

        // Must run before bindListeners and showStats, which use the bound buttons and text views.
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

        // Pauses the music only if it is playing; onDestroy later releases the player.
        if (pendingResume) {
            pendingResume = false;

        }

        if (player != null) {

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
