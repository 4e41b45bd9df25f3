/*
 * A form for adding a group to the database under the device's country. onCreate reads the current
 * user once from Users/{id}, using the id saved in shared preferences, and closes the screen if
 * that read fails or finds nothing; it also preselects the category passed in the intent. Each
 * edit of the link field checks the link's shape and, when it holds an invite path, fetches the
 * page to fill in the name and show the details section. verifyEnteredData checks the fields and
 * asks the user to confirm the category; addGroup then writes the group, adds its key to the user
 * and opens the list for that category.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.bralerel.groups_for_whatsapp.controller.CategoryController;
import br.com.bralerel.groups_for_whatsapp.model.Group;
import br.com.bralerel.groups_for_whatsapp.model.User;
import br.com.bralerel.groups_for_whatsapp.utils.AdUtils;
import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;
import br.com.bralerel.groups_for_whatsapp.volley.MySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.UnsupportedEncodingException;

public class GroupCrudActivity extends AppCompatActivity {

    private EditText etGroupName;
    private EditText etGroupLink;
    private EditText etGroupDetails;
    private EditText etGroupRules;
    private Spinner mSpinner;
    /**
     * Filled by the single read in onCreate. addGroup uses it for the administrator id and to
     * record the new group key.
     */
    private User mUser;
    /**
     * Parent node Groups/{country}; each new group is pushed as a child of it.
     */
    private DatabaseReference mGroupRef;
    private DatabaseReference mUserRef;

    private LinearLayout llDetails;
    /**
     * verifyEnteredData does nothing while this is true.
     */
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_crud);
        Utils.mostrarBotaoVoltarNoActionBar(this);
        AdUtils.initAd(this);

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The database instance is shared, and a report leaves it offline. Going online
        // here lets the user read and the group write reach the server.
        database.goOnline();
        String countryName = Utils.getCountryName(this);

        mGroupRef = database.getReference("Groups/" + countryName);

        // The user id saved under GW_USER names the node whose User object this screen reads and
        // later rewrites.
        String userId = PrefesUtils.getStringShared(this, "GW_USER", "");
        mUserRef = database.getReference("Users/" + userId);
        mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives null, and the screen closes because addGroup needs the
                // user.
                mUser = dataSnapshot.getValue(User.class);
                if (mUser == null) {
                    Toast.makeText(GroupCrudActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (mUser == null) {
                    Toast.makeText(GroupCrudActivity.this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });


        // initView must run before the selection below, since it creates the spinner and gives it
        // its adapter.
        initView();

        // The extra is a position in the category array. Without it, position 0 is selected.
        int category = getIntent().getIntExtra("category", 0);
        mSpinner.setSelection(category);
    }

    private void initView() {
        mSpinner = findViewById(R.id.spinner);
        // Spinner positions follow the order of array_category. addGroup stores the position as
        // the category, and verifyEnteredData passes it to CategoryController as the id.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.array_category, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);


        etGroupLink = findViewById(R.id.et_group_link);
        etGroupName = findViewById(R.id.et_group_name);
        etGroupDetails = findViewById(R.id.et_group_details);
        etGroupRules = findViewById(R.id.et_group_rules);

        llDetails = findViewById(R.id.ll_group_details);
        // The details section stays hidden until a fetched page yields a name. verifyEnteredData
        // uses its visibility to tell whether the link was checked.
        llDetails.setVisibility(View.GONE);

        etGroupLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("GW_TAG", "beforeTextChanged: ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("GW_TAG", "onTextChanged: ");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("GW_TAG", "afterTextChanged: ");
                // Every change runs the check. A partly typed link shows the link error, and a
                // well-formed one starts a new fetch on each further edit.
                verifyLink(s.toString());
            }
        });
    }

    /**
     * The fetched URL is the edited text passed in, while the shape check reads the field. Here
     * both come from the same edit.
     */
    private void verifyLink(String link) {

        String groupLink = etGroupLink.getText().toString();
        // The link must be non-blank and contain the invite path. Otherwise the field shows the
        // error and nothing is fetched.
        if (!groupLink.trim().isEmpty() && groupLink.contains("chat.whatsapp.com/")) {

            // A StringRequest built from just a URL is a GET. It goes through the shared Volley
            // queue, and Volley delivers results on the main thread, so the listeners can change
            // views directly.
            StringRequest r = new StringRequest(link, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The name comes from the page's og:title meta tag. For example, content="Book
                    // Club"/> fills the name field with "Book Club". A page without it, such as a
                    // revoked invite's, hides the details as a failed fetch does.
                    String[] page = response.split("<meta property=\"og:title\" content=\"");
                    if (page.length < 2) {
                        llDetails.setVisibility(View.GONE);
                        return;
                    }
                    // The name is everything up to the first quote-slash-bracket after the marker.
                    // HTML entities in it are kept as written.
                    String groupName = page[1].split("\"/>")[0];
                    etGroupName.setText(groupName);
                    llDetails.setVisibility(View.VISIBLE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or parse error hides the details, so saving is blocked until a
                    // later edit succeeds.
                    llDetails.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String str = null;
                    try {
                        str = new String(response.data, "UTF-8");
                        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e1) {
                        return Response.error(new ParseError(e1));
                    }
                }
            };
            MySingleton.getInstance(this).addToRequestQueue(r);

        } else {
            etGroupLink.setError(getString(R.string.crud_text_erro_link));
        }
    }

    /**
     * Takes the clicked View. Checks run in order: link shape first, then, only when the details
     * are shown, a non-blank name and a non-blank description; rules may stay empty. With the
     * details hidden, a well-formed link does nothing.
     */
    public void verifyEnteredData(View view) {

        if (!saving) {

            String groupLink = etGroupLink.getText().toString();
            if (groupLink.trim().isEmpty() || !groupLink.contains("chat.whatsapp.com/")) {
                etGroupLink.setError(getString(R.string.crud_text_erro_link));

            } else if (llDetails.getVisibility() != View.GONE) {
                String groupName = etGroupName.getText().toString();
                if (groupName.trim().isEmpty()) {
                    etGroupName.setError(getString(R.string.crud_text_erro_group_name));

                } else if (etGroupDetails.getText().toString().trim().isEmpty()) {
                    etGroupDetails.setError(getString(R.string.crud_text_erro_details));

                } else {
                    // The spinner position is passed as the category id. The dialog shows that
                    // category's name in upper case, in both the title and the message.
                    String categoryName = new CategoryController(this).getCategoryById(mSpinner.getSelectedItemPosition()).getName().toUpperCase();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(categoryName)
                            .setMessage(getString(R.string.crud_dialog_confirm_the_category, categoryName))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only the positive button saves; cancel just closes the
                                    // dialog.
                                    addGroup();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Builds the Group from the form and writes it under a new push key. It then records that key
     * in the user's list and replaces this screen with the group list for the saved category.
     */
    private void addGroup() {
        int selectedCategory = mSpinner.getSelectedItemPosition();
        String groupName = etGroupName.getText().toString();
        String groupLink = etGroupLink.getText().toString();
        Group group = new Group();
        group.setName(groupName);
        group.setLink(groupLink);
        group.setCategory(selectedCategory);
        // The icon address ends with the link's last path segment. For a link ending /AbC123 the
        // image link ends /icon/AbC123. A trailing slash adds nothing, because split drops
        // trailing empty strings.
        String[] split = groupLink.split("/");
        group.setImageLink("https://chat.whatsapp.com/invite/icon/" + split[split.length - 1]);
        group.setDescription(etGroupDetails.getText().toString());
        group.setRules(etGroupRules.getText().toString());
        group.setAdministrator(mUser.getId());

        // push makes a unique key on the device without a round trip, so the key is known before
        // either write is sent.
        String groupKey = mGroupRef.push().getKey();
        mGroupRef.child(groupKey).setValue(group);

        // The whole User object, now including the new key, replaces the stored user node.
        mUser.addGroup(groupKey);
        mUserRef.setValue(mUser);

        // The screen is finished before the list starts, so this form leaves the back stack. The
        // list gets the category position as its id extra.
        finish();

        Intent i = new Intent(this, GroupListActivity.class);
        i.putExtra("id", selectedCategory);
        startActivity(i);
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
