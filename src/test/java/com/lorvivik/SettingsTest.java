/*
 * Drives the settings fragment of the launched main activity through Robolectric and checks what
 * each preference changes: the static flags on Settings, stored preferences, alarms,
 * notifications, toasts, files on external storage and the language of the restarted screens. The
 * helpers click a preference and idle the main looper, tick rows in a list dialog, run the service
 * behind the earliest scheduled alarm, and create files. setUp must run before any helper, because
 * they all read the main and settings fields it assigns.
 */
package com.lorvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lorvivik.SpaceCleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Both fields are reassigned before every test, so no screen state carries over from one test
	 * to the next.
	 */
	MainActivity main;
	Settings settings;

	@Before
	public void setUp() throws Exception
	{
		Device.setUp();
		main = Device.launch();
		// The cast holds only while the fragment in that container is the Settings fragment.
		settings = (Settings) main.getFragmentManager().findFragmentById(R.id.fragment1);
	}

	void click(String key)
	{
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		// Idling the main looper runs the work the tap posted, such as opening a dialog, before
		// the caller inspects the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a list preference's dialog, ticks the given rows and, for a multi-select list, presses OK. */
	void choose(String key, int... rows)
	{
		click(key);
		// This dialog exists only because the click above opened it, which is why click must come
		// first.
		AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference(key)).getDialog();
		for (int row : rows)
		{
			dialog.getListView().performItemClick(null, row, 0);
		}
		// A single-choice list closes its dialog on the row click, so OK is pressed only while the
		// dialog is still open, which is the multi-select case.
		if (dialog.isShowing())
		{
			MainScreenTest.press(AlertDialog.BUTTON_POSITIVE);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
	}

	/** Plays the system's part: runs the service that the next alarm starts. */
	void runScheduled(Class<? extends android.app.Service> service)
	{
		// The intent is read from the PendingIntent of the earliest alarm, and the assertion
		// checks that it names the expected service. The service is then created and given one
		// start command with startId 1, as the system would do.
		Intent intent = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}

	List<Notification> notifications()
	{
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static File file(String path) throws Exception
	{
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// Opening and closing the stream leaves an empty file, and it truncates an existing one to
		// zero bytes.
		new FileOutputStream(f).close();
		return f;
	}

	static File copy(int drawable, String path) throws Exception
	{
		File f = file(path);
		// Raw resource bytes are copied as they are, so two copies of the same drawable are
		// byte-identical.
		try (InputStream in = Device.context.getResources().openRawResource(drawable); FileOutputStream out = new FileOutputStream(f))
		{
			in.transferTo(out);
		}
		return f;
	}

	@Test
	public void tickingAppsInTheMultiSelectListSetsTheirFlagsOnly()
	{
		click("limpiar_cache_redes");
		// The negative button is the one that confirms: the next test shows the "activated" toast
		// after this same press.
		MainScreenTest.press(AlertDialog.BUTTON_NEGATIVE);
		// Rows 0 and 5 set exactly two flags, and the stored value joins their names with a
		// semicolon.
		choose("apps_mensajeria", 0, 5);
		assertTrue(Settings.boolWhatsApp);
		assertTrue(Settings.boolTelegram);
		assertFalse(Settings.boolWhatsAppFotos || Settings.boolLine || Settings.boolViber || Settings.boolKakotalk
				|| Settings.boolChaton || Settings.boolNimbuzz || Settings.boolFring);
		assertEquals("WhatsApp;Telegram", PreferenceManager.getDefaultSharedPreferences(main).getString("apps_mensajeria", null));
		// The dialog opens with the stored ticks; unticking them all clears every flag.
		choose("apps_mensajeria", 0, 5);
		assertFalse(Settings.boolWhatsApp || Settings.boolTelegram);
	}

	@Test
	public void messagingCleaningEmptiesTheChosenAppsMediaFoldersOnly() throws Exception
	{
		// Three files in the first app's media folders must all be deleted, while the file under
		// Pictures belongs to the unchosen app and must survive.
		File[] whatsapp = {file("WhatsApp/Media/WhatsApp Images/foto.jpg"), file("WhatsApp/Media/WhatsApp Audio/nota.opus"),
				file("WhatsApp/Media/WhatsApp Video/video.mp4")};
		File telegram = file("Pictures/Telegram/foto.jpg");
		click("limpiar_cache_redes");
		MainScreenTest.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Limpieza de la mensajería activada", ShadowToast.getTextOfLatestToast());
		choose("apps_mensajeria", 0);
		main.findViewById(R.id.btnClear).performClick();
		Device.settle();
		for (File f : whatsapp)
		{
			assertFalse(f.getPath(), f.exists());
		}
		assertTrue(telegram.exists());
		// After the clean the messaging switch reads unchecked.
		assertFalse(Settings.mensajeriaAPPS.isChecked());
		assertEquals(List.of("com.example.navegador"), MainScreenTest.processes());
	}

	/** Presses Limpiar and runs the duplicate service that it starts. */
	void cleanWithDuplicates()
	{
		main.findViewById(R.id.btnClear).performClick();
		Intent intent = shadowOf(main).getNextStartedService();
		// The service is built from the intent the button started and then run by hand, because
		// Robolectric does not run started services by itself.
		Robolectric.buildService(ServicioDeleteFotos.class, intent).create().startCommand(0, 1);
		Device.settle();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void duplicatePhotosAreDeletedUnderOtherNamesOnly() throws Exception
	{
		// With the negative button the switch turns on, a second click turns it off with no
		// dialog, and a third click turns it on again.
		click("duplicados");
		MainScreenTest.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Settings.boolDuplicados);
		click("duplicados");
		assertFalse(Settings.boolDuplicados);
		click("duplicados");
		MainScreenTest.press(AlertDialog.BUTTON_NEGATIVE);
		// No candidate files: the dialog still closes, tells the count and the clean goes on.
		((List<File>) Device.field(FragmentAplicaciones.class, "lista")).clear();
		cleanWithDuplicates();
		assertTrue(ShadowToast.showedToast("Se han borrado 0 fotos duplicadas"));
		assertEquals(List.of("com.example.navegador"), MainScreenTest.processes());
		// The scan turned the switch off; turning it on asks again.
		click("duplicados");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		MainScreenTest.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Settings.boolDuplicados);

		// Three identical copies with different names and folders: one is kept and 2 are deleted,
		// which gives the toast count below. The .db copy has the same bytes but must be left
		// alone.
		File[] rojas = {copy(R.drawable.bandaroja, "DCIM/roja.png"), copy(R.drawable.bandaroja, "Pictures/copia.png"),
				copy(R.drawable.bandaroja, "Download/otra.png")};
		File verde = copy(R.drawable.bandaverde, "DCIM/verde.png");
		File excluida = copy(R.drawable.bandaroja, "DCIM/roja.db");
		// The equal lengths mean size alone cannot tell the red image from the green one, so the
		// green file surviving shows that content is compared.
		assertEquals(rojas[0].length(), verde.length());
		cleanWithDuplicates();
		assertEquals(1, Arrays.stream(rojas).filter(File::exists).count());
		assertTrue(verde.exists());
		assertTrue(excluida.exists());
		assertTrue(ShadowToast.showedToast("Se han borrado 2 fotos duplicadas"));
		assertFalse(Settings.boolDuplicados);
	}

	@Test
	public void soundBoxOffCleansWithoutPlayingTheSound()
	{
		click("sonidoimagen");
		assertFalse(Settings.sonidoAnimacion);
		main.findViewById(R.id.btnClear).performClick();
		Device.settle();
		// With sound off the player stays PREPARED and is never started, yet the clean still
		// finishes and reports the 16.00 MB it freed.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(PantallaCarga.mp).getState());
		assertEquals("Se han liberado 16.00 MB", ShadowToast.getTextOfLatestToast());
		click("sonidoimagen");
		assertTrue(Settings.sonidoAnimacion);
	}

	@Test
	public void lowMemoryNotificationsAreScheduledEveryTenMinutesAndNotifyOnlyWhenMemoryIsLow()
	{
		click("notificacion");
		// 10 * 60 * 1000 = 600000 ms, a repeating interval of ten minutes.
		assertEquals(10 * 60 * 1000, alarms().peekNextScheduledAlarm().interval);
		runScheduled(NotificacionesService.class);
		assertTrue(notifications().isEmpty());
		Device.memory(1024, true);
		// After Device.memory(1024, true) the same alarm run posts exactly one notification.
		// Tapping it opens MainActivity.
		runScheduled(NotificacionesService.class);
		Notification aviso = notifications().get(0);
		assertEquals("Space Cleaner - " + Device.context.getString(R.string.poca_memoria),
				aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
		click("notificacion");
		// Unticking the box cancels the alarm, so nothing is left scheduled.
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void autoCleanRunsAtTheChosenPeriodAndNotifiesOnlyWithItsBox()
	{
		// The frequency list stays disabled until auto clean is switched on, and it is disabled
		// again when auto clean is switched off.
		assertFalse(settings.findPreference("tiempo_frecuencia").isEnabled());
		click("activarAutoCleaner");
		choose("tiempo_frecuencia", 2);
		// Row 2 gives 3600 * 1000 = 3600000 ms, one hour.
		assertEquals(3600 * 1000, alarms().peekNextScheduledAlarm().interval);
		runScheduled(AutoCleanerService.class);
		assertEquals(List.of("com.example.navegador"), MainScreenTest.processes());
		assertTrue(notifications().isEmpty());
		// Only with this box ticked does the next run post the "cleaning done" notification.
		click("notiAutoCleaner");
		runScheduled(AutoCleanerService.class);
		assertEquals("Space Cleaner - Limpieza realizada",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		click("activarAutoCleaner");
		assertNull(alarms().peekNextScheduledAlarm());
		assertFalse(settings.findPreference("tiempo_frecuencia").isEnabled());
	}

	@Test
	public void licenceEntryShowsItsDialogAndIrOpensTheWebPage()
	{
		click("licencia");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Space Cleaner 1.0", shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.texto_licencia), ((TextView) dialog.findViewById(R.id.dialogMsg)).getText().toString());
		// The negative button of the licence dialog starts an ACTION_VIEW intent for the web page.
		MainScreenTest.press(AlertDialog.BUTTON_NEGATIVE);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.studio.example"), web.getData());
	}

	@Test
	public void choosingEnglishRestartsTheAppInEnglish()
	{
		choose("lenguaje", 1);
		// Row 1 selects English. The app restarts through the splash screen and then the main
		// screen, each taken from the previous activity's next started intent and checked for
		// English text.
		PantallaCarga splash = (PantallaCarga) Device.start(Device.next(main));
		assertEquals("Loading…", ((TextView) splash.findViewById(R.id.cargando)).getText().toString());
		MainActivity english = (MainActivity) Device.start(Device.next(splash));
		assertEquals("Statistics", english.getActionBar().getTabAt(0).getText());
		assertEquals("Clean", ((TextView) english.findViewById(R.id.btnClear)).getText().toString());
		assertEquals("Apps in memory: 3 / 5", ((TextView) english.findViewById(R.id.txtProgress)).getText().toString());
	}
}
