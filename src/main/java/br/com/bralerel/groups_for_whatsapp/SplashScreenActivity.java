/*
 * Shows a full-screen splash while starting Firebase reads of the stored user and of the country's
 * groups. After a fixed delay it opens MainActivity when FirebaseAuth has a signed-in user, and
 * LoginActivity otherwise. One background thread fills the progress bar while a second waits and
 * picks the next screen, and both share mProgress and mBar.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SplashScreenActivity extends AppCompatActivity {

    private ProgressBar mBar;
    private FirebaseDatabase mDatabase;
    private String TAG = "GW_TAG";
    /**
     * Progress from 0 to 100, written by the fill thread and by the start methods.
     */
    private int mProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //Remove Status Bar/Navigation Bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        mDatabase = FirebaseDatabase.getInstance();

        mBar = findViewById(R.id.pb_splash);

        //barra de progresso:
        new Thread(){
            @Override
            public void run() {
                super.run();

                //Enquanto não encher a barra, adiciona porcentagem.
                while ( mProgress < 100 ) {
                    // Five points every 500 ms fills the bar in 20 steps, about 10 seconds. The
                    // start methods run after about 2 seconds and set it to 100, which ends this
                    // loop.
                    mProgress+=5;
                    mBar.setProgress( mProgress );
                    dormir( 500 );
                }

            }
        }.start();

        // The reads start before the wait so that they can run during the two-second delay.
        attUser();
        attGroups();

        //Dorme + Proxima Tela
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The delay is fixed and does not wait for the reads above to finish.
                dormir( 2000 );
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if( user != null ) {
                    startMainActivity();
                } else {
                    startLoginActivity();
                }
            }
        }.start();

    }

    private void attUser() {
        String idUser = PrefesUtils.getStringShared( SplashScreenActivity.this, "GW_USER", "" );
        // With no stored user id there is nothing to read.
        if( !idUser.isEmpty() ) {
            DatabaseReference userRef = mDatabase.getReference( "Users/" + idUser );
            // The result is not used; the listener only makes the read happen.
            userRef.addListenerForSingleValueEvent( new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot ) {
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {

                }
            } );
        }
    }

    private void attGroups() {

        String countryName = Utils.getCountryName( SplashScreenActivity.this );
        DatabaseReference groupsRef = mDatabase.getReference( "Groups" + "/" + countryName );
        // keepSynced keeps this path synchronized with the server, so later queries on it can be
        // answered from the local copy.
        groupsRef.keepSynced(true);

        groupsRef.addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot ) {
            }

            @Override
            public void onCancelled( DatabaseError databaseError ) {

            }
        } );

    }


    private void startMainActivity() {
        // Setting 100 shows a full bar and stops the fill loop at its next check.
        mProgress = 100;
        mBar.setProgress( mProgress );
        startActivity( new Intent( SplashScreenActivity.this, MainActivity.class ) );
        // Finishing keeps back navigation from returning to the splash.
        finish();
    }

    private void startLoginActivity() {
        mProgress = 100;
        mBar.setProgress( mProgress );
        startActivity( new Intent( SplashScreenActivity.this, LoginActivity.class ) );
        finish();
    }

    private void dormir(int time) {
        try {
            // An interrupt is ignored, so the pause may end early.
            Thread.sleep( time );
        } catch( InterruptedException e ) { }
    }

}
