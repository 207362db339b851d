/*
 * Builds the main screen: a two-page ViewPager kept in step with two action-bar tabs, and a drawer
 * toggled from a button and from a menu item. Picking a tab moves the pager through onTabSelected,
 * and swiping the pager selects the tab with the same index through the page listener. Tab index
 * and page index must therefore stay equal. The button and the menu item both go through
 * abrirCerrarAjustes, so either one flips the drawer's current state.
 */
package com.lorvivik;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lorvivik.SpaceCleaner.R;

/**
 * Main screen: the Estadisticas and Aplicaciones pages under action-bar tabs, and the drawer that
 * holds the Settings fragment.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener
{
	private ViewPager pager;
	private DrawerLayout drawerLayout;
	/**
	 * DrawerLayout needs this panel view to test, open and close it.
	 */
	private View drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer = findViewById(R.id.drawer);

		// Las dos paginas se crean desde el principio: cada fragment usa las vistas del otro.
		pager = (ViewPager) findViewById(R.id.pager);
		// FragmentPagerAdapter asks getItem only for a page that has no fragment yet, so each call
		// returns a new instance.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				// Position 0 is the statistics page and 1 the applications page, the same order in
				// which the tabs are added below.
				return position == 0 ? new FragmentGraficos() : new FragmentAplicaciones();
			}

			@Override
			public int getCount()
			{
				// Must equal the number of tabs added below, or a tab index would have no page.
				return 2;
			}
		});

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.estadisticas).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.aplicaciones).setTabListener(this));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Selecting the tab calls onTabSelected with the page that is already shown.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shares the toggle with the settings menu item.
				abrirCerrarAjustes();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_settings)
		{
			abrirCerrarAjustes();
			return true;
		}
		// Items other than settings go to the default handling.
		return super.onOptionsItemSelected(item);
	}

	// Abre el panel de ajustes, o lo cierra si ya esta abierto.
	private void abrirCerrarAjustes()
	{
		if (drawerLayout.isDrawerOpen(drawer))
		{
			drawerLayout.closeDrawer(drawer);
		}
		else
		{
			drawerLayout.openDrawer(drawer);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Works because the tabs were added in page order.
		pager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Only selection moves the pager; leaving a tab changes nothing.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	/**
	 * Picking the current tab again changes nothing.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}
}
