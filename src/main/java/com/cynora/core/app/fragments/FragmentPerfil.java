/*
 * Shows a user's profile: a header with name, description and avatar, a pager of paged lists, and
 * a follow or unfollow menu action. onCreate decides which user is shown and whether it is the
 * session user; onCreateView builds four ListLoaderManagers and puts either videos and favourites,
 * or videos, followers and following, into the pager, depending on build flavor. Each onStart
 * resets the lists, starts the profile request and loads the first page of each list on the pager.
 * Every list task marks its manager as loading before the request and hands the result to
 * onFinishLoading afterwards, then refreshes the tab labels. The fields user, following,
 * followTaskInProgress and mCurrentList are shared between the UI callbacks and the tasks'
 * onPostExecute methods.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivityProfile;
import com.cynora.core.app.adapter.AdapterVideos;
import com.cynora.core.app.adapter.EncontrarAmigosAdapter;
import com.cynora.core.app.adapter.PerfilPageAdapter;
import com.cynora.core.app.fragments.manager.ListLoaderManager;
import com.cynora.core.app.ws.request.FollowUserRequest;
import com.cynora.core.app.ws.request.GetUserBadgeRequest;
import com.cynora.core.app.ws.request.GetUserFavouritesVideosRequest;
import com.cynora.core.app.ws.request.GetUserFollowersRequest;
import com.cynora.core.app.ws.request.GetUserFollowingsRequest;
import com.cynora.core.app.ws.request.GetUserProfileRequest;
import com.cynora.core.app.ws.request.GetUserVideosRequest;
import com.cynora.core.app.ws.request.UnfollowUserRequest;
import com.cynora.core.app.ws.response.FollowUserResponse;
import com.cynora.core.app.ws.response.GetUserBadgeResponse;
import com.cynora.core.app.ws.response.GetUserFavouritesVideosResponse;
import com.cynora.core.app.ws.response.GetUserFollowersResponse;
import com.cynora.core.app.ws.response.GetUserFollowingsResponse;
import com.cynora.core.app.ws.response.GetUserProfileResponse;
import com.cynora.core.app.ws.response.GetUserVideosResponse;
import com.cynora.core.app.ws.response.UnfollowUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.CompleteUser;
import com.cynora.core.content.obj.User;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Constants;

import java.util.List;

/**
 * Listens to clicks on the four tab labels and to all four list managers, so onClick tells sources
 * apart by view id, onItemClick by object type and onLoadMore by list id.
 */
public class FragmentPerfil extends TyngoFragment implements View.OnClickListener,
        ListLoaderManager.ListLoaderListener

{

    /**
     * List ids handed to each ListLoaderManager and passed back through onLoadMore; mCurrentList
     * holds one of them, and updateList and updateSelectors compare against them.
     */
    private static final int LIST_MY_VIDEOS = 0;
    private static final int LIST_FAVS = 1;
    private static final int LIST_FOLLOWERS = 2;
    private static final int LIST_FOLLOWING = 3;
    /**
     * Request code for the edit-profile screen; onActivityResult redraws the header when that
     * screen returns RESULT_OK.
     */
    static final int REQUEST_EDIT_PROFILE = 1;
    private ListLoaderManager<Video> myVideosManager;
    private ListLoaderManager<Video> myFavsManager;
    private ListLoaderManager<CompleteUser> followersManager;
    private ListLoaderManager<CompleteUser> followingManager;
    private ViewPager vpPager;
    private TextView tvFollowers;
    private TextView tvFollowing;
    private TextView tvMisVideos;
    private TextView tvMisFavoritos;
    /**
     * Selected list tab, set by onPageSelected and read by updateSelectors, onClick and the player
     * result handling.
     */
    private int mCurrentList;
    private ImageView profileBadgeIV;
    private TextView profileBadgeTV;
    /**
     * True when the profile belongs to the session user: the settings item is shown, the follow
     * item is hidden, and loaded profile data is stored back as the session user.
     */
    private boolean mIsMyUser;
    private User user;
    /**
     * Set in onCreateView from the build flavor; decides both which pages the pager holds and
     * which lists initLists loads.
     */
    private boolean showFollowersAndFollowing = false;
    private MenuItem menuFollow;
    /**
     * Stays null until the profile response arrives; while null the follow item is hidden and a
     * tap on it does nothing, so no follow request is sent before the current state is known.
     */
    private Boolean following = null;
    /**
     * True from onPreExecute to onPostExecute of a follow or unfollow task, so further taps are
     * ignored while a request runs.
     */
    private boolean followTaskInProgress = false;

    /**
     * Pager page indexes. Favourites and followers share index 1 because a pager holds only one of
     * them: the flavor puts either favourites or followers on the second page.
     */
    private static final int TAB_MY_VIDEOS_POSITION = 0;
    private static final int TAB_FAVS_POSITION = 1;
    private static final int TAB_FOLLOWERS_POSITION = 1;
    private static final int TAB_FOLLOWING_POSITION = 2;

    @SuppressWarnings("unused")
    public static FragmentPerfil newInstance()
    {
        // With no arguments, onCreate finds no user and shows the session user.
        return new FragmentPerfil();
    }

    @SuppressWarnings("unused")
    public static FragmentPerfil newInstance(User user)
    {
        FragmentPerfil f = new FragmentPerfil();
        // The user goes in the arguments bundle, which the system keeps, so a fragment re-created
        // by the system shows the same profile. onCreate reads it back.
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            user = getArguments().getParcelable("user");
        //noinspection ConstantConditions,ConstantConditions,ConstantConditions,ConstantConditions,ConstantConditions,ConstantConditions,ConstantConditions,ConstantConditions
        if(BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_HP)) {
            showActionBarLogo(false);
            showActionBarTitle(true);
        }
        // Session user, used for the title and to decide by id whether the passed user is oneself.
        User myUser = DataManager.sharedManager(getActivity()).getSessionUser();
        if(user == null) {
            String title = getString(R.string.Profile);
            // In the Gooru flavor the title is the session user's full name instead of the generic
            // profile string.
            if(BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)) {
                title = myUser.getFullName();
            }
            setActionBarTitle(title);
        }

        // No user passed, or the passed user's id equals the session user's: both count as one's
        // own profile, and user becomes the value from getSessionUser. For example, passed id 42
        // with session id 42 sets mIsMyUser. intValue() compares the numbers, whereas == on two
        // boxed ids would compare references.
        if (user == null || (myUser != null && user.id.intValue() == myUser.id.intValue())) {
            mIsMyUser = true;
            user = DataManager.sharedManager(getActivity()).getSessionUser();
        } else {
            mIsMyUser = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle savedInstanceState)
    {
        // Each new view starts on the videos tab, matching the pager's first page.
        mCurrentList = LIST_MY_VIDEOS;
        showFollowersAndFollowing = BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU);
        // Each manager gets its own list id so load-more callbacks reach the right task; adapters
        // start with no data.
        myVideosManager = new ListLoaderManager<Video>(li,
                new AdapterVideos(getActivity(), null), getString(R.string.no_video), LIST_MY_VIDEOS);
        myFavsManager = new ListLoaderManager<Video>(li,
                new AdapterVideos(getActivity(), null), getString(R.string.no_video), LIST_FAVS);
        followersManager = new ListLoaderManager<CompleteUser>(li,
                new EncontrarAmigosAdapter(getActivity(), null), "No followers", LIST_FOLLOWERS);
        followingManager = new ListLoaderManager<CompleteUser>(li,
                new EncontrarAmigosAdapter(getActivity(), null), "No following", LIST_FOLLOWING);

        View view = li.inflate(R.layout.f_profile, vg, false);
        vpPager = (ViewPager) view.findViewById(R.id.viewpager);
        tvMisVideos = (TextView) view.findViewById(R.id.mis_videos);
        tvMisFavoritos = (TextView) view.findViewById(R.id.mis_favoritos);
        tvFollowers = (TextView) view.findViewById(R.id.followers);
        tvFollowing = (TextView) view.findViewById(R.id.following);
        profileBadgeTV = (TextView) view.findViewById(R.id.profileBadgeTV);
        profileBadgeIV = (ImageView) view.findViewById(R.id.profileBadgeIV);

        // The badge views are looked up with null checks and start hidden.
        if (profileBadgeTV != null) {
            profileBadgeTV.setVisibility(View.GONE);
        }
        if (profileBadgeIV != null) {
            profileBadgeIV.setVisibility(View.GONE);
        }

        // Tab labels and managers report back here; onClick and the ListLoaderListener methods
        // route the events.
        tvMisVideos.setOnClickListener(this);
        tvMisFavoritos.setOnClickListener(this);
        tvFollowers.setOnClickListener(this);
        tvFollowing.setOnClickListener(this);
        myFavsManager.setListener(this);
        myVideosManager.setListener(this);
        followingManager.setListener(this);
        followersManager.setListener(this);

        // Draws the header from the user known at creation, before the profile request has
        // refreshed it.
        setUserView(view, user);
        initViewPager();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen resets all lists and reloads the
        // profile and first pages.
        initializeData();
    }

    private void setUserView(View rootView, User user) {
        // Nothing is drawn when rootView or user is null; tasks pass getView(), which is null once
        // the fragment's view is gone.
        if (rootView != null && user != null) {
            TextView tv = (TextView) rootView.findViewById(R.id.perfil_name);
            tv.setText(user.getFullName());

            tv = (TextView) rootView.findViewById(R.id.perfil_alias);
            tv.setText(user.description);

            ImageView iv = (ImageView) rootView.findViewById(R.id.profileImage);
            // The avatar is loaded only for a non-empty URL; R.drawable.empty shows until it
            // arrives, and a cached copy up to 60 * 1000 ms old is reused.
            if (!TextUtils.isEmpty(user.avatar))
                UrlImageViewHelper.setUrlDrawable(iv, user.avatar, R.drawable.empty, 60 * 1000l);

            // The follow item is refreshed here too, because a profile reload may have changed
            // following.
            updateMenuBtnFollow();
        }

    }

    private void initViewPager() {
        PerfilPageAdapter adapter = new PerfilPageAdapter();
        // The limit of 3 or 2 keeps every page of the pager in memory, so each list keeps its data
        // and scroll position when the user swipes away.
        vpPager.setOffscreenPageLimit(showFollowersAndFollowing ? 3 : 2);
        vpPager.setAdapter(adapter);
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Maps a page to a list. Page 0 is always videos, page 2 exists only in the
                // followers layout, and page 1 is followers in that layout and favourites
                // otherwise. For example, position 1 with showFollowersAndFollowing false gives
                // LIST_FAVS.
                if(position == TAB_MY_VIDEOS_POSITION) {
                    mCurrentList = LIST_MY_VIDEOS;
                } else if(position == TAB_FOLLOWING_POSITION) {
                    mCurrentList = LIST_FOLLOWING;
                } else if(position == TAB_FOLLOWERS_POSITION && showFollowersAndFollowing) {
                    mCurrentList = LIST_FOLLOWERS;
                } else {
                    mCurrentList = LIST_FAVS;
                }
                updateSelectors(mCurrentList);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Clears any old children before the manager views are added to the adapter.
        vpPager.removeAllViews();
        if (showFollowersAndFollowing) {
            // Page order here must match the TAB_* constants, since onPageSelected and onClick
            // rely on those indexes.
            adapter.addView(myVideosManager.getView(), TAB_MY_VIDEOS_POSITION);
            adapter.addView(followersManager.getView(), TAB_FOLLOWERS_POSITION);
            adapter.addView(followingManager.getView(), TAB_FOLLOWING_POSITION);
        } else {
            adapter.addView(myVideosManager.getView(), TAB_MY_VIDEOS_POSITION);
            adapter.addView(myFavsManager.getView(), TAB_FAVS_POSITION);
        }
        // The adapter is told its pages changed after they are all added, so the pager shows them.
        adapter.notifyDataSetChanged();
    }

    // ListLoaderListener

    @Override
    public void onLoadMore(int listID)
    {
        // true asks updateList to continue from the manager's next start instead of starting again
        // at 1.
        updateList(listID, true);
    }

    @Override
    public void onItemClick(Object obj)
    {
        // Videos open the player for a result; a RESULT_NEED_UPDATE reply reloads the current list
        // in onActivityResult.
        if (obj instanceof Video) {
            startActivityForResult(new Intent(getActivity(), ActivityPlayer.class).putExtra(
                    "video", (Video) obj), Constants.REQUEST_PLAYER);
        }
        else if (obj instanceof CompleteUser) {
            Intent intent = new Intent(getActivity(), ActivityProfile.class);
            intent.putExtra("user", ((CompleteUser) obj).user);
            // REORDER_TO_FRONT brings an existing ActivityProfile in the task to the front instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    private void initializeData() {
        // Managers are reset before any load starts, so the first pages fill empty lists.
        myVideosManager.reset();
        myFavsManager.reset();
        followersManager.reset();
        followingManager.reset();
        // The profile request runs on the thread pool, so it does not wait behind the list tasks,
        // which use execute() and so share the serial executor.
        new GetUserProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.id);
        initLists();
    }

    public void initLists() {
        // Sets the tab highlight and counts at once, before any list has loaded.
        updateSelectors(mCurrentList);
        // Lists already loading are skipped, so a second start does not send duplicate first-page
        // requests.
        if (!myVideosManager.isLoading())
            new GetVideosTask().execute(user.id, 1);
        if (showFollowersAndFollowing) {
            if(!followersManager.isLoading())
                new GetFollowersTask().execute(user.id, 1);
            if (!followingManager.isLoading())
                new GetFollowingsTask().execute(user.id, 1);
        } else {
            if (!myFavsManager.isLoading())
                new GetFavoritesVideosTask().execute(user.id, 1);
        }
    }

    private void updateSelectors(int typeList) {
        // Exactly one label is selected, the one matching typeList.
        tvMisVideos.setSelected(typeList == LIST_MY_VIDEOS);
        tvMisFavoritos.setSelected(typeList == LIST_FAVS);
        tvFollowers.setSelected(typeList == LIST_FOLLOWERS);
        tvFollowing.setSelected(typeList == LIST_FOLLOWING);
        if (showFollowersAndFollowing) {
            // Only in the followers layout do labels carry counts, each the manager's size, a line
            // break, then the label; a size of 5 shows "5" above the label text.
            tvMisVideos.setText(myVideosManager.getSize() + "\n" + getString(R.string.mis_videos));
            tvMisFavoritos.setText(myFavsManager.getSize() + "\n" + getString(R.string.mis_favoritos));
            tvFollowers.setText(followersManager.getSize() + "\n" + getString(R.string.Seguidores));
            tvFollowing.setText(followingManager.getSize() + "\n" + getString(R.string.Siguiendo));
        }
    }

    private void updateList(int typeList, boolean increment)
    {
        // A list whose manager is loading is left alone, and the request is dropped. increment
        // false restarts at 1; true continues from getStart().
        if (typeList == LIST_MY_VIDEOS && !myVideosManager.isLoading())
            new GetVideosTask().execute(user.id, 
                    increment ? myVideosManager.getStart() : 1);
        else if (typeList == LIST_FAVS && !myFavsManager.isLoading())
            new GetFavoritesVideosTask().execute(user.id, 
                    increment ? myFavsManager.getStart() : 1);
        else if (typeList == LIST_FOLLOWERS && !followersManager.isLoading())
            new GetFollowersTask().execute(user.id, 
                    increment ? followersManager.getStart() : 1);
        else if (typeList == LIST_FOLLOWING && !followingManager.isLoading())
            new GetFollowingsTask().execute(user.id, 
                    increment ? followingManager.getStart() : 1);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks only move the pager; the page-change listener then sets mCurrentList and the
        // selectors. Favourites and followers both go to index 1, so either label selects the
        // second page, whatever it holds.
        switch (v.getId()) {
            case R.id.mis_videos:
                if (mCurrentList != LIST_MY_VIDEOS)
                    vpPager.setCurrentItem(TAB_MY_VIDEOS_POSITION);
                break;

            case R.id.mis_favoritos:
                if (mCurrentList != LIST_FAVS)
                    vpPager.setCurrentItem(TAB_FAVS_POSITION);
                break;

            case R.id.followers:
                if (mCurrentList != LIST_FOLLOWERS)
                    vpPager.setCurrentItem(TAB_FOLLOWERS_POSITION);
                break;

            case R.id.following:
                if (mCurrentList != LIST_FOLLOWING)
                    vpPager.setCurrentItem(TAB_FOLLOWING_POSITION);
                break;

            default:
                break;
        }
    }

    private void updateMenuBtnFollow () {
        if (menuFollow != null) {
            // A true following shows ic_menu_follow; false or null shows ic_menu_unfollow.
            menuFollow.setIcon(following != null && following ? R.drawable.ic_menu_follow : R.drawable.ic_menu_unfollow);
            // Shown only when the follow state is known, the profile is someone else's, and the
            // flavor has followers.
            menuFollow.setVisible(following != null && !mIsMyUser && showFollowersAndFollowing);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items from an earlier inflation held in mMenu so they are not duplicated.
        if (mMenu != null)
            mMenu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
        mMenu = menu;

        // Settings are shown only for one's own profile; the follow item is kept so task results
        // can update it.
        mMenu.findItem(R.id.menuprofileSettings).setVisible(mIsMyUser);
        menuFollow = mMenu.findItem(R.id.menuprofileFollow);
        updateMenuBtnFollow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; others go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menuprofileSettings:
                if (mIsMyUser && DataManager.sharedManager(getActivity()).getSessionUser() != null) {
                    Intent i = new Intent(getActivity(), ActivityEditarPerfil.class);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(i, REQUEST_EDIT_PROFILE);
                }
                break;

            case R.id.menuprofileFollow:
                // Ignored until the follow state is known and while a follow or unfollow task
                // runs; the current state decides which request is sent.
                if (following != null && !followTaskInProgress) {
                    if (following)
                        new UnFollowUserTask().execute(user.id);
                    else
                        new FollowUserTask().execute(user.id);
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit redraws the header from user; no new profile request is made here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_PROFILE && getView() != null)
                setUserView(getView(), user);
        }

        // Checked apart from RESULT_OK: the player's update code reloads the selected list from
        // start 1.
        if (requestCode == Constants.REQUEST_PLAYER
                && resultCode == Constants.RESULT_NEED_UPDATE)
            updateList(mCurrentList, false);
    }
    
    
    // TASKS

    private class GetVideosTask extends
            AsyncTask<Object, Integer, GetUserVideosResponse>
    {

        @Override
        protected void onPreExecute()
        {
            // Marks the manager as loading, which initLists and updateList check to avoid parallel
            // requests.
            myVideosManager.onStartLoading();
        }

        @Override
        protected GetUserVideosResponse doInBackground(Object... params)
        {
            GetUserVideosRequest request = new GetUserVideosRequest(
                    getActivity());
            // params are the user id and start, both Integer; the page size comes from the
            // manager.
            return request.execute(
                    (Integer) params[0], (Integer) params[1], myVideosManager.getLimit());
        }

        @Override
        protected void onPostExecute(GetUserVideosResponse response)
        {
            // A null response or one with an error passes null to onFinishLoading, leaving the
            // handling of a failed load to the manager.
            List<Video> newData = null;
            if (response != null && response.error == null)
                newData = response.videos;
            myVideosManager.onFinishLoading(newData);
            // Counts and highlight are refreshed after each load.
            updateSelectors(mCurrentList);
        }
    }

    private class GetFavoritesVideosTask
            extends AsyncTask<Object, Integer, GetUserFavouritesVideosResponse>
    {

        @Override
        protected void onPreExecute()
        {
            // Same loading flag as the videos task, for the favourites manager.
            myFavsManager.onStartLoading();
        }

        @Override
        protected GetUserFavouritesVideosResponse doInBackground(
                Object... params)
        {
            GetUserFavouritesVideosRequest request = new GetUserFavouritesVideosRequest(
                    getActivity());
            // params are the user id and start; the page size comes from the favourites manager.
            return request.execute(
                    (Integer) params[0], (Integer) params[1], myFavsManager.getLimit());
        }

        @Override
        protected void onPostExecute(GetUserFavouritesVideosResponse response)
        {
            // A failed or missing response reaches the manager as null.
            List<Video> newData = null;
            if (response != null && response.error == null)
                newData = response.videos;
            myFavsManager.onFinishLoading(newData);
            updateSelectors(mCurrentList);
        }
    }

    private class GetFollowersTask
            extends AsyncTask<Object, Integer, GetUserFollowersResponse>
    {

        @Override
        protected void onPreExecute()
        {
            // Marks the followers manager as loading before the request starts.
            followersManager.onStartLoading();
        }

        @Override
        protected GetUserFollowersResponse doInBackground(Object... params)
        {
            GetUserFollowersRequest request = new GetUserFollowersRequest(
                    getActivity());
            // The followers request also carries the session token, unlike the video requests.
            String token = DataManager.sharedManager(getActivity()).getSessionToken();

            return request.execute((Integer) params[0],
                    token, (Integer) params[1], followersManager.getLimit());
        }

        @Override
        protected void onPostExecute(GetUserFollowersResponse response)
        {
            // A failed or missing response reaches the manager as null.
            List<CompleteUser> newData = null;
            if (response != null && response.error == null)
                newData = response.users;
            followersManager.onFinishLoading(newData);
            updateSelectors(mCurrentList);
        }
    }

    private class GetFollowingsTask
            extends AsyncTask<Object, Integer, GetUserFollowingsResponse>
    {

        @Override
        protected void onPreExecute()
        {
            // Marks the following manager as loading before the request starts.
            followingManager.onStartLoading();
        }

        @Override
        protected GetUserFollowingsResponse doInBackground(Object... params)
        {
            GetUserFollowingsRequest request = new GetUserFollowingsRequest(
                    getActivity());
            // Sends the session token as the followers request does.
            String token = DataManager.sharedManager(getActivity()).getSessionToken();

            return request.execute((Integer) params[0],
                    token, (Integer) params[1], followingManager.getLimit());
        }

        @Override
        protected void onPostExecute(GetUserFollowingsResponse response)
        {
            // A failed or missing response reaches the manager as null.
            List<CompleteUser> newData = null;
            if (response != null && response.error == null)
                newData = response.users;
            followingManager.onFinishLoading(newData);
            updateSelectors(mCurrentList);
        }
    }

    private class GetUserProfileTask
    extends
    AsyncTask<Object, Integer, GetUserProfileResponse> {

        @Override
        protected GetUserProfileResponse doInBackground(Object... params)
        {
            GetUserProfileRequest request = new GetUserProfileRequest(
                    getActivity());
            // Loads the profile by user id with the session token.
            return request.execute((Integer) params[0],
                    DataManager.sharedManager(getActivity()).getSessionToken());
        }

        @Override
        protected void onPostExecute(GetUserProfileResponse response)
        {
            // Nothing changes on a failed response, so following stays null and the follow item
            // stays hidden.
            if (response != null && response.error == null) {
                // A missing following flag counts as not following, which lets the follow item
                // appear.
                following = response.following != null ? response.following.booleanValue() : false;
                // Merges the fresh data into the existing user object rather than replacing it.
                user.fetchUser(response.user);
                
                // One's own profile is written back so other screens read the updated session
                // user.
                if (mIsMyUser)
                    DataManager.sharedManager(getActivity()).setSessionUser(user);
                // Redraws the header and follow item; nothing is drawn if the view is gone.
                setUserView(getView(), user);
            }
        }
    }

    private class GetUserBadgeTask
    extends
    AsyncTask<Object, Integer, GetUserBadgeResponse> {

        @Override
        protected GetUserBadgeResponse doInBackground(Object... params)
        {
            GetUserBadgeRequest request = new GetUserBadgeRequest(
                    getActivity());
            // Loads badge data by user id alone, without a token.
            return request.execute((Integer) params[0]);
        }

        @Override
        protected void onPostExecute(GetUserBadgeResponse response)
        {
            // Any non-null response updates the badge fields; the header drawing does not use
            // them.
            if (response != null) {
                user.badge = response.thumbnail_url;
                user.badge_title = response.title;
                if (mIsMyUser)
                    DataManager.sharedManager(getActivity()).setSessionUser(user);
                setUserView(getView(), user);
            }
        }
    }

    private class FollowUserTask extends AsyncTask<Object, Integer, FollowUserResponse> {

        @Override
        protected void onPreExecute() {
            // Blocks further follow taps until this request finishes.
            followTaskInProgress = true;
        }

        @Override
        protected FollowUserResponse doInBackground(Object... params) {
            FollowUserRequest request = new FollowUserRequest(getActivity());
            return request.execute((Integer) params[0]);
        }

        @Override
        protected void onPostExecute(FollowUserResponse response) {
            followTaskInProgress = false;
            // Success is a string compared with "true"; any other reply leaves following as it
            // was.
            if (response != null && response.success.equals("true")) {
                following = true;
            }

            // Runs on both success and failure, so the icon always matches following.
            updateMenuBtnFollow();
        }

    }

    private class UnFollowUserTask extends AsyncTask<Object, Integer, UnfollowUserResponse> {

        @Override
        protected void onPreExecute() {
            // Blocks further follow taps until this request finishes.
            followTaskInProgress = true;
        }

        @Override
        protected UnfollowUserResponse doInBackground(Object... params) {
            UnfollowUserRequest request = new UnfollowUserRequest(getActivity());
            return request.execute((Integer) params[0]);
        }

        @Override
        protected void onPostExecute(UnfollowUserResponse response) {
            followTaskInProgress = false;
            // Only a "true" reply clears following; otherwise it keeps its value.
            if (response != null && response.success.equals("true")) {
                following = false;
            }

            // Refreshes the icon whatever the outcome.
            updateMenuBtnFollow();
        }

    }
}
