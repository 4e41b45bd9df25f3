package br.com.bralerel.groups_for_whatsapp.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.bralerel.groups_for_whatsapp.model.Group;
import br.com.bralerel.groups_for_whatsapp.model.User;
import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Sums the likes of all the user's groups and shows one notification with the total.
 */
public class MyService extends Service {

    private DatabaseReference mUserRef;
    private String mUserKey;
    private FirebaseDatabase mDatabase;
    private User mUser;
    private int mLikeCount = 0;
    private int mGroupsRead = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("GW_TAG", "onCreate: SERVICE");
        // An empty key means no user is stored; findUser then does nothing.
        mUserKey = PrefesUtils.getStringShared(this, "GW_USER", "");

        mDatabase = FirebaseDatabase.getInstance();
        // Online, so the like counts come from the server instead of only the local cache.
        mDatabase.goOnline();
        mUserRef = mDatabase.getReference("Users/" + mUserKey);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in Firebase user no reads are made and no notification is shown.
        if (currentUser != null) {
            // A start of the running service on a later day counts again from zero.
            mLikeCount = 0;
            mGroupsRead = 0;
            findUser();
        } else {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void findUser() {
        // Skipped on an empty key, which would otherwise make the reference "Users/".
        if (!mUserKey.isEmpty())
            mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mUser = dataSnapshot.getValue(User.class);
                    if (mUser != null) {
                        // Each group gets its own single read; an empty group list starts none, so
                        // no notification is shown.
                        for (String myGroupKey : mUser.getMyGroups()) {
                            verifyLikesForMyGroups(myGroupKey);
                        }
                    }
                    if (mUser == null || mUser.getMyGroups().isEmpty()) {
                        stopSelf();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
    }

    private void verifyLikesForMyGroups(final String groupKey) {
        // Groups are stored per country, so the path depends on the device's country name.
        String referencePath = "Groups/" + Utils.getCountryName(this) + "/" + groupKey;
        DatabaseReference groupRef = mDatabase.getReference(referencePath);

        groupRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Group g = dataSnapshot.getValue(Group.class);
                // A missing group adds nothing but still counts as read below.
                if (g != null) {
                    mLikeCount = mLikeCount + g.getLikes();
                }

                groupRead();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read adds nothing but still counts as read.
                groupRead();
            }
        });
    }

    /**
     * The notification is shown once every group of the user has been read, in whatever order the
     * reads finish.
     */
    private void groupRead() {
        if (++mGroupsRead == mUser.getMyGroups().size()) {
            showLikesNotification();
        }
    }

    private void showLikesNotification() {
        // Zero total likes shows nothing. Either way the service's work is done.
        if (mLikeCount > 0)
            LikesGroupNotification.notify(this, mLikeCount);
        stopSelf();
    }
}
