/*
 * Shows the groups of one category, loaded once from the Firebase Realtime Database under
 * Groups/<country>. onCreate reads the category id from the intent and takes the title and header
 * image from the matching Category. It also wires the add button to GroupCrudActivity, builds the
 * row listener, then calls updateGroupList. That method runs a single read, rebuilds groupList in
 * reversed order and installs a new adapter over it. The row listener indexes the same list to
 * open GroupDetailsActivity for a result, and any return from there reloads the list.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.bralerel.groups_for_whatsapp.adapter.GroupRecyclerViewAdapter;
import br.com.bralerel.groups_for_whatsapp.controller.CategoryController;
import br.com.bralerel.groups_for_whatsapp.interfaces.MyOnClickListener;
import br.com.bralerel.groups_for_whatsapp.model.Category;
import br.com.bralerel.groups_for_whatsapp.model.Group;
import br.com.bralerel.groups_for_whatsapp.utils.AdUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupListActivity extends AppCompatActivity {

    private List<Group> groupList;
    /**
     * Caps how many groups one load returns; the cap applies to the groups that match the
     * category.
     */
    private final int LIMIT_DE_GRUPOS_POR_CATEGORIA = 30;
    /**
     * Marks detail screens started from a row, so onActivityResult reloads only for them.
     */
    private final int REQUEST_CODE = 1010;
    private int mIdCategory;
    private RecyclerView mRecyclerView;
    private DatabaseReference myRef;
    private MyOnClickListener listener;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_group_list );

        // Falls back to category 0 when the intent carries no "id" extra.
        mIdCategory = getIntent().getIntExtra( "id", 0 );

        CategoryController controller = new CategoryController( GroupListActivity.this );
        // The lookup must find a category, because its name and image are used below without a
        // null check.
        Category mCategory = controller.getCategoryById( mIdCategory );

        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setTitle( mCategory.getName() );

        Utils.mostrarBotaoVoltarNoActionBar( GroupListActivity.this );

        FloatingActionButton fab = findViewById( R.id.fab );
        fab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent( GroupListActivity.this, GroupCrudActivity.class );
                // The new group's screen gets the current category id under the key "category".
                intent.putExtra( "category", mIdCategory );
                startActivity( intent );
            }
        } );

        //Ad
        AdUtils.initAd( GroupListActivity.this );

        ImageView mImageView = findViewById( R.id.iv_group_image );
        mImageView.setImageResource( mCategory.getImageResource() );


        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The instance is shared, and a report leaves it offline. Going online lets the reads below
        // reach the server instead of only the local cache.
        database.goOnline();
        String countryName = Utils.getCountryName( GroupListActivity.this );
        // Groups are stored per country, so the list only holds groups of the country that
        // Utils.getCountryName reports.
        myRef = database.getReference( "Groups" + "/" + countryName);
        mRecyclerView = findViewById( R.id.rv_groups );
        mRecyclerView.setLayoutManager( new LinearLayoutManager( GroupListActivity.this ) );

        listener = new MyOnClickListener() {
            @Override
            public void onClick( View v, int position ) {
                Intent i = new Intent( GroupListActivity.this, GroupDetailsActivity.class );
                // Positions match groupList because the adapter is built over that same reversed
                // list.
                i.putExtra( "key", groupList.get( position ).getKey() );
                // Started for a result so that coming back triggers a reload in onActivityResult.
                startActivityForResult( i, REQUEST_CODE );
            }
        };

        updateGroupList();
    }

    private void updateGroupList() {

        Query q;
        // orderByChild with equalTo keeps only groups whose category child equals mIdCategory, and
        // limitToLast keeps the last 30 of those. Among equal values the database orders by key,
        // so these are the 30 matches with the greatest keys.
        q = myRef.limitToLast( LIMIT_DE_GRUPOS_POR_CATEGORIA ).orderByChild( "category" ).equalTo( mIdCategory );

        // A single read, so changes made elsewhere appear only after a reload from
        // onActivityResult.
        q.addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot ) {

                // A new list each time keeps a reload from appending to the previous results.
                groupList = new ArrayList<>();
                for( DataSnapshot d : dataSnapshot.getChildren() ) {
                    Group g = d.getValue( Group.class );
                    // The key is not part of the stored value, so it is copied in here for the row
                    // listener to pass on.
                    g.setKey( d.getKey() );//pega a chave do GRUPO.
                    groupList.add( g );
                }

                Log.i( "GW_TAG", "onDataChange: " + groupList.size() );
                // Puts the last match in key order at the top; with 30 results the 30th is shown
                // first.
                Collections.reverse( groupList );
                GroupRecyclerViewAdapter adapter = new GroupRecyclerViewAdapter( GroupListActivity.this, groupList, listener );
                mRecyclerView.setAdapter( adapter );

            }

            @Override
            public void onCancelled( DatabaseError databaseError ) {
                // On failure the previous adapter, if any, stays on screen.
                Toast.makeText( GroupListActivity.this, "Error: " + databaseError.getMessage(), Toast.LENGTH_SHORT ).show();
            }
        } );

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Any result code reloads the list, including a plain back press from the details screen.
        if( requestCode == REQUEST_CODE ) {
            updateGroupList();
        }

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The action bar's up arrow closes this screen the same way back does.
        if( item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected( item );
    }
}
