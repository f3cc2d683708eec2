/*
 * Action bar and options menu code shared by the sections. The action bar shows a drop-down list
 * of all sections (titles and activity classes from values/sections.xml) with the current one
 * selected, and picking another entry starts that section. The options menu gets the common About
 * and Settings items after each section's own items.
 */
package com.mivorio.dev180329.app306957;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

public final class OptionsMenuHelper {
	private OptionsMenuHelper() {
	}

	/**
	 * The calling activity's index in the section list, or -1 for an activity that is not listed.
	 */
	static int getActionBarStyle(final Activity activity) {
		final String[] classes = activity.getResources().getStringArray(R.array.section_classes);
		return Arrays.asList(classes).indexOf(activity.getClass().getName());
	}

	static void configureActionBar(final ActionBar actionBar, final boolean homeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void applyActionBarStyle(final ActionBar actionBar, final int index) {
		final Context context = actionBar.getThemedContext();
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
				R.array.section_titles, R.layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(final int position, final long id) {
				// Selecting the current entry (done here and by refreshActionBar) fires this too;
				// only another entry starts an activity.
				if (position == index) {
					return false;
				}
				final String[] classes = context.getResources().getStringArray(R.array.section_classes);
				final Intent intent = new Intent();
				intent.setClassName(context, classes[position]);
				context.startActivity(intent);
				return true;
			}
		});
		actionBar.setSelectedNavigationItem(index);
	}

	/**
	 * Selects the current section again, e.g. when coming back from the one picked in the list.
	 */
	static void refreshActionBar(final ActionBar actionBar, final int index) {
		actionBar.setSelectedNavigationItem(index);
	}

	static void addMenuItems(final MenuInflater inflater, final Menu menu) {
		menu.add(Menu.NONE, R.id.menu_about, Menu.NONE, R.string.about);
		menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.settings);
	}

	/**
	 * About shows dialog 0 (built by the activity through DialogHelper), Settings opens
	 * SettingsActivity; any other item is left to the caller.
	 */
	static boolean handleMenuItem(final Activity activity, final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			activity.showDialog(0);
			return true;
		case R.id.menu_settings:
			activity.startActivity(new Intent(activity, SettingsActivity.class));
			return true;
		default:
			return false;
		}
	}
}
