/*
 * Shows a full-screen splash while AdTrigger loads a user type asynchronously. The callback opens
 * BurcActivity for type 1, or opens MainActivity and asks AdTrigger to fetch its config for type
 * 2, then closes the splash. Any other type leaves the splash on screen.
 */
package tv.canli.turk.izle.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import tv.canli.turk.izle.R;
import tv.canli.turk.izle.player.AdTrigger;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        AdTrigger.loadUserType(this, new AdTrigger.UserTypeCallback() {
            @Override
            public void onUserTypeLoaded(int type) {
                if(type == 1) {
                    Intent intent = new Intent(SplashActivity.this, BurcActivity.class);
                    startActivity(intent);
                    finish();
                } else if(type == 2) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    AdTrigger.fetchConfig(SplashActivity.this);
                    finish();
                }
            }
        });
    }
}
