/*
 * Shows the most-liked groups of the user's country, leaving out category 19. One read takes the
 * 40 groups with the highest likes under Groups/<country>, and a sliding window keeps up to 20 of
 * them. The list is then reversed to highest first before a new adapter is set. Tapping a row
 * opens GroupDetailsActivity for a result through the fragment, and any return reloads. groupList
 * is shared by the read callback and the row listener.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.bralerel.groups_for_whatsapp.adapter.GroupRecyclerViewAdapter;
import br.com.bralerel.groups_for_whatsapp.interfaces.MyOnClickListener;
import br.com.bralerel.groups_for_whatsapp.model.Group;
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

public class TopBestGroupsFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private List<Group> groupList;
    private MyOnClickListener mListener;
    /**
     * Matched in onActivityResult to reload after a details screen started from this fragment.
     */
    private final int REQUEST_CODE = 1;
    private DatabaseReference mGroupRef;
    private FirebaseDatabase mDatabase;


    /**
     * groupList starts non-null before the first load completes.
     */
    public TopBestGroupsFragment() {
        // Required empty public constructor
        groupList = new ArrayList<>();

    }


    /**
     * Passes an empty argument bundle; onCreate reads nothing from it.
     */
    public static TopBestGroupsFragment newInstance() {
        TopBestGroupsFragment fragment = new TopBestGroupsFragment();
        Bundle args = new Bundle();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if( getArguments() != null ) {
            //Dados
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_top_best_groups, container, false );

        mRecyclerView = view.findViewById( R.id.rv_groups );
        mRecyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );

        mListener = new MyOnClickListener() {
            @Override
            public void onClick( View v, int position ) {
                Intent i = new Intent( getContext(), GroupDetailsActivity.class );
                i.putExtra( "key", groupList.get( position ).getKey() );
                // Started through the fragment, so the result arrives in this fragment's
                // onActivityResult.
                startActivityForResult( i, REQUEST_CODE );
            }
        };

        //Referência do Firebase
        mDatabase = FirebaseDatabase.getInstance();
        // Online, so the likes query reaches the server instead of only the local cache.
        mDatabase.goOnline();
        String countryName = Utils.getCountryName( getContext() );
        mGroupRef = mDatabase.getReference( "Groups" + "/" + countryName );

        updateGroupList();

        return view;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Any result code reloads the list.
        if( requestCode == REQUEST_CODE ) {
            updateGroupList();
        }

    }

    private void updateGroupList() {
        // Ordering by likes and taking the last 40 yields the 40 highest like counts, with ties
        // ordered by key.
        final Query query = mGroupRef.orderByChild( "likes" ).limitToLast( 40 );
        query.addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot ) {

                // A new list per load keeps a reload from mixing in earlier results.
                groupList = new ArrayList<>();
                // Iteration runs in ascending likes, so dropping the first past 20 keeps the
                // most-liked end of the 40. Example: 40 groups with likes 61 to 100 and none in
                // category 19 gives 81 to 100, shown as 100 down to 81.
                for( DataSnapshot data : dataSnapshot.getChildren() ) {
                    Group g = data.getValue( Group.class );
                    g.setKey( data.getKey() );
                    if( g != null ) {
                        if (g.getCategory() != 19) { //adiciona os grupos que não são da categoria 19
                            groupList.add( g );
                            // When the filter leaves 20 or fewer, all stay. For example, if 25 of
                            // the 40 are in category 19, the other 15 are shown.
                            if (groupList.size() > 20) groupList.remove(0); //se a lista passar de 20, tira o de menos likes
                        }
                    }
                }

                // Reversal turns the ascending window into highest likes first.
                Collections.reverse(groupList);
                attRecyclerView();

            }

            @Override
            public void onCancelled( DatabaseError databaseError ) {
                // On failure an empty list replaces whatever was shown.
                groupList = new ArrayList<>();
                attRecyclerView();
            }
        } );
    }

    private void attRecyclerView() {
        // A new adapter over the current groupList, which the row listener indexes by position.
        GroupRecyclerViewAdapter adapter = new GroupRecyclerViewAdapter( getContext(), groupList, mListener );
        mRecyclerView.setAdapter( adapter );
    }

}
