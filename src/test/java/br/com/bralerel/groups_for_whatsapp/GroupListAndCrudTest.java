/*
 * Robolectric tests of a category's group list, the screen that adds a group, and the user's own
 * groups. setUp signs in one user and starts a local HTTP server that serves invite pages. The
 * adding screen fetches the typed link and fills the group name from the page's og:title. Because
 * that fetch answers from another thread, typeLink polls the screen instead of relying on idle()
 * alone.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bralerel.groups_for_whatsapp.model.Group;
import br.com.bralerel.groups_for_whatsapp.model.User;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static br.com.bralerel.groups_for_whatsapp.TestSupport.addGroup;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.idle;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.nextStarted;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.row;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.rowName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category's groups, adding a group, and the user's own groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupListAndCrudTest {

    private String userId;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        userId = TestSupport.signIn();
        // An invite page served on this machine, as chat.whatsapp.com would serve it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/chat.whatsapp.com/", exchange -> {
            // A revoked invite's page has no og:title.
            byte[] page = (exchange.getRequestURI().getPath().endsWith("Revoked") ? "<html></html>"
                    : "<html><head><meta property=\"og:title\" content=\"Book Club\"/></head></html>").getBytes(StandardCharsets.UTF_8);
            // The header gives the exact body length, and closing the body stream ends the
            // exchange.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static ActivityController<GroupListActivity> openList(int category) {
        // The category goes in the "id" extra, and idle() after setup lets the list's read
        // complete.
        ActivityController<GroupListActivity> list = Robolectric.buildActivity(GroupListActivity.class,
                new Intent().putExtra("id", category)).setup();
        idle();
        return list;
    }

    private GroupCrudActivity crudWithFetchedLink(int category) throws InterruptedException {
        // The adding screen gets its category in the "category" extra, and the method returns once
        // the fetched details are visible.
        GroupCrudActivity crud = Robolectric.buildActivity(GroupCrudActivity.class, new Intent().putExtra("category", category)).setup().get();
        idle();
        typeLink(crud, "AbC123", View.VISIBLE);
        return crud;
    }

    /** Types the link of the invite code, and waits until the fetch gives the details that visibility. */
    private void typeLink(GroupCrudActivity crud, String code, int visibility) throws InterruptedException {
        ((EditText) crud.findViewById(R.id.et_group_link)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/chat.whatsapp.com/" + code);
        // Polls at most 100 times at 50 ms, about five seconds, and stops early once the
        // visibility matches. It doesn't fail on a timeout; the caller's checks catch that.
        for (int i = 0; i < 100 && crud.findViewById(R.id.ll_group_details).getVisibility() != visibility; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void categoryListShowsItsNewest30GroupsAndOpensThem() {
        // Adds 35 groups in category 2, in order and with 0 likes, plus one group in category 3
        // that must not appear.
        for (int i = 0; i < 35; i++) {
            addGroup("group" + i, 2, 0);
        }
        addGroup("other", 3, 0);
        GroupListActivity list = openList(2).get();

        assertEquals("Education and school", list.getSupportActionBar().getTitle());
        assertEquals(R.drawable.category_education_and_school,
                shadowOf(((ImageView) list.findViewById(R.id.iv_group_image)).getDrawable()).getCreatedFromResId());
        RecyclerView groups = list.findViewById(R.id.rv_groups);
        // Only the newest 30 show, newest first: group34 at row 0 down to group5 at row 29 (34 −
        // 29 = 5).
        assertEquals(30, groups.getAdapter().getItemCount());
        assertEquals("group34", rowName(groups, 0));
        assertEquals("group5", rowName(groups, 29));

        row(groups, 0).performClick();
        Intent details = nextStarted();
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        String key = details.getStringExtra("key");
        assertEquals("group34", TestSupport.read(TestSupport.groupsPath() + "/" + key, Group.class).getName());

        // A group added while the details screen is open appears on top once the list gets the
        // details' result back, even a cancelled one.
        addGroup("group35", 2, 0);
        shadowOf(list).receiveResult(details, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("group35", rowName((RecyclerView) list.findViewById(R.id.rv_groups), 0));

        // The button opens the adding screen with the list's category.
        list.findViewById(R.id.fab).performClick();
        Intent crud = nextStarted();
        assertEquals(GroupCrudActivity.class.getName(), crud.getComponent().getClassName());
        assertEquals(2, crud.getIntExtra("category", -1));
    }

    @Test
    public void addingAGroupFetchesItsNameAndSavesItUnderTheUser() throws Exception {
        GroupCrudActivity crud = crudWithFetchedLink(4);
        // The name comes from the page's og:title.
        assertEquals("Book Club", ((TextView) crud.findViewById(R.id.et_group_name)).getText().toString());
        ((EditText) crud.findViewById(R.id.et_group_details)).setText("We read a book a month");
        ((EditText) crud.findViewById(R.id.et_group_rules)).setText("Be kind");

        crud.verifyEnteredData(null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Saving first shows a confirmation dialog, titled "FAN CLUB" here; only its positive
        // button saves.
        assertEquals("FAN CLUB", dialog.getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        User user = TestSupport.read("Users/" + userId, User.class);
        // The stored group keeps the category and takes its image link from the invite code. It
        // names the user as administrator and is dated within the last minute, and its key is
        // added to the user's groups.
        assertEquals(1, user.getMyGroups().size());
        Group group = TestSupport.read(TestSupport.groupsPath() + "/" + user.getMyGroups().get(0), Group.class);
        assertEquals("Book Club", group.getName());
        assertEquals(4, group.getCategory());
        assertEquals("https://chat.whatsapp.com/invite/icon/AbC123", group.getImageLink());
        assertEquals("Be kind", group.getRules());
        assertEquals(userId, group.getAdministrator());
        assertTrue(System.currentTimeMillis() - group.getDate() < 60000);

        // After saving, the list of the group's category opens and the adding screen finishes;
        // that list shows the new group first.
        Intent list = nextStarted();
        assertEquals(4, list.getIntExtra("id", -1));
        assertTrue(crud.isFinishing());
        assertEquals("Book Club", rowName((RecyclerView) openList(4).get().findViewById(R.id.rv_groups), 0));
    }

    @Test
    public void crudShowsErrorsForABadLinkAndEmptyFields() throws Exception {
        // The screen is opened without a category extra. A link on another host gets the link
        // error at once, and the details stay hidden.
        GroupCrudActivity crud = Robolectric.buildActivity(GroupCrudActivity.class).setup().get();
        EditText link = crud.findViewById(R.id.et_group_link);
        link.setText("https://example.com/AbC123");
        assertEquals(crud.getString(R.string.crud_text_erro_link), link.getError().toString());
        assertEquals(View.GONE, crud.findViewById(R.id.ll_group_details).getVisibility());

        crud = crudWithFetchedLink(0);
        EditText name = crud.findViewById(R.id.et_group_name);
        EditText details = crud.findViewById(R.id.et_group_details);
        // A name of only a space counts as empty. The name is checked before the details, and no
        // dialog appears while either check fails.
        name.setText(" ");
        crud.verifyEnteredData(null);
        assertEquals(crud.getString(R.string.crud_text_erro_group_name), name.getError().toString());
        name.setText("Book Club");
        crud.verifyEnteredData(null);
        assertEquals(crud.getString(R.string.crud_text_erro_details), details.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Typing the Revoked code hides the details that the first fetch had shown.
        typeLink(crud, "Revoked", View.GONE);
        assertEquals(View.GONE, crud.findViewById(R.id.ll_group_details).getVisibility());
    }

    @Test
    public void myGroupsListsTheUsersGroupsOrClosesWhenThereAreNone() {
        // When the user has no groups, the screen shows my_groups_empty and finishes.
        MyGroupsActivity empty = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        idle();
        assertEquals(empty.getString(R.string.my_groups_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        User user = TestSupport.read("Users/" + userId, User.class);
        user.addGroup(addGroup("mine", 1, 0));
        addGroup("someone else's", 1, 0);
        String removed = addGroup("removed", 1, 0);
        // setValue(null) deletes the group's node, while its key stays in the user's list.
        FirebaseDatabase.getInstance().getReference(TestSupport.groupsPath() + "/" + removed).setValue(null);
        user.addGroup(removed);
        FirebaseDatabase.getInstance().getReference("Users/" + userId).setValue(user);
        MyGroupsActivity mine = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        idle();
        RecyclerView groups = mine.findViewById(R.id.rv_groups);
        // Only "mine" is listed: the other user's group isn't in the user's list, and the deleted
        // group is skipped.
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals("mine", rowName(groups, 0));
    }
}
