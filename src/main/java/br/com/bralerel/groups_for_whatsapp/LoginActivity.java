/*
 * Runs anonymous Firebase sign-in from a button. On success it builds a fresh User with the new
 * uid, writes it to the database, keeps the uid in shared preferences under GW_USER, and replaces
 * itself with MainActivity. On failure it only shows a toast and stays open, so the user can tap
 * again.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import br.com.bralerel.groups_for_whatsapp.model.User;
import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Signs the user in, writes the new user's record under Users/<uid>, keeps the uid under GW_USER
 * and opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void signIn(View view) {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        // Passing the activity scopes the listener to it, so the callback is dropped once the
        // activity stops.
        auth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    User user = new User();
                    user.setId(auth.getCurrentUser().getUid());
                    // setValue replaces the whole Users/<uid> node with this record, whose three
                    // group lists are empty.
                    FirebaseDatabase.getInstance().getReference("Users/" + user.getId()).setValue(user);
                    PrefesUtils.setStringShared(LoginActivity.this, "GW_USER", user.getId());

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // finish() takes the login screen off the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
