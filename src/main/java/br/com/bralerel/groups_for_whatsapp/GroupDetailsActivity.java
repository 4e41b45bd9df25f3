/*
 * Shows one group read from Groups/{country}/{key}, with the key taken from the intent, and lets
 * the user like, share, report or join it. onCreate goes online and, only when a user id is
 * stored, reads the group and the user once each. Those two reads fill group and mUser, which the
 * actions check before they act. Liking raises the stored counter and records the key on the user.
 * Reporting adds a reason under Reported Groups/{key}, records the key on the user and takes the
 * database offline. Joining opens the link in the messaging app's package, or that app's store
 * page when it is absent.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bralerel.groups_for_whatsapp.model.Group;
import br.com.bralerel.groups_for_whatsapp.model.ReportedGroup;
import br.com.bralerel.groups_for_whatsapp.model.User;
import br.com.bralerel.groups_for_whatsapp.utils.AdUtils;
import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class GroupDetailsActivity extends AppCompatActivity {
    /**
     * One package name serves both to detect the app and to send the invite link to it.
     */
    private final String WHATSAPP_PACKAGE = "com.whatsapp";

    private CircularImageView ivGroup;
    private TextView tvGroupName;
    private TextView tvNumberOfLikes;
    private TextView tvGroupDetails;
    private TextView tvGroupRules;
    private LinearLayout llLikeButton;
    private LinearLayout llShareButton;
    private LinearLayout llReportButton;
    private Group group;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mGroupRef;
    /**
     * Set only after the group read succeeds; reportGroup does nothing while it is null.
     */
    private DatabaseReference mReportRef;
    private DatabaseReference mUserRef;
    /**
     * Loaded by verifyButtonsToThisGroups. likeGroup and reportGroup return early until it is set.
     */
    private User mUser;

    /**
     * Index of the checked reason. It is reset to 0 each time the report dialog opens.
     */
    private int selectedIndex;
    private ArrayList mSelectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        Utils.mostrarBotaoVoltarNoActionBar(this);
        AdUtils.initAd(this);

        initViews();

        String key = getIntent().getStringExtra("key");

        mDatabase = FirebaseDatabase.getInstance();
        // Online, so the reads below reach the server instead of only the local cache. A report
        // takes the connection offline again.
        mDatabase.goOnline();
        String countryName = Utils.getCountryName(this);
        mGroupRef = mDatabase.getReference("Groups/" + countryName + "/" + key);
        String idUser = PrefesUtils.getStringShared(this, "GW_USER", "");

        // With no stored user id neither read runs. The screen then shows only the empty layout,
        // and every action returns early because group stays null.
        if (!idUser.isEmpty()) {
            mUserRef = mDatabase.getReference("Users/" + idUser);
            buscarGrupo(key);
            verifyButtonsToThisGroups(key);
        }
    }

    /**
     * Disables the like and report buttons when the user's lists already hold this key. A disabled
     * view gets no click, so a repeat like or report from here cannot fire.
     */
    private void verifyButtonsToThisGroups(final String key) {
        mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mUser = dataSnapshot.getValue(User.class);
                if ( mUser != null ) {
                    for (String groupKey: mUser.getLikedGroups()) {
                        if (groupKey.equals(key)) {
                            llLikeButton.setEnabled(false);
                            break;
                        }
                    }
                    for (String groupKey: mUser.getReportedGroups()) {
                        if (groupKey.equals(key)) {
                            llReportButton.setEnabled(false);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void buscarGrupo(final String key) {
        mGroupRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                group = dataSnapshot.getValue(Group.class);
                // A removed group closes the screen, as a failed read does.
                if (group == null) {
                    Toast.makeText(GroupDetailsActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The key comes from the path rather than the node's value. It is set here because
                // the report path and the user's lists use it.
                group.setKey(key);

                Glide.with(GroupDetailsActivity.this).load(group.getImageLink()).into(ivGroup);
                tvGroupName.setText(group.getName());
                tvNumberOfLikes.setText(String.valueOf(group.getLikes()));
                tvGroupDetails.setText(group.getDescription());
                tvGroupRules.setText(group.getRules());

                // The report path can only be built once the group has loaded, which is why
                // reporting waits for this field.
                mReportRef = mDatabase.getReference("Reported Groups/"+group.getKey());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(GroupDetailsActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void initViews() {
        ivGroup = findViewById(R.id.iv_group_image);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvGroupDetails = findViewById(R.id.tv_group_details);
        tvGroupRules = findViewById(R.id.tv_group_rules);
        tvNumberOfLikes = findViewById(R.id.tv_number_of_likes);

        llLikeButton = findViewById(R.id.ll_like_button);
        llShareButton = findViewById(R.id.ll_share_button);
        llReportButton = findViewById(R.id.ll_report_button);

        llLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeGroup();
            }
        });

        llShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareGroup();
            }
        });

        llReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });
    }

    private void likeGroup() {
        // A tap before the group and the user are read does nothing.
        if (group == null || mUser == null) return;
        // The stored count goes up by one, counting likes that others gave since the screen
        // opened. The screen shows the count read when it opened plus one.
        group.setLikes(group.getLikes()+1);
        mGroupRef.child("likes").setValue(ServerValue.increment(1));
        // The user's whole node is rewritten with the added key. On later visits this key is what
        // disables the like button.
        mUser.addLikedGroup(group.getKey());
        mUserRef.setValue(mUser);

        tvNumberOfLikes.setText(String.valueOf(group.getLikes()));
        llLikeButton.setEnabled(false);
    }

    /**
     * Shares a text built from share_group_text, with the app's store page as the first argument
     * and the group link as the second.
     */
    private void shareGroup() {
        if (group == null) return;
        String appLink = "https://play.google.com/store/apps/details?id="+getPackageName();
        String groupLink = group.getLink();

        String shareVia = getString(R.string.share_via);
        String shareText = getString(R.string.share_group_text, appLink,groupLink);
        String shareSubject = getString(R.string.share_subject);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(sharingIntent, shareVia));
    }

    private void showReportDialog() {
        mSelectedItems = new ArrayList();

        String[] array = getResources().getStringArray(R.array.reasons_to_report);
        for (int i = 0; i < array.length; i++) {
            mSelectedItems.add(array[i]);
        }

        // The dialog opens with the first reason checked
        selectedIndex = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.send_report)+":")
                .setSingleChoiceItems(R.array.reasons_to_report, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        selectedIndex = which;
                    }
                })
                // Set the action buttons
                .setPositiveButton(R.string.send_report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The stored reason is picked from this fixed list by the index checked in
                        // the dialog, so the two lists line up by position. For example, index 1
                        // stores It is in a wrong category.
                        String[] array = {"Inappropriate group","It is in a wrong category","The link is wrong or unrelated","Contains content of violence","Contains content of pedophilia"};
                        reportGroup(array[selectedIndex]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create().show();
    }

    /**
     * Reads any existing report, adds the reason and writes the record back; a first report
     * creates the record with this group's key. The connection goes online first so the read
     * reaches the server.
     */
    private void reportGroup(final String reason) {
        if (mReportRef == null || mUser == null) return;
        mDatabase.goOnline();
        mReportRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ReportedGroup reportedGroup = dataSnapshot.getValue(ReportedGroup.class);
                if (reportedGroup == null) {
                    reportedGroup = new ReportedGroup();
                    reportedGroup.setGroupKey(group.getKey());
                }

                reportedGroup.addReason(reason);
                mReportRef.setValue(reportedGroup);

                showReportedGroupDialog();

                // Going offline comes after the report write and before the user write. Firebase
                // keeps writes made while offline on the device and sends them at the next
                // goOnline, which this screen and the group form call in onCreate.
                mDatabase.goOffline();

                // Adding the group key to the user's reported list is what disables the report
                // button on later visits.
                mUser.addReportedGroup(reportedGroup.getGroupKey());
                mUserRef.setValue(mUser);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read shows the error and still takes the connection offline.
                Toast.makeText(GroupDetailsActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                mDatabase.goOffline();
            }
        });
    }

    /**
     * Confirms the report; its only button closes the screen.
     */
    private void showReportedGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.report_group_reported)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();

                    }
                });

        builder.create().show();
    }

    /**
     * Takes the clicked View. Before the group has loaded it does nothing.
     */
    public void joinGroup(View view) {
        if (group == null) return;
        if (isWhatsAppInstalled()) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(group.getLink()));
            // Setting the package makes the link open only in that app, not in a browser or a
            // chooser.
            intent.setPackage(WHATSAPP_PACKAGE);
            startActivity(intent);
        } else {
            // Without the app installed, the store page for its package opens instead.
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + WHATSAPP_PACKAGE));
            startActivity(intent);
        }
    }

    /**
     * Checks presence by asking PackageManager for the package's info. NameNotFoundException means
     * the package is absent.
     */
    private boolean isWhatsAppInstalled() {
        boolean appInstalled = false;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(WHATSAPP_PACKAGE, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
