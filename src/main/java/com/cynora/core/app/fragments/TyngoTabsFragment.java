/*
 * Hosts a tab bar as a fragment. It builds a TabHost whose tabs, order and index fields depend on
 * the build flavour, and turns tab clicks, resumes and activity results into calls to loadTab.
 * loadTab either replaces the Home fragment through updateTab or asks MainTabsActivity to load
 * another screen. The rest drives a pop-up livestream menu whose emit, upload and record buttons
 * are shown, hidden and animated according to the session user's permissions. The TabHost sits in
 * a static field so the static showButtons and HideButtons can reach it, and CynoraApplication
 * flags record whether that menu is open. onCreateView must run before onActivityCreated attaches
 * the listeners, and onPause and onActivityResult set flags that change what the next onResume
 * does.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.cynora.core.BuildConfig;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityLivestream;
import com.cynora.core.app.activities.ActivitySubirVideoSelect;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.Video;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Database;

import java.util.concurrent.Callable;

public class TyngoTabsFragment extends Fragment implements TabHost.OnTabChangeListener {
	/**
	 * Constant
	 */
	private static final String TAG = "FragmentTabs";
	/**
	 * Tabhostreference
	 */
	private static TabHost mTabHost;

	/**
	 * Positions of each tab in the TabHost. They must match the order of the addTab calls in
	 * setupTabs, which tests the same flavours.
	 */
	private int mIndexHome;
	private int mIndexLivestream;
	private int mIndexProfile;
	private int mIndexSearch;
	private int mIndexActivity;
	
	/**
	 * Flag indicando la recarga de fragmento
	 */
	public Boolean boolReloadingFragment = false;

	/**
	 * Flag indica el estado del resume (Es cuando regresas el resultado de un activity)
	 */
	private Boolean onResult = false;
	
	/**
	 * Callback del resultado
	 */
	private Callable<Object> onResultCallback = null;
	 
	/**
	 * Set only when loadTab opens the livestream tab. A later click on that tab, while it is
	 * already current, calls goToLifestream on it instead of opening the menu. Because
	 * setRetainInstance(true) keeps this instance, the reference survives configuration changes.
	 */
	Fragment liveStreamFragment;
	
	private View mRoot;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same flavour test appears in setupTabs and in the tab click handler. All three
		// places must choose the same layout, or the indices will point at the wrong tabs.
		if(BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE) || BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)){
			mIndexHome = 0;
			mIndexSearch = 1;
			mIndexLivestream = 2;
			mIndexActivity = 3;
			mIndexProfile = 4;
		} else {
			mIndexHome = 0;
			mIndexLivestream = 1;
			mIndexProfile = 2;
			mIndexSearch = 3;
			mIndexActivity = 4;

		}
		
		// The layout must contain a TabHost with the platform id android.R.id.tabhost, since
		// setupTabs dereferences mTabHost right away.
		mRoot = inflater.inflate(R.layout.tyngo_tabs_fragment, null);
		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
		setupTabs();
		return mRoot;
	}
	
	
	
	/**
	 * @return the mTabHost
	 */
	public static TabHost getTabHost() {
		// Static, so it returns the TabHost of the most recently created view, or null before the
		// first onCreateView. The static menu helpers check for null before using it.
		return mTabHost;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Any pause marks the next onResume as a return. That resume skips reloading the tab and
		// only runs onResultCallback if one was stored.
		onResult = true;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// A tab is reloaded only on a fresh resume, when no reload flag, pause or activity result
		// came before. MainTabsActivity.tab carries a tab view id such as R.id.tab_search; with 0
		// or less, Home is loaded.
		if(!boolReloadingFragment && !onResult) {
			MainTabsActivity tyngoTabsActivity = (MainTabsActivity) getActivity();
			if(tyngoTabsActivity != null && tyngoTabsActivity.tab > 0){
				switch (tyngoTabsActivity.tab) {
					case R.id.tab_inicio:
						mTabHost.setCurrentTab(mIndexHome);
						break;
					case R.id.tab_search:
						mTabHost.setCurrentTab(mIndexSearch);
						break;
					case R.id.tab_livestream:
						mTabHost.setCurrentTab(mIndexLivestream);
						break;
					case R.id.tab_activity:
						mTabHost.setCurrentTab(mIndexActivity);
						break;
					case R.id.tab_profile:
						mTabHost.setCurrentTab(mIndexProfile);
						break;
	
					default:
						break;
				}
				// setCurrentTab above only moves the selection. loadTab loads the content, and for
				// Home it selects the tab again through updateTab.
				loadTab(tyngoTabsActivity.tab);
			}
			else {
				loadTab(R.id.tab_inicio);
			}
		}
		else {
			// Runs the callback stored by onActivityResult. Any exception it throws is printed and
			// swallowed, and the callback is cleared below either way, so it runs at most once.
			if (onResult && onResultCallback != null) {
				try {
					onResultCallback.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// These resets make the next resume a fresh one unless something sets the flags again.
		// configureTabsLivestream then refreshes the menu buttons and the tab bar for the current
		// session.
		boolReloadingFragment = false;
		onResult = false;
		onResultCallback = null;
		configureTabsLivestream();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so fields such as
		// liveStreamFragment survive them.
		setRetainInstance(true);
		
		// The emit, record and upload buttons are used without a null check, so the tab layout
		// must contain all three; the close button is optional. Each button hides the menu first,
		// then opens its screen.
		View video = getTabHost().findViewById(R.id.tabsImageEmitir);
		video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideButtons(getActivity());
				loadTab(R.id.tab_livestream);
			}
		});
		View rec = getTabHost().findViewById(R.id.tabsImageREC);
		rec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideButtons(getActivity());				
				Video videoREC = Video.createDummyVideo(getActivity());
				Intent iLivestreamREC = new Intent(getActivity(), ActivityLivestream.class);
				iLivestreamREC.putExtra("video", videoREC);
				iLivestreamREC.putExtra("isREC", true);
				startActivity(iLivestreamREC);
			}
		});
		View subirVideo = getTabHost().findViewById(R.id.tabsImageSubirVideo);
		subirVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideButtons(getActivity());
				Intent i = new Intent(getActivity(), ActivitySubirVideoSelect.class);
				// Request code 3 is the upload case handled in onActivityResult. There, Home is
				// reloaded for any result code.
				startActivityForResult(i, 3);
			}
		});		
		View close = getTabHost().findViewById(R.id.tabLifestreamClose);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HideButtons(getActivity());
				}
			});
		}
		
		mTabHost.setOnTabChangedListener(this);
		// Each tab's click listener replaces the one TabWidget installed, so a click does not
		// switch tabs by itself; any switch comes from the code the handler calls. The position t
		// is captured in iTabActual because the flavour decides which tab sits there.
		final int numberOfTabs = mTabHost.getTabWidget().getChildCount();
		for (int t = 0; t < numberOfTabs; t++) {
			final int iTabActual = t;
			mTabHost.getTabWidget().getChildAt(t).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CynoraApplication.hideSoftKeyboard(getActivity());
					getTabHost().getCurrentTabTag();
					// Position meaning differs by flavour. In GoLive and Gooru, 1 is Search and 2
					// is Livestream. Otherwise 1 is Livestream and 2 is Profile, and only three
					// tabs exist, so positions 3 and 4 occur only in GoLive and Gooru.
					switch (iTabActual) {
					case 0:
					HideButtons(getActivity());
					loadTab(R.id.tab_inicio);
					break;
				case 1:
					if  ( BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE) || BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)){
						HideButtons(getActivity());
						loadTab(R.id.tab_search);
					}
					else {
						// The livestream tab never loads content directly here. If the menu is
						// allowed and not open, a click while the tab is already current and holds
						// a PreLifestreamFragment goes straight to goToLifestream; otherwise the
						// menu opens. If the menu is open or not allowed, the click closes it.
						if(CynoraApplication.showMenuTabLifeStream && !CynoraApplication.isShowingMenuTabLifeStream){
							if (getTabHost() != null && 1 == getTabHost().getCurrentTab() && liveStreamFragment!=null && liveStreamFragment instanceof PreLifestreamFragment) {
																
								((PreLifestreamFragment)liveStreamFragment).goToLifestream();
							}
							else {
							showButtons(getActivity());
							}
						}else{							
							HideButtons(getActivity());
						}
					}
					break;
				case 2:
					if  ( BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE) || BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU)){
						// Same livestream logic as position 1 in the other flavour, but the
						// current-tab check compares against position 2, where this flavour puts
						// Livestream.
						if(CynoraApplication.showMenuTabLifeStream && !CynoraApplication.isShowingMenuTabLifeStream){
							if (getTabHost() != null && 2 == getTabHost().getCurrentTab() && liveStreamFragment!=null && liveStreamFragment instanceof PreLifestreamFragment) {
								((PreLifestreamFragment)liveStreamFragment).goToLifestream();
							}
							else {
							showButtons(getActivity());
							}
						}else {
							HideButtons(getActivity());
						}
						
					}
					else {
						HideButtons(getActivity());
						loadTab(R.id.tab_profile);
					}
					
					break;
				case 3:
					HideButtons(getActivity());
					loadTab(R.id.tab_activity);
					break;
				case 4:
					HideButtons(getActivity());
					loadTab(R.id.tab_profile);
					break;
				default:
					break;
				}	
				}
			});			
		}
		boolReloadingFragment = false;
	}

	private void configureTabsLivestream() {

		// With no open session the whole tab bar is hidden. With one, each menu button is shown
		// only when its permission holds, so a user without upload rights never sees the upload
		// button.
		if (CynoraApplication.sessionOpened(getActivity())) {

			View optionEmitir = getTabHost().findViewById(R.id.tabsImageEmitir);
			View optionRec = getTabHost().findViewById(R.id.tabsImageREC);
			View optionUpload = getTabHost().findViewById(R.id.tabsImageSubirVideo);

			optionEmitir.setVisibility(hasLive(getActivity()) ? View.VISIBLE : View.GONE);
			optionUpload.setVisibility(hasUpload(getActivity()) ? View.VISIBLE : View.GONE);
			optionRec.setVisibility(hasREC(getActivity()) ? View.VISIBLE : View.GONE);
			
			mTabHost.getTabWidget().setVisibility(View.VISIBLE);
		}
		else {
			mTabHost.getTabWidget().setVisibility(View.GONE);
		}
	}

	/**
	 * The permission fields are nullable Booleans, and null counts as no permission, so unboxing
	 * never meets null. hasLive applies the same check to p_live.
	 */
	private static boolean hasUpload(Activity activity) {
		return (DataManager.sharedManager(activity).getSessionUser().p_upload != null &&  DataManager.sharedManager(activity).getSessionUser().p_upload);
	}
	
	private static boolean hasLive(Activity activity) {
		return (DataManager.sharedManager(activity).getSessionUser().p_live != null && DataManager.sharedManager(activity).getSessionUser().p_live);
	}

	private static boolean hasREC(Activity activity) {
		return false;
	}
	

	/**
	 * Loads the screen for a tab view id. Home is always reachable. Search, Livestream, Activity
	 * and Profile load only with an open session and otherwise do nothing; each of those also
	 * stops playback in a HomeFragment found in the tab_inicio container.
	 */
	public void loadTab(int tabId) {
		MainTabsActivity tyngoTabsActivity = (MainTabsActivity) getActivity();
		switch (tabId) {
			case R.id.tab_inicio:
				
				HomeFragment homeFragment=null;
				
				if(tyngoTabsActivity!= null){
					
					// Values passed on MainTabsActivity are used once. Each is reset to -1 after
					// being copied into the arguments, so later Home loads get a plain
					// HomeFragment.
					if(tyngoTabsActivity.id >0){
					homeFragment = new HomeFragment();
					Bundle b = new Bundle();
					b.putInt("id", tyngoTabsActivity.id);
					tyngoTabsActivity.id =-1; //como se recibio en al activity el id se asigna -1 para que de aqui ya en adelante no se vuelva a usar ese parametro 
					
					//viene el type se envia tambien
					if(tyngoTabsActivity.type>0){
						b.putInt("type", tyngoTabsActivity.type);
						tyngoTabsActivity.type =-1;
					}
					
					homeFragment.setArguments(b);			
					}
					
					// If both id and vid are set, this second fragment replaces the first, so only
					// vid is passed. For example, id 5 and vid 7 give a fragment holding only vid
					// 7, yet both fields end at -1.
					if(tyngoTabsActivity.vid >0){
						homeFragment = new HomeFragment();
						Bundle b = new Bundle();
						b.putInt("vid", tyngoTabsActivity.vid);						
						homeFragment.setArguments(b);
						tyngoTabsActivity.vid =-1; //como se recibio en al activity el id se asigna -1 para que de aqui ya en adelante no se vuelva a usar ese parametro 
				
						}
					
					
				}
				
				
				
								
				// Without a pending id or vid, or without an activity, a fresh HomeFragment is
				// used.
				if(homeFragment==null){
					updateTab(MainTabsActivity.TAB_HOME, R.id.tab_inicio, new HomeFragment());
				}else{
					updateTab(MainTabsActivity.TAB_HOME, R.id.tab_inicio, homeFragment);
				}
				
				break;
			case R.id.tab_search:
				if (CynoraApplication.sessionOpened(getActivity())) {
					
					((MainTabsActivity) getActivity()).loadFragment(MainTabsActivity.TAB_SEARCH, R.id.tab_search, Busqueda.class, null);
					
					if (getFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {
						HomeFragment hf = (HomeFragment) getFragmentManager().findFragmentById(R.id.tab_inicio);
						hf.stopVideo();
					}
					
				}
				break;
			case R.id.tab_livestream:
				if (CynoraApplication.sessionOpened(getActivity())) {
					// The returned fragment is kept so the tab click handler can tell whether a
					// PreLifestreamFragment is showing.
					liveStreamFragment = ((MainTabsActivity) getActivity()).loadFragment(MainTabsActivity.TAB_PRELIVESTREAM, R.id.tab_livestream, PreLifestreamFragment.class, null);
					if (getFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {
						HomeFragment hf = (HomeFragment) getFragmentManager().findFragmentById(R.id.tab_inicio);
						hf.stopVideo();
					}
				}
				break;
			case R.id.tab_activity:
				if (CynoraApplication.sessionOpened(getActivity())) {
					((MainTabsActivity) getActivity()).loadFragment(MainTabsActivity.TAB_ACTIVITY, R.id.tab_activity, FragmentUserActivity.class, null);
					if (getFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {
						HomeFragment hf = (HomeFragment) getFragmentManager().findFragmentById(R.id.tab_inicio);
						hf.stopVideo();
					}
				}
				
				break;
			case R.id.tab_profile:
				if (CynoraApplication.sessionOpened(getActivity())) {
					((MainTabsActivity) getActivity()).loadFragment(MainTabsActivity.TAB_PROFILE, R.id.tab_profile, FragmentPerfil.class, null);
					if (getFragmentManager().findFragmentById(R.id.tab_inicio) instanceof HomeFragment) {
						HomeFragment hf = (HomeFragment) getFragmentManager().findFragmentById(R.id.tab_inicio);
						hf.stopVideo();
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Carga los tabs
	 */
	private void setupTabs() {
		mTabHost.setup();

		// Tab positions follow the addTab order, not the first argument of newTab. In GoLive and
		// Gooru, Search sits at position 1 with tag 3. The other flavour adds only Home,
		// Livestream and Profile.
		if(  BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOLIVE) ||  BuildConfig.FLAVOR.equals(Constants.FLAVOR_GOORU) ){
			mTabHost.addTab(newTab(0, R.drawable.selector_icnhome, R.string.tab_inicio, R.id.tab_inicio));		
			mTabHost.addTab(newTab(3, R.drawable.selector_icnsearch, R.string.buscar_cynora, R.id.tab_search));
			mTabHost.addTab(newTab(2, R.drawable.btnlive, R.string.tab_lifestream, R.id.tab_livestream));
			mTabHost.addTab(newTab(4, R.drawable.selector_icnnotificaciones, R.string.tab_center, R.id.tab_activity));
			mTabHost.addTab(newTab(1, R.drawable.selector_icnprofile, R.string.tab_perfil, R.id.tab_profile));
		}
		else {
			mTabHost.addTab(newTab(0, R.drawable.selector_icnhome, R.string.tab_inicio, R.id.tab_inicio));		
			mTabHost.addTab(newTab(2, R.drawable.btnlive, R.string.tab_lifestream, R.id.tab_livestream));
			mTabHost.addTab(newTab(1, R.drawable.selector_icnprofile, R.string.tab_perfil, R.id.tab_profile));
		}
	}

	private TabHost.TabSpec newTab(int tag, int iconId, int labelId, int contentId) {
		LayoutInflater inflater = LayoutInflater.from(mTabHost.getContext());
		View indicator = inflater.inflate(R.layout.tabs_bg, null);
		ImageView img = (ImageView) indicator.findViewById(R.id.tabsImage);
		img.setImageResource(iconId);
		// The tag is the number in string form, so 3 becomes "3". The content is a view id inside
		// the TabHost layout, the same id that updateTab uses as the fragment container.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(tag));
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(contentId);
		return tabSpec;
	}

	/**
	 * Selects the tab matching the container id through the flavour-dependent index fields, then
	 * replaces the fragment in that container. An unknown id changes no selection but still runs
	 * the replace.
	 */
	public void updateTab(int type, int placeHolder, Fragment fragment) {
		switch (placeHolder) {
			case R.id.tab_inicio:
				mTabHost.setCurrentTab(mIndexHome);
				break;
			case R.id.tab_search:
				mTabHost.setCurrentTab(mIndexSearch);
				break;
			case R.id.tab_livestream:
				mTabHost.setCurrentTab(mIndexLivestream);
				break;
			case R.id.tab_activity:
				mTabHost.setCurrentTab(mIndexActivity);
				break;
			case R.id.tab_profile:
				mTabHost.setCurrentTab(mIndexProfile);
				break;
			default:
				break;
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Each call adds a back-stack entry, so Back undoes the replacement.
		// commitAllowingStateLoss lets the commit run after the activity saved its state, but that
		// change is lost if the state is later restored.
		transaction.addToBackStack(null);
		transaction.replace(placeHolder, fragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The framework delivers this before onResume. Setting onResult here makes that onResume
		// run the stored callback instead of reloading a tab.
		onResult = true;
		switch (requestCode) {
			// The upload result reloads Home whatever the result code is. The toast shows only
			// for RESULT_OK, which the upload screen returns once the video is uploaded.
			case 3:
				((MainTabsActivity) getActivity()).loadFragment(MainTabsActivity.TAB_HOME, R.id.tab_inicio, HomeFragment.class, null);
				if (resultCode == Activity.RESULT_OK)
					Toast.makeText(getActivity(), R.string.video_uploaded, Toast.LENGTH_LONG).show();
				break;
			// Request code 100 always stores a callback. By default it reopens the screen saved in
			// CynoraApplication.pantallaReferer; result code 1 replaces it with loading Home, and
			// 2 with starting InicioSesion from the activity under request code 1. Each branch
			// returns after configureTabsLivestream, so the call at the end runs only for other
			// request codes.
			case 100:
				
				onResultCallback = new Callable<Object>() {
					
					@Override
					public Object call() throws Exception {
						((MainTabsActivity) getActivity()).loadFragment(
								CynoraApplication.pantallaReferer.tabId, 
								CynoraApplication.pantallaReferer.placeHolder, 
								CynoraApplication.pantallaReferer.fragment.getClass(), 
								CynoraApplication.pantallaReferer.extras);
						return null;
					}
				};

				switch(resultCode){
					case 1:
						onResultCallback = new Callable<Object>() {
							
							@Override
							public Object call() throws Exception {
								((MainTabsActivity) getActivity()).loadFragment(MainTabsActivity.TAB_HOME, R.id.tab_inicio, HomeFragment.class, null);
								return null;
							}
						};

						configureTabsLivestream();
						return;
					case 2:
						onResultCallback = new Callable<Object>() {
							
							@Override
							public Object call() throws Exception {
								Intent i = new Intent(getActivity(), InicioSesion.class);
								getActivity().startActivityForResult(i, 1);
								return null;
							}
						};

						configureTabsLivestream();
						return;
					default:
						configureTabsLivestream();
						return;
				}
			default:
				break;
		}
		configureTabsLivestream();
	}

	/**
	 * Show Buttons
	 */
	public static void showButtons(final Activity activity) {
		// The menu layout becomes visible even without a session; the buttons animate in only when
		// a session is open. Gooru brings the menu to the front before the animation, other
		// flavours only when it ends.
		if (getTabHost() != null) {
			final RelativeLayout layout = (RelativeLayout) getTabHost().findViewById(R.id.tablifestreammenu);
			View emitir = getTabHost().findViewById(R.id.tabsImageEmitir);
			final View subirVideo = getTabHost().findViewById(R.id.tabsImageSubirVideo);
			final View rec = getTabHost().findViewById(R.id.tabsImageREC);
			final View close = getTabHost().findViewById(R.id.tabLifestreamClose);
			final View background = getTabHost().findViewById(R.id.tabBackgroundImage);
			Animation animationLeftIn = AnimationUtils.loadAnimation(activity, R.anim.left_button_anim_in);
			Animation animationCenterIn = AnimationUtils.loadAnimation(activity, R.anim.center_button_anim_in);
			Animation animationRightIn = AnimationUtils.loadAnimation(activity, R.anim.right_button_anim_in);
			
			layout.setVisibility(View.VISIBLE);
			if (CynoraApplication.sessionOpened(activity)) {
				if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
					layout.bringToFront();
					layout.getParent().bringChildToFront(layout);
				}

				Animation.AnimationListener animationListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						if (!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
							layout.bringToFront();
							layout.getParent().bringChildToFront(layout);
						}
					}
				};

				startAnimationsForLivestreamTabs(activity, emitir, subirVideo, rec, background, close, animationListener, animationLeftIn, animationCenterIn, animationRightIn);
			}
			
			// The tab click handlers read this flag to tell an open menu from a closed one.
			CynoraApplication.isShowingMenuTabLifeStream = true;
			
			// Obtenemos el ultimo log referente a los wogges
			AppLog log = CynoraData.getLastLog(activity);
			// El total debe ser mayor a 0, para indicar que tiene actualizacions
			if ((log != null) && (log.getCount() > 0)) {
				// Each showing with a positive count uses up one: a count of 3 is saved as 2, and
				// at 0 nothing changes.
				layout.bringToFront();
				// Updateamos la cantidad
				log.setCount(log.getCount() - 1);
				Database.saveData(CynoraApplication.getDbWritable(activity.getApplicationContext()), log);
			}
		}
	}

	/**
	 * Hides buttons
	 */
	public static void HideButtons(final Activity activity) {
		if (getTabHost() != null) {
			final View emitir = getTabHost().findViewById(R.id.tabsImageEmitir);
			final View subirVideo = getTabHost().findViewById(R.id.tabsImageSubirVideo);
			final View rec = getTabHost().findViewById(R.id.tabsImageREC);
			final View close = getTabHost().findViewById(R.id.tabLifestreamClose);
			final View background = getTabHost().findViewById(R.id.tabBackgroundImage);

			Animation animationLeftOut = AnimationUtils.loadAnimation(activity, R.anim.left_button_anim_out);
			Animation animationCenterOut = AnimationUtils.loadAnimation(activity, R.anim.center_button_anim_out);
			Animation animationRightOut = AnimationUtils.loadAnimation(activity, R.anim.right_button_anim_out);
			final RelativeLayout layout = (RelativeLayout) getTabHost().findViewById(R.id.tablifestreammenu);
			// The tabs are brought back over the menu. Other flavours do it at once, Gooru only
			// when the hide animation ends.
			final TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
			if (tabs != null && tabs.getParent() != null) {
				if (!BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
					tabs.getParent().bringChildToFront(tabs);
				}
			}

			if (CynoraApplication.sessionOpened(activity)) {
				Animation.AnimationListener animationListener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						if (tabs != null && tabs.getParent() != null) {
							if (BuildConfig.FLAVOR.equalsIgnoreCase(Constants.FLAVOR_GOORU)) {
								tabs.getParent().bringChildToFront(tabs);
							}
						}
						// The menu is hidden when the animation ends, or at once when there is no
						// button to animate.
						layout.setVisibility(View.GONE);
					}
				};

				startAnimationsForLivestreamTabs(activity, emitir, subirVideo, rec, background, close, animationListener, animationLeftOut, animationCenterOut, animationRightOut);
			}

			// Cleared even without a session, so the next click on the livestream tab can open the
			// menu again.
			CynoraApplication.isShowingMenuTabLifeStream = false;
		}
	}

	private static void startAnimationsForLivestreamTabs(Activity activity, View emitir, View subirVideo, View rec, View background, View close, Animation.AnimationListener animationListener, Animation animationLeft, Animation animationCenter, Animation animationRight) {
		// The button animations depend on the permissions: one button slides from the center, two
		// split left and right, three use all three. The listener is attached to only one
		// animation so that the end callback fires once. With no button to animate, the end
		// callback runs at once.
		if (hasUpload(activity) && !hasLive(activity)) {
            animationCenter.setAnimationListener(animationListener);
            subirVideo.startAnimation(animationCenter);
        } else if (!hasUpload(activity) && hasLive(activity) && !hasREC(activity)) {
            animationCenter.setAnimationListener(animationListener);
            emitir.startAnimation(animationCenter);

		} else if (hasUpload(activity) && hasLive(activity) && !hasREC(activity)) {
            animationLeft.setAnimationListener(animationListener);
            emitir.startAnimation(animationLeft);

            subirVideo.startAnimation(animationRight);

		} else if (!hasUpload(activity) && hasLive(activity) && hasREC(activity)) {
            animationLeft.setAnimationListener(animationListener);
            rec.startAnimation(animationLeft);

            emitir.startAnimation(animationRight);

		} else if (hasUpload(activity) && hasLive(activity) && hasREC(activity)) {
            animationLeft.setAnimationListener(animationListener);
            emitir.startAnimation(animationCenter);
            subirVideo.startAnimation(animationRight);
            rec.startAnimation(animationLeft);
        } else {
            animationListener.onAnimationEnd(animationCenter);
        }
		// When present, the background and close views run the center animation, alongside
		// whatever the buttons do.
		if (background != null) {
			background.startAnimation(animationCenter);
		}
		if (close != null) {
			close.startAnimation(animationCenter);
		}
	}
}
