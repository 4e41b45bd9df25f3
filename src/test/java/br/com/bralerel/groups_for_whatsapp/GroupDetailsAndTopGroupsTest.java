/*
 * Robolectric tests of the group details screen and of the top groups fragment on the main screen.
 * setUp signs in a first user and adds "Book Club" in category 4 with 5 likes; each test opens
 * that group through the "key" extra. Likes and reports are checked both on screen and in the
 * database. Per-user limits are checked by signing in a second user with TestSupport.signIn().
 */
package br.com.bralerel.groups_for_whatsapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.bralerel.groups_for_whatsapp.model.Group;
import br.com.bralerel.groups_for_whatsapp.model.ReportedGroup;
import br.com.bralerel.groups_for_whatsapp.model.User;

import com.bumptech.glide.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static br.com.bralerel.groups_for_whatsapp.TestSupport.addGroup;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.idle;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.nextStarted;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's details (like, share, report, join), and the top groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsAndTopGroupsTest {

    private String userId;
    /**
     * Key of the group that openDetails shows; detailsShowTheGroup swaps it for a key with no
     * stored group.
     */
    private String key;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        userId = TestSupport.signIn();
        key = addGroup("Book Club", 4, 5);
    }

    private GroupDetailsActivity openDetails() {
        // setup() runs create, start and resume, and idle() then lets the group's read complete
        // before the checks.
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, new Intent().putExtra("key", key)).setup().get();
        idle();
        return details;
    }

    private static String text(GroupDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /** Reports the group through the dialog with the reason at that index, and returns the screen. */
    private GroupDetailsActivity report(int reason) {
        GroupDetailsActivity details = openDetails();
        // The report dialog opens with the first reason checked. clickOnItem moves the choice to
        // the given index, and the positive button sends it.
        details.findViewById(R.id.ll_report_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return details;
    }

    @Test
    public void detailsShowTheGroup() {
        GroupDetailsActivity details = openDetails();
        assertEquals("Book Club", text(details, R.id.tv_group_name));
        assertEquals("5", text(details, R.id.tv_number_of_likes));
        // Glide keeps its load request as the view's tag, so this shows that the image load was
        // started.
        assertTrue(details.findViewById(R.id.iv_group_image).getTag() instanceof Request);

        key = "removed";
        // A key with no stored group ends in the unexpected_error toast and a finishing screen.
        details = openDetails();
        assertEquals(details.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
    }

    @Test
    public void tapsBeforeTheGroupHasLoadedDoNothing() {
        // Only create() runs, and idle() comes after the clicks, so the group has not loaded when
        // like, share and join are tapped. None of them starts an intent or changes the 5 likes,
        // stored or shown.
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, new Intent().putExtra("key", key)).create().get();
        details.findViewById(R.id.ll_like_button).performClick();
        details.findViewById(R.id.ll_share_button).performClick();
        details.joinGroup(null);
        idle();

        assertNull(nextStarted());
        assertEquals(5, read(TestSupport.groupsPath() + "/" + key, Group.class).getLikes());
        assertEquals("5", text(details, R.id.tv_number_of_likes));
    }

    @Test
    public void aLikeCountsOnceForTheUser() {
        GroupDetailsActivity details = openDetails();
        TestSupport.signIn();
        GroupDetailsActivity secondUsers = openDetails();
        details.findViewById(R.id.ll_like_button).performClick();

        // The first like takes the stored count from 5 to 6, shows it, disables the button and
        // records the key in the first user's liked list.
        assertEquals(6, read(TestSupport.groupsPath() + "/" + key, Group.class).getLikes());
        assertEquals("6", text(details, R.id.tv_number_of_likes));
        assertFalse(details.findViewById(R.id.ll_like_button).isEnabled());
        assertEquals(Arrays.asList(key), read("Users/" + userId, User.class).getLikedGroups());

        secondUsers.findViewById(R.id.ll_like_button).performClick();
        // The second user's screen loaded while the count was 5, yet the stored count reaches 7,
        // not 6, so a like adds to the stored count. Reopening as that user then finds the button
        // disabled.
        assertEquals(7, read(TestSupport.groupsPath() + "/" + key, Group.class).getLikes());
        assertFalse(openDetails().findViewById(R.id.ll_like_button).isEnabled());
    }

    @Test
    public void shareSendsTheStoreAndGroupLinks() {
        GroupDetailsActivity details = openDetails();
        details.findViewById(R.id.ll_share_button).performClick();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(details.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(details.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text formats the app's store page link and the group's link, which addGroup built
        // from the name.
        assertEquals(details.getString(R.string.share_group_text, "https://play.google.com/store/apps/details?id=br.com.bralerel.groups_for_whatsapp",
                "https://chat.whatsapp.com/Book Club"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportsAppendTheirReasonsAndCountOncePerUser() {
        GroupDetailsActivity details = report(2);
        // A second dialog follows the report, and its positive button finishes the details screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(details.isFinishing());
        String secondUser = TestSupport.signIn();
        report(0);

        ReportedGroup reported = read("Reported Groups/" + key, ReportedGroup.class);
        assertEquals(key, reported.getGroupKey());
        // Reasons are appended in report order: index 2 from the first user, then index 0 from the
        // second. The node also keeps the group key.
        assertEquals(Arrays.asList("The link is wrong or unrelated", "Inappropriate group"), reported.getReasons());
        assertEquals(Arrays.asList(key), read("Users/" + secondUser, User.class).getReportedGroups());
        // Reopening as the second user, who has already reported, finds the report button
        // disabled.
        assertFalse(openDetails().findViewById(R.id.ll_report_button).isEnabled());
    }

    @Test
    public void joinOpensTheLinkInTheChatAppOrElseItsStorePage() {
        GroupDetailsActivity details = openDetails();
        details.joinGroup(null);
        // With no chat app installed, join opens the chat app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", nextStarted().getDataString());

        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.whatsapp";
        // Once the package is installed on the shadow package manager, join views the group's
        // link, restricted to that package.
        shadowOf(details.getPackageManager()).installPackage(chatApp);
        details.joinGroup(null);
        Intent join = nextStarted();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://chat.whatsapp.com/Book Club", join.getDataString());
        assertEquals("com.whatsapp", join.getPackage());
    }

    @Test
    public void topGroupsAreThe20MostLikedLeavingOutCategory19() {
        // Likes run from 1 to 41, with the 40-like group in category 19; the setUp group's 5 likes
        // also take part.
        for (int likes = 1; likes <= 41; likes++) {
            addGroup("liked" + likes, likes == 40 ? 19 : 1, likes);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        RecyclerView top = main.findViewById(R.id.fl_top_groups).findViewById(R.id.rv_groups);
        // Leaving out category 19, the 20 highest are 41 and then 39 down to 21. So row 0 is
        // liked41, row 1 is liked39 and row 19 is liked21; tapping a row opens details with its
        // key.
        assertEquals(20, top.getAdapter().getItemCount());
        assertEquals("liked41", TestSupport.rowName(top, 0));
        assertEquals("liked39", TestSupport.rowName(top, 1));
        assertEquals("liked21", TestSupport.rowName(top, 19));
        TestSupport.row(top, 0).performClick();
        Intent details = nextStarted();
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("liked41", read(TestSupport.groupsPath() + "/" + details.getStringExtra("key"), Group.class).getName());
    }
}
