/*
 * Hosts the app's four main tabs (main, coming, wonderful, mypage) as fragments in one container
 * and switches among them. onCreate may first send the user to GuidePage or close when the
 * inherited isNet flag is false; otherwise it starts the update check, builds the layout and opens
 * the tab named by the "which_tab" extra. Each tab button and any outside caller go through
 * setTabVisible, which creates a tab's fragment on first use and afterwards only hides and shows
 * the fragments. Back must be pressed twice to leave.
 */
package main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import base.BaseFragmentActivity;

import coming.ComingFragment;

import commons.PreferencesData;
import commons.Tongji;

import market.MainFragment;
import market.MainHelper;

import mypage.MyPageFragment;

import network.CheckUpdate;

import utils.StartAppTongji;

import wonderful.WonderfulFragment;

import xlk.market.R;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * All four start null and are created by setTabVisible on first selection, then reused so a
	 * hidden tab keeps its state; onDestroy clears them.
	 */
	private MainFragment mainFragment = null;
	private ComingFragment comingFragment = null;
	private WonderfulFragment wonderfulFragment = null;
	private MyPageFragment myPageFragment = null;
	public CheckUpdate checkUpdate;
	/**
	 * Back presses since the last onResume.
	 */
	private int pressBack = 0;
	
	private MainHelper mainHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so it happens even when the guide page or the isNet check
		// closes the activity below.
		new StartAppTongji(this);
		super.onCreate(savedInstanceState);
		// When getGuide returns true, GuidePage opens instead and no views are built here.
		if (PreferencesData.getGuide(this)) {
			Intent intent = new Intent();
			intent.setClass(this, GuidePage.class);
			startActivity(intent);
			this.finish();
			return;
		}
		if (isNet == false) {
			this.finish();
			return;
		}
		checkUpdate = new CheckUpdate(this);
		checkUpdate.initUpdate();
		mainHelper = new MainHelper(this);
		setView(R.layout.main_layout);
		setRuturnImageVisible(View.INVISIBLE);
		setDisCloseActivity();
		initView();
		// Callers choose the starting tab with one of the tags setTabVisible accepts; a missing or
		// empty extra falls back to "main".
		String which_tab = getIntent().getStringExtra("which_tab");
		if (TextUtils.isEmpty(which_tab)) {
			setTabVisible("main");
		} else {
			setTabVisible(which_tab);
		}
	}

	private void initView() {
		mainHelper.initTab();
		mainHelper.addTitleLogo();
		
		View bottom_view = findViewById(R.id.bottom_view);
		View tab_0 = bottom_view.findViewById(R.id.tab_0);
		View tab_1 = bottom_view.findViewById(R.id.tab_1);
		View tab_2 = bottom_view.findViewById(R.id.tab_2);
		View tab_3 = bottom_view.findViewById(R.id.tab_3);
		
		// tab_0 to tab_3 map to tags whose setTabSelected indexes are 0 to 3 in the same order.
		tab_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.kj_01_01_01_1(MainActivity.this);
				setTabVisible("main");
			}
		});
		tab_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.kj_01_01_02_1(MainActivity.this);
				setTabVisible("coming");
			}
		});
		tab_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.kj_01_01_03_1(MainActivity.this);
				setTabVisible("wonderful");
			}
		});
		tab_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.kj_01_01_04_1(MainActivity.this);
				setTabVisible("mypage");
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Example: the first press after resuming makes the count 1 and shows a toast; the second
		// makes it 2 and runs the normal back handling. There is no time limit; only onResume
		// resets it.
		pressBack++;
		if (pressBack == 2) {
			super.onBackPressed();
		} else {
			Toast.makeText(MainActivity.this, R.string.press_back_twice, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		pressBack = 0;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainFragment = null;
		comingFragment = null;
		wonderfulFragment = null;
		myPageFragment = null;
	}

    /**
     * super is not called, so the base class puts nothing into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
	
	public void setTabVisible(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// In each branch the fragment is added once with its tag as the fragment tag, the other
		// three are hidden, it is shown and the bottom tab index is marked.
		if (tag.equals("main")) {
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				ft.add(R.id.fragment_view, mainFragment, tag);
			} else {
				if (!mainFragment.isAdded()){
					ft.add(R.id.fragment_view, mainFragment, tag);
				}

			}
			hideFragment(ft, comingFragment);
			hideFragment(ft, wonderfulFragment);
			hideFragment(ft, myPageFragment);
			ft.show(mainFragment);
			mainHelper.setTabSelected(0);
		} else if (tag.equals("coming")) {
			if (comingFragment == null) {
				comingFragment = new ComingFragment();
				ft.add(R.id.fragment_view, comingFragment, tag);
			} else {
				if (!comingFragment.isAdded())
					ft.add(R.id.fragment_view, comingFragment, tag);
			}
			hideFragment(ft, mainFragment);
			hideFragment(ft, wonderfulFragment);
			hideFragment(ft, myPageFragment);
			ft.show(comingFragment);
			mainHelper.setTabSelected(1);
		} else if (tag.equals("wonderful")) {
			if (wonderfulFragment == null) {
				wonderfulFragment = new WonderfulFragment();
				ft.add(R.id.fragment_view, wonderfulFragment, tag);
			} else {
				if (!wonderfulFragment.isAdded())
					ft.add(R.id.fragment_view, wonderfulFragment, tag);
			}
			hideFragment(ft, mainFragment);
			hideFragment(ft, comingFragment);
			hideFragment(ft, myPageFragment);
			ft.show(wonderfulFragment);
			mainHelper.setTabSelected(2);
		} else if (tag.equals("mypage")) {
			if (myPageFragment == null) {
				myPageFragment = new MyPageFragment();
				ft.add(R.id.fragment_view, myPageFragment, tag);
			} else {
				if (!myPageFragment.isAdded())
					ft.add(R.id.fragment_view, myPageFragment, tag);
			}
			hideFragment(ft, mainFragment);
			hideFragment(ft, comingFragment);
			hideFragment(ft, wonderfulFragment);
			ft.show(myPageFragment);
			mainHelper.setTabSelected(3);
		}
		// A tag matching no branch commits an empty transaction and reaches the else below.
		ft.commit();
		// Only the coming and mypage fragments supply a right menu; every other tag hides it with
		// View.GONE.
		if (tag.equals("coming")) {
			comingFragment.addRightMenu();
		} else if (tag.equals("mypage")) {
			myPageFragment.addRightMenu();
		} else {
			setMenuVisible(View.GONE);
		}
	}

	/**
	 * The null check lets the branches pass tabs that were never opened.
	 */
	private void hideFragment(FragmentTransaction ft, Fragment frag) {
		if (frag != null)
			ft.hide(frag);
	}
	
}
