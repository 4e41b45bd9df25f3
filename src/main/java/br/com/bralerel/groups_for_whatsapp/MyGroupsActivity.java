/*
 * Lists the groups the current user has saved. The user id comes from shared preferences, and the
 * Users/<id> node supplies the list of group ids. addGroup then fetches each id from
 * Groups/<country> with its own read. Those callbacks share mUser and groupList: each either
 * appends a group or drops a missing id, and the adapter is set only when the loaded count equals
 * the remaining id count. Returning from a details screen restarts the whole load.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.com.bralerel.groups_for_whatsapp.adapter.GroupRecyclerViewAdapter;
import br.com.bralerel.groups_for_whatsapp.interfaces.MyOnClickListener;
import br.com.bralerel.groups_for_whatsapp.model.Group;
import br.com.bralerel.groups_for_whatsapp.model.User;
import br.com.bralerel.groups_for_whatsapp.utils.AdUtils;
import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyGroupsActivity extends AppCompatActivity {

    private User mUser;
    private final int REQUEST_CODE = 1010;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mUserRef;
    private RecyclerView mRecyclerView;
    private MyOnClickListener listener;
    private List<Group> groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_groups);

        //Ad
        AdUtils.initAd( MyGroupsActivity.this );


        mDatabase = FirebaseDatabase.getInstance();
        // Online, so the user and group reads below reach the server instead of only the local
        // cache.
        mDatabase.goOnline();
        String userId = PrefesUtils.getStringShared( MyGroupsActivity.this, "GW_USER", "" );
        mUserRef = mDatabase.getReference( "Users/"+ userId);


        //Inicia o Recycler View
        mRecyclerView = findViewById( R.id.rv_groups );
        mRecyclerView.setLayoutManager( new LinearLayoutManager( MyGroupsActivity.this ) );
        // Indexes groupList, which by then is the reversed list the adapter shows.
        listener = new MyOnClickListener() {
            @Override
            public void onClick( View v, int position ) {
                Intent i = new Intent( MyGroupsActivity.this, GroupDetailsActivity.class );
                i.putExtra( "key", groupList.get( position ).getKey() );
                startActivityForResult( i, REQUEST_CODE );
            }
        };

        updateGroupList();

        //Add Seta voltar
        Utils.mostrarBotaoVoltarNoActionBar( MyGroupsActivity.this );

    }

    private void updateGroupList() {
        // Reset before the user read so that the group callbacks of this load fill a fresh list.
        groupList = new ArrayList<>();
        mUserRef.addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mUser = dataSnapshot.getValue(User.class);
                // A missing user node gives null here, and the screen then stays empty.
                if( mUser != null ) {
                    // With no saved groups the screen closes with a message, and the loop below
                    // has nothing to fetch.
                    if( mUser.getMyGroups().isEmpty() ) {
                        Toast.makeText( MyGroupsActivity.this, getString(R.string.my_groups_empty), Toast.LENGTH_LONG ).show();
                        finish();
                    }
                    // Starts one read per id; the order of groupList follows the order in which
                    // those reads complete.
                    for( String grupo : mUser.getMyGroups() ) {
                        addGroup( grupo );
                    }
                }

            }

            @Override
            public void onCancelled( DatabaseError databaseError ) {

            }
        } );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Any result code triggers the reload, which reads the user node again.
        if( requestCode == REQUEST_CODE ) {
            updateGroupList();
        }

    }

    private void addGroup(final String id) {
        // Uses the same country path as the other lists, so an id not found under the current
        // country is treated as a removed group.
        DatabaseReference dr = mDatabase.getReference( "Groups" + "/" + Utils.getCountryName( MyGroupsActivity.this ) +"/"+ id );
        dr.addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot ) {
                // Example with three ids whose second group was deleted, callbacks arriving in
                // order. The first adds a group (1 of 3) and the second removes its id (1 of 2).
                // The third adds a group (2 of 2), and the adapter is set.
                Group group = dataSnapshot.getValue( Group.class );
                if( group == null ) {
                    // A removed group leaves the list that the check below counts.
                    mUser.getMyGroups().remove( id );
                } else {
                    group.setKey( dataSnapshot.getKey() );
                    groupList.add( group );
                }

                //se todos os grupos da lista de referencia já estiver na meulista
                if( mUser.getMyGroups().size() == groupList.size() ) {
                    //seta o adapter no Recycler View
                    setAdapterOnRecyclerView();
                }
            }

            @Override
            public void onCancelled( DatabaseError databaseError ) {

            }
        } );

    }

    private void setAdapterOnRecyclerView() {
        // Reversed so the group whose read completed last appears first.
        Collections.reverse( groupList );
        // A new adapter replaces any earlier one on each load.
        GroupRecyclerViewAdapter adapter = new GroupRecyclerViewAdapter( MyGroupsActivity.this, groupList, listener );
        mRecyclerView.setAdapter( adapter );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if( item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected( item );
    }
}
