/*
 * Main screen after login: a tab container fragment plus a left drawer listing parent categories,
 * where choosing a category loads a HomeFragment for it into the home tab. The drawer adapter is
 * built in initDrawerMenu from CynoraApplication.Categorias, filtered by whether a session is
 * open, and the same filtered list is rebuilt whenever a local ACTION_UPDATE_MENU broadcast
 * arrives, so adapter positions and the receiver's lookup agree. loadFragment is the route into
 * the tabs: it creates a fragment class by reflection and hands it to the TyngoTabsFragment.
 * Launch extras are copied into public fields, a "vid" in a later intent opens the player, and
 * destroying the activity ends the process.
 */
package com.cynora.core.app.activities;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.adapter.AdapterMenu;
import com.cynora.core.app.fragments.HomeFragment;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class MainTabsActivity extends AppCompatActivity {
    /**
     * Tab indexes passed to TyngoTabsFragment.updateTab; selectItem uses TAB_HOME.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_PROFILE = 1;
    public static final int TAB_PRELIVESTREAM = 2;
    public static final int TAB_SEARCH = 3;
    public static final int TAB_ACTIVITY = 4;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private LinearLayout mDrawerLL;

    private AdapterMenu mAdapterMenu;

    /**
     * Static, so one dialog reference is shared by every instance of this activity.
     */
    public static ProgressDialog progressDialog;

    /**
     * Filled from the launch intent's extras in onCreate; each stays 0 when its key is absent.
     */
    public int tab;
    public int id;
    public int vid;
    public int type;
    /**
     * Starts false in onCreate and becomes true in onUserLeaveHint; no code here sets it back.
     */
    public Boolean isExitApp;
    public String lastCategoriaTid;

    /**
     * Each intent refreshes the menu first; if it also carries a Categoria under "category", that
     * category's position is looked up in the same session-filtered parent list the adapter shows
     * and then selected, which loads it into the home tab.
     */
    public BroadcastReceiver mReceiverForUpdateMenu = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                updateMenu();
                if (intent.getParcelableExtra("category") != null && intent.getParcelableExtra("category") instanceof Categoria) {
                    Integer idCat = ((Categoria) intent.getParcelableExtra("category")).id;
                    if (CynoraApplication.Categorias != null){
                        int position = Categoria.getCatIDPosition(Categoria.getAllCategoriesParent(CynoraApplication.Categorias, !CynoraApplication.sessionOpened(MainTabsActivity.this)), idCat);
                        selectItem(position);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mReceiverForUpdateMenu, new IntentFilter(Constants.ACTION_UPDATE_MENU));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_title_bar);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        setContentView(R.layout.tyngo_tabs);
        // initDrawerMenu must follow setContentView because it looks up views in this layout, and
        // it must run in onCreate because onPostCreate calls mDrawerToggle.syncState().
        initDrawerMenu();
        isExitApp = false;
        lastCategoriaTid = "";

        final Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("tab")) {
                // Since containsKey is checked first, each default is used only if the stored
                // value is not an int; a missing key leaves the field at 0.
                tab = data.getInt("tab", R.id.tab_inicio);
            }
            if (data.containsKey("id")) {
                id = data.getInt("id", -1);
            }
            if (data.containsKey("vid")) {
                vid = data.getInt("vid", -1);
            }
            if (data.containsKey("type")) {
                type = data.getInt("type", -1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 marks a missing vid, so a vid of -1 would not open the player. Each new intent with a
        // vid starts ActivityPlayer on top of this screen.
        if (intent.getIntExtra("vid", -1) != -1) {
            int vid = intent.getIntExtra("vid", -1);
            startActivity(new Intent(this, ActivityPlayer.class).putExtra("vid", vid));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font handling reaches this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Method to load fragments in video tabs.
     *
     * @param index
     *            index of the tab that would be switched.
     * @param tag
     *            tag of the tab container.
     * @param fragmentClass
     *            fragment class
     * @param bundle
     *            arguments
     *
     * @return loaded fragment
     */
    public Fragment loadFragment(final int index, final int tag, final Class<?> fragmentClass, final Bundle bundle) {
        // Hide soft keyboard
        CynoraApplication.hideSoftKeyboard(this);
        // fragmentClass needs an accessible no-argument constructor; if creation fails the error
        // is printed, the tab is left unchanged and null is returned.
        Fragment newfragment = null;
        try {
            newfragment = (Fragment) fragmentClass.newInstance();

            if (newfragment != null) {
                newfragment.setArguments(bundle);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (newfragment != null) {
            // Expects the layout to hold a TyngoTabsFragment with id tabs_fragment; the new
            // fragment goes to it with the tab index and tag.
            TyngoTabsFragment fragment = (TyngoTabsFragment) getFragmentManager().findFragmentById(R.id.tabs_fragment);
            fragment.updateTab(index, tag, newfragment);
        }

        return newfragment;
    }

    @Override
    public void onDestroy() {
        // Any IllegalArgumentException from unregistering is swallowed so teardown carries on.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverForUpdateMenu);
        } catch (IllegalArgumentException e) {
            // Do nothing
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Ends the app's whole process when this activity is destroyed, so nothing else in the app
        // keeps running after it.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // GOLIVE builds ask for confirmation: yes closes the dialog and finishes, no only closes
        // the dialog. Other flavors finish at once.
        if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE)) {
            SweetAlertDialog dialog = Dialogs.newConfirmDialog(this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.salir), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            finish();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    }, getResources().getString(R.string.si), getResources().getString(R.string.no), -1);
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Called when the user sends the activity to the background by choice, for example by
        // pressing Home, and records that in isExitApp.
        isExitApp = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the toggle with the drawer's restored open or closed state once creation is
        // complete.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item toggles the drawer: it closes it if open and opens it otherwise.
                if (mDrawerLayout.isDrawerOpen(mDrawerLL)) {
                    mDrawerLayout.closeDrawer(mDrawerLL);
                } else {
                    mDrawerLayout.openDrawer(mDrawerLL);
                }
                break;
            default:
                wasHandled = super.onOptionsItemSelected(item);
                break;
        }
        return wasHandled;
    }

    private void initDrawerMenu() {
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLL = (LinearLayout) findViewById(R.id.menudrawerContainerLL);

        // The header shifts list rows by getHeaderViewsCount(), so clicks and checks convert
        // between list rows and adapter positions; the footer, added only for GOLIVE, comes after
        // the items and shifts nothing.
        View header = getLayoutInflater().inflate(R.layout.v_menu_header, null);
        mDrawerList.addHeaderView(header);
        if (BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE)) {
            View footer = getLayoutInflater().inflate(R.layout.v_menu_footer, null);
            mDrawerList.addFooterView(footer);
        }

        // setting the nav drawer list adapter
        mAdapterMenu = new AdapterMenu(this, Categoria.getAllCategoriesParent(CynoraApplication.Categorias, !CynoraApplication.sessionOpened(this)));
        mDrawerList.setAdapter(mAdapterMenu);

        // drawer layout and its toggle, with the drawer locked closed
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.menu_open_descrip, R.string.menu_close_descrip);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // The drawer indicator is hidden and the drawer is locked closed, so the user cannot swipe
        // it open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setSelectedItemMenu(int id) {
        if (mAdapterMenu != null) {
            // Maps a category id to its adapter position, where -1 means it is not in the menu and
            // nothing gets checked. With one header, adapter position 2 is checked as list row 3.
            int pos = mAdapterMenu.getPositionOfID(id);
            if (pos != -1) {
                mDrawerList.setItemChecked(mDrawerList.getHeaderViewsCount() + pos, true);
            }
            // Redraws the rows even when no position was found.
            mAdapterMenu.notifyDataSetChanged();
        }
    }

    public void updateMenu() {
        if (mAdapterMenu != null) {
            // Rebuilds the list from the current categories and session state, so logged-in and
            // logged-out users can see different parent categories.
            mAdapterMenu.setData(Categoria.getAllCategoriesParent(CynoraApplication.Categorias, !CynoraApplication.sessionOpened(this)));
            mAdapterMenu.notifyDataSetChanged();
        }
    }

    /**
     * Slide menu item click listener
     * */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A header click gives a negative position; the drawer closes only when selectItem
            // finds a category for the position.
            int pos = position - mDrawerList.getHeaderViewsCount();
            boolean selected = selectItem(pos);
            if (selected) {
                mDrawerLayout.closeDrawer(mDrawerLL);
            }
        }
    }

    /**
     * Returns true only when the adapter has a category at this position with a non-null id; that
     * category goes as the "category" argument to a new HomeFragment in the home tab and is marked
     * in the menu.
     */
    private boolean selectItem(int position) {
        Categoria cat = mAdapterMenu.getCategory(position);
        if (cat != null && cat.id != null) {
            Bundle data = new Bundle();
            data.putParcelable("category", cat);
            loadFragment(TAB_HOME, R.id.tab_inicio, HomeFragment.class, data);
            setSelectedItemMenu(cat.id);
            return true;
        }
        return false;
    }
}
