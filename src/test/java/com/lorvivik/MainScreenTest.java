/*
 * Runs the app end to end on Device. Each test launches through the splash, lets the worker
 * threads and the main looper settle, then checks one feature of the main screen. The features are
 * tabs and pager, the drawer, the wheels, the process list, row dialogs, the context-menu share
 * targets, refresh and clean. Rows are read from the static FragmentAplicaciones.listaapps,
 * checked against the ListView adapter's count. Process state is read from the shadow
 * ActivityManager, and dialogs are answered through the latest AlertDialog.
 */
package com.lorvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivik.SpaceCleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	@Before
	public void setUp() throws Exception
	{
		// Fresh device for each test: storage, memory half free, and four processes.
		Device.setUp();
	}

	static ListView list(MainActivity main)
	{
		return (ListView) main.findViewById(R.id.listaaplicaciones);
	}

	static List<String> rows(MainActivity main)
	{
		// Names come from the static data list; the assert below ties them to what the ListView
		// actually shows.
		List<String> nombres = new ArrayList<>();
		for (Apps app : FragmentAplicaciones.listaapps)
		{
			nombres.add(app.getNombreAPP());
		}
		assertEquals(nombres.size(), list(main).getAdapter().getCount());
		return nombres;
	}

	static List<String> processes()
	{
		List<String> nombres = new ArrayList<>();
		// Reads the shadow's list, so processes killed by the app are already gone.
		for (android.app.ActivityManager.RunningAppProcessInfo p : Device.am.getRunningAppProcesses())
		{
			nombres.add(p.processName);
		}
		return nombres;
	}

	static void press(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the click posted before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashAppliesTheSavedLanguageLoadsTheAnimationAndSoundAndOpensTheMainScreen()
	{
		// Saved before the splash is built, so it is read when the splash is created.
		Device.context.getSharedPreferences("languageToLoad", 0).edit().putString("languageToLoad", "fr_FR").commit();
		PantallaCarga splash = Robolectric.buildActivity(PantallaCarga.class).setup().get();
		assertEquals("Chargement…", ((TextView) splash.findViewById(R.id.cargando)).getText().toString());
		// Waits for the splash's own start of the next activity.
		Intent intent = Device.next(splash);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertSame(PantallaCarga.animacion, ((ImageView) splash.findViewById(R.id.imageView)).getBackground());
		assertEquals(62, PantallaCarga.animacion.getNumberOfFrames());
		// The sound is loaded and prepared but not yet played.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(PantallaCarga.mp).getState());
	}

	@Test
	public void mainScreenShowsTabsOverThePagerAndTheDrawerOpensFromTheButtonAndTheMenu()
	{
		MainActivity main = Device.launch();
		ActionBar bar = main.getActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("Estadísticas", bar.getTabAt(0).getText());
		assertEquals("Aplicaciones", bar.getTabAt(1).getText());
		// Tab to pager, then pager to tab, covering both directions of the link.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals("Limpiar", ((Button) main.findViewById(R.id.btnClear)).getText().toString());

		DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View drawer = main.findViewById(R.id.drawer);
		main.findViewById(R.id.btnSettings).performClick();
		// settle runs frames, so the drawer's slide ends before isDrawerOpen is checked.
		Device.settle();
		assertTrue(drawerLayout.isDrawerOpen(drawer));
		Settings settings = (Settings) main.getFragmentManager().findFragmentById(R.id.fragment1);
		assertEquals("Licencia", settings.findPreference("licencia").getTitle().toString());
		// The menu item toggles the same drawer: open, then closed, then open again.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Device.settle();
		assertFalse(drawerLayout.isDrawerOpen(drawer));
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Device.settle();
		assertTrue(drawerLayout.isDrawerOpen(drawer));
	}

	@Test
	public void wheelsEndAtTheMeasuredRamAndStorageAndTheBarCountsApps()
	{
		// A quarter of RAM available means three quarters used, so the RAM wheel should end near
		// 270 degrees.
		Device.memory(FragmentGraficos.readTotalRam() * 1024L * 1024 / 4, false);
		MainActivity main = Device.launch();
		int[] ids = {R.id.progressBarRAM, R.id.progressBarSDIn, R.id.progressBarSDEx};
		int[] values = {FragmentGraficos.ProgressRam(), FragmentGraficos.ProgressSDInternal(), FragmentGraficos.ProgressSDExternal()};
		// Within 1 degree, because RAM in whole megabytes may round.
		assertEquals(270, values[0], 1);
		assertEquals(270, values[1]);
		assertEquals(90, values[2]);
		for (int x = 0; x < ids.length; x++)
		{
			ProgressWheel wheel = (ProgressWheel) main.findViewById(ids[x]);
			// progress and text are private and only drawn, so reflection reads them.
			assertEquals(values[x], Device.field(wheel, "progress"));
			assertEquals(FragmentGraficos.Porcentaje(values[x]) + "%", Device.field(wheel, "text"));
		}
		assertEquals("Apps en memoria: 3 / 5", ((TextView) main.findViewById(R.id.txtProgress)).getText().toString());
	}

	@Test
	public void listShowsBackgroundAndServiceProcessesLargestFirstColouredBySize()
	{
		MainActivity main = Device.launch();
		ListView list = list(main);
		// Four processes, but the foreground one is not listed.
		assertEquals(3, list.getAdapter().getCount());
		String[] nombres = {"Correo", "Música", "Notas"};
		int[] colores = {Color.RED, Color.parseColor("#FF8000"), Color.parseColor("#56E000")};
		Object[] bandas = {FragmentAplicaciones.bandaRoja, FragmentAplicaciones.bandaNaranja, FragmentAplicaciones.bandaVerde};
		// 9216, 5120 and 2048 kB from setUp, largest first.
		float[] megas = {9, 5, 2};
		for (int x = 0; x < 3; x++)
		{
			View fila = list.getAdapter().getView(x, null, list);
			TextView memoria = (TextView) fila.findViewById(R.id.memoriaUsada);
			assertEquals(nombres[x], ((TextView) fila.findViewById(R.id.nombreApp)).getText().toString());
			// The same format and percentage the adapter prints.
			assertEquals(String.format("%.2f MB  ( %s%% )", megas[x], AdaptadorListaApps.PorcentajeMemoria(megas[x])),
					memoria.getText().toString());
			// 9 MB is red, 5 MB orange and 2 MB green, per the bands RulesTest pins.
			assertEquals(colores[x], memoria.getCurrentTextColor());
			// Each colour uses one shared static band object.
			assertSame(bandas[x], FragmentAplicaciones.listaapps.get(x).getColorbanda());
		}
	}

	@Test
	public void tappingARowAndAnsweringYesKillsItAndNoKeepsIt()
	{
		MainActivity main = Device.launch();
		// Row 0 is the largest process, Correo.
		list(main).performItemClick(null, 0, 0);
		assertEquals("¿Desea eliminar 'Correo' de la memoria?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// Yes kills the package's process and drops its row.
		assertFalse(processes().contains("com.example.correo"));
		assertEquals(List.of("Música", "Notas"), rows(main));

		// Row 0 is now Música; answering No keeps both the process and the row.
		list(main).performItemClick(null, 0, 0);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(processes().contains("com.example.musica"));
		assertEquals(List.of("Música", "Notas"), rows(main));
	}

	@Test
	public void contextMenuOpensAppInfoSharesTheApkAndTellsWhenATargetIsMissing()
	{
		MainActivity main = Device.launch();
		ListView list = list(main);
		// A long press on row 1, Música, picks the app the context menu acts on.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.infoApp));
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		// The app details screen gets a package: URI for the chosen app.
		assertEquals(Uri.parse("package:com.example.musica"), info.getData());

		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.telegram));
		// With no matching activity installed, each share target shows a toast instead of starting
		// anything.
		assertEquals("Telegram no está instalado", ShadowToast.getTextOfLatestToast());
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.outlook));
		assertEquals("Outlook no está instalado", ShadowToast.getTextOfLatestToast());
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.gmail));
		assertEquals("Gmail no está instalado", ShadowToast.getTextOfLatestToast());
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.bluetooh));
		assertEquals("Bluetooth no está disponible", ShadowToast.getTextOfLatestToast());
		// None of the four items started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		ComponentName bluetooth = new ComponentName("com.android.bluetooth", "com.android.bluetooth.Compartir");
		// Registers the two target activities; only the second also gets a SEND filter for any
		// MIME type.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(gmail);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(bluetooth);
		IntentFilter filtro = IntentFilter.create(Intent.ACTION_SEND, "*/*");
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(bluetooth, filtro);
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.gmail));
		assertEquals(gmail, shadowOf(main).getNextStartedActivity().getComponent());
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.bluetooh));
		Intent envio = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.bluetooth", envio.getPackage());
		// The shared stream is a file URI of the APK path that process() set.
		assertEquals(Uri.parse("file:/data/app/com.example.musica/base.apk"), envio.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void refreshRescansTheList()
	{
		MainActivity main = Device.launch();
		// Added after launch, so it appears only after the refresh.
		Device.process("com.example.mapas", "Mapas", 105, android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, 6144);
		main.findViewById(R.id.btnRefresh).performClick();
		// Clear is off while the rescan runs and on again once it settles.
		assertFalse(main.findViewById(R.id.btnClear).isEnabled());
		Device.settle();
		// At 6 MB, Mapas sorts between Correo (9) and Música (5).
		assertEquals(List.of("Correo", "Mapas", "Música", "Notas"), rows(main));
		assertTrue(main.findViewById(R.id.btnClear).isEnabled());
	}

	@Test
	public void cleanKillsEveryBackgroundProcessPlaysTheRocketAndToastsTheFreedMegabytes()
	{
		// A sound longer than the bar: the screen keeps drawing while it plays.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		MainActivity main = Device.launch();
		main.findViewById(R.id.btnClear).performClick();
		long mayor = 0;
		// Steps until the app clears boolClear, with a 30 s real-time cap.
		for (long fin = System.currentTimeMillis() + 30000; FragmentAplicaciones.boolClear; )
		{
			long antes = System.nanoTime();
			Device.step(fin);
			// Keeps the slowest single step.
			mayor = Math.max(mayor, System.nanoTime() - antes);
		}
		// No step may take a second or more, so the screen keeps getting frames during the clean.
		assertTrue(mayor + " ns", mayor < 1000000000L);
		Device.settle();
		// Only the foreground process survives.
		assertEquals(List.of("com.example.navegador"), processes());
		assertEquals(List.of(), rows(main));
		AnimationDrawable cohete = FragmentAplicaciones.frameAnimation;
		// The rocket animation rests on its last frame.
		assertSame(cohete.getFrame(cohete.getNumberOfFrames() - 1), cohete.getCurrent());
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(PantallaCarga.mp).getState());
		// 9 + 5 + 2 = 16 MB freed.
		assertEquals("Se han liberado 16.00 MB", ShadowToast.getTextOfLatestToast());
		assertEquals("Apps en memoria: 0 / 5", ((TextView) main.findViewById(R.id.txtProgress)).getText().toString());
	}
}
