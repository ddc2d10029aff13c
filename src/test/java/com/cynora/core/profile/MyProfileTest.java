/*
 * Checks the profile screens against the test server's in-memory store. It covers the profile
 * tab's header and its two paged lists, paging of a user's own videos in ActivityProfile, and the
 * follow icon of a user-list row. It also checks that another user's profile survives a save and
 * restore of the activity state. The helpers reach the pages by the ViewPager's child index, with
 * page 0 holding the own-videos list and page 1 the favourites list.
 */
package com.cynora.core.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.cynora.core.AppTest;
import com.cynora.core.R;
import com.cynora.core.TestSupport;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivityProfile;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.adapter.EncontrarAmigosAdapter;
import com.cynora.core.content.obj.CompleteUser;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.User;
import com.cynora.core.content.obj.Video;
import com.cynora.stub.server.Store;
import java.util.ArrayList;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyProfileTest extends AppTest {

    static View page(Activity a, int i) {
        // Uses the pager's child views, not its adapter, so only pages the pager has already
        // created are found.
        return ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(i);
    }

    static ListView list(View page) {
        return (ListView) page.findViewById(R.id.videoList);
    }

    static String title(ListView l, int i) {
        // Builds a new row from the adapter for position i and reads its title, so rows scrolled
        // out of sight can be read too.
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.video_title)).getText().toString();
    }

    @Test
    public void profileTabShowsHeaderMyVideosAndFavouritesAndATapPlays() throws Exception {
        // Video 1 is marked both as liked by and as starred by user 1 before the screen loads, so
        // the favourites page expects it as its single row.
        server.store.videos.get(1).likedBy.add(1);
        server.store.users.get(1).starred.add(1);
        MainTabsActivity tabs = Steps.profileTab().get();
        assertEquals("Ana García", Steps.text(tabs, R.id.perfil_name));
        assertEquals("Me encanta grabar partidos del barrio.", Steps.text(tabs, R.id.perfil_alias));
        final ListView mine = list(page(tabs, 0)), favs = list(page(tabs, 1));
        // Both lists load on their own, so the test waits on both at once. The first own row is
        // expected to be video 2.
        TestSupport.waitFor(() -> mine.getCount() == 2 && favs.getCount() == 1);
        assertEquals(server.store.videos.get(2).title, title(mine, 0));
        assertEquals(server.store.videos.get(1).title, title(favs, 0));

        // Tapping the favourites header switches the pager to page 1.
        tabs.findViewById(R.id.mis_favoritos).performClick();
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        // A null view is passed; the click handling works from the position alone.
        favs.performItemClick(null, 0, 0);
        Intent play = TestSupport.nextStarted();
        assertEquals(ActivityPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ((Video) play.getParcelableExtra("video")).id.intValue());
    }

    @Test
    public void profileWithAUserLoadsMyVideosPageByPageWithoutRepeatsAndNoFavouritesShowsNoVideo() throws Exception {
        // Adds 11 ready videos of user 1 with ids 100 to 110 and rising creation times. With the 2
        // the store already has for user 1, that makes the 13 rows expected at the end.
        for (int i = 0; i < 11; i++) {
            Store.VideoRec v = new Store.VideoRec();
            v.id = 100 + i;
            v.userId = 1;
            v.title = "Partido " + i;
            v.createdAt = "2015-01-01 10:00:" + (10 + i);
            v.categoryId = 11;
            v.duration = "01:00";
            v.ready = true;
            server.store.videos.put(v.id, v);
        }
        TestSupport.signIn();
        // The session user from DataManager is passed as the extra, so the screen shows the
        // signed-in user's own profile.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class)
                .putExtra("user", DataManager.sharedManager(RuntimeEnvironment.getApplication()).getSessionUser());
        Activity profile = TestSupport.launch(mine);
        final ListView list = list(page(profile, 0));
        // The first page holds 10 of the 13 videos.
        TestSupport.waitFor(() -> list.getCount() == 10);
        TextView noFavs = (TextView) page(profile, 1).findViewById(R.id.emptyVideo);
        assertEquals(View.VISIBLE, noFavs.getVisibility());
        assertEquals(Steps.string(R.string.no_video), noFavs.getText().toString());

        // Selecting the last loaded row and idling the main looper lets the list's scroll handling
        // ask for the next page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> list.getCount() > 10);
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < list.getCount(); i++) titles.add(title(list, i));
        assertEquals(13, list.getCount());
        // 13 distinct titles across 13 rows shows that the second page added the remaining 3
        // without repeating any of the first 10.
        assertEquals(13, titles.size());
    }

    @Test
    public void userListRowWithoutAFollowingFlagShowsNotFollowing() throws Exception {
        TestSupport.signIn();
        // A bare Activity is enough to host the adapter, which needs a context to inflate its row.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the user is set on the CompleteUser, so its following flag keeps its default value,
        // which is the case under test.
        CompleteUser ana = new CompleteUser();
        ana.user = DataManager.sharedManager(host).getSessionUser();
        ArrayList<CompleteUser> users = new ArrayList<CompleteUser>();
        users.add(ana);
        View row = new EncontrarAmigosAdapter(host, users).getView(0, null, null);
        assertEquals("ana", ((TextView) row.findViewById(R.id.perfil_amigo_username)).getText().toString());
        ImageView follow = (ImageView) row.findViewById(R.id.perfil_btn_seguir);
        // getCreatedFromResId tells which drawable resource the icon was built from, here the
        // unselected follow button.
        assertEquals(R.drawable.btn_player_seguir_unselected, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anotherUsersProfileStaysHisWhenTheScreenIsRestored() throws Exception {
        // Creates a second user through the server's API before signing in; its user object is
        // then read from the reply with Gson.
        String luis = ActivityFeedTest.call("POST", "users", "type=w&username=luis&email=luis@example.com&password=secreto1&platform=34");
        TestSupport.signIn();
        User user = new Gson().fromJson(JsonParser.parseString(luis).getAsJsonObject().get("user"), User.class);
        Intent his = new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class).putExtra("user", user);
        ActivityController<ActivityProfile> profile = Robolectric.buildActivity(ActivityProfile.class, his).setup().visible();
        assertEquals("luis", Steps.text(profile.get(), R.id.perfil_name));
        // The system keeps the screen's state, ends it and builds it again from that state.
        Bundle state = new Bundle();
        // Follows the platform's order: pause, save state into the bundle, stop, destroy.
        profile.pause().saveInstanceState(state).stop().destroy();
        // The new instance gets the same intent plus the saved bundle, and the name must still be
        // the other user's, not the signed-in one.
        Activity restored = Robolectric.buildActivity(ActivityProfile.class, his).setup(state).get();
        assertEquals("luis", Steps.text(restored, R.id.perfil_name));
    }
}
