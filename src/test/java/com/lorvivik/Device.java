/*
 * Stands in for the device under the Robolectric host: storage sizes, memory, running processes
 * and their installed packages, each process's memory, and a media player that ends playback after
 * the sound's real length. The start and the tests run the app on it.
 */
package com.lorvivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lorvivik.SpaceCleaner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Device
{
	/**
	 * Set by setUp and used by every helper and test.
	 */
	static Context context;
	static ActivityManager am;
	// The display: the main screen is drawn on every frame, which is what moves the drawer.
	private static View pantalla;
	/**
	 * A bitmap canvas the size of the decor view; frame() draws pantalla into it.
	 */
	private static Canvas lienzo;

	/** Storage, memory at half of the total, and four processes: three in the background, one in front. */
	static void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		// Cleared so frame() draws nothing until start() opens a main screen in this test.
		pantalla = null;
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow's lists are static, so they are emptied before each test.
		Procesos.lista.clear();
		Procesos.pss.clear();
		// Data partition: 1,000,000 of 4,000,000 blocks free, so three quarters are used, which
		// the wheel shows as 270 degrees.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 1000000, 1000000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setIsExternalStorageEmulated(true);
		// External storage: 1,500,000 of 2,000,000 blocks free, so one quarter is used, or 90
		// degrees.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1500000, 1500000);
		// readTotalRam is in megabytes, so multiplying by 1024 × 1024 gives bytes.
		memory(FragmentGraficos.readTotalRam() * 1024L * 1024 / 2, false);
		// PSS in kB: 9216, 5120 and 2048 are 9, 5 and 2 MB, the sizes the list tests expect.
		process("com.example.correo", "Correo", 101, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, 9216);
		process("com.example.musica", "Música", 102, RunningAppProcessInfo.IMPORTANCE_SERVICE, 5120);
		process("com.example.notas", "Notas", 103, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, 2048);
		process("com.example.navegador", "Navegador", 104, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 20480);
		AudioInputStream audio = AudioSystem.getAudioInputStream(
				new BufferedInputStream(context.getResources().openRawResource(R.raw.audio)));
		AudioFormat formato = audio.getFormat();
		// The length of the bundled sound comes from its frame count over its frame rate; for
		// example, 44100 frames at 44100 frames per second give 1000 ms.
		final int ms = (int) (audio.getFrameLength() * 1000 / formato.getFrameRate());
		// Every MediaPlayer then reports that length as its duration.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	static void memory(long availMem, boolean low)
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = availMem;
		// totalMem always follows readTotalRam, so the app and the tests compute percentages of
		// the same total.
		info.totalMem = FragmentGraficos.readTotalRam() * 1024L * 1024;
		info.lowMemory = low;
		shadowOf(am).setMemoryInfo(info);
	}

	/** A running process whose package is installed with a BitmapDrawable icon and an APK path. */
	static void process(String paquete, String nombre, int pid, int importance, int pssKb)
	{
		RunningAppProcessInfo proceso = new RunningAppProcessInfo(paquete, pid, new String[] {paquete});
		proceso.importance = importance;
		Procesos.lista.add(proceso);
		// Keyed by pid and read back by getProcessMemoryInfo.
		Procesos.pss.put(pid, pssKb);
		PackageInfo info = new PackageInfo();
		info.packageName = paquete;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = paquete;
		info.applicationInfo.nonLocalizedLabel = nombre;
		// The APK path that the share intents attach as a file URI.
		info.applicationInfo.publicSourceDir = "/data/app/" + paquete + "/base.apk";
		shadowOf(context.getPackageManager()).installPackage(info);
		Bitmap icono = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// Full alpha with colour bits from the package's hash, so icons of different packages
		// differ.
		icono.eraseColor(0xFF000000 | paquete.hashCode());
		shadowOf(context.getPackageManager()).setApplicationIcon(paquete, new BitmapDrawable(context.getResources(), icono));
	}

	/** Opens the app as the launcher does and follows the splash to the main screen, settled. */
	static MainActivity launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, PantallaCarga.class.getName());
		// The cast holds only if the splash starts MainActivity; anything else throws
		// ClassCastException.
		return (MainActivity) start(next(Robolectric.buildActivity(PantallaCarga.class, intent).setup().get()));
	}

	/** Waits until the activity starts another one, and gives its intent. */
	static Intent next(Activity from)
	{
		// Deadline of 20 s by the wall clock; step() throws once it passes.
		for (long fin = Clock.systemUTC().millis() + 20000; shadowOf(from).peekNextStartedActivity() == null; )
		{
			step(fin);
		}
		// getNext removes the intent from the queue, unlike the peek above.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the intent's activity as the system does; the main screen is left settled. */
	@SuppressWarnings("unchecked")
	static Activity start(Intent intent)
	{
		try
		{
			// A component name that is not on the classpath fails the test through the catch
			// below.
			Class<Activity> clase = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
			if (activity instanceof MainActivity)
			{
				// Only the main screen is drawn each frame.
				pantalla = activity.getWindow().getDecorView();
				lienzo = new Canvas(Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888));
				settle();
			}
			return activity;
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper and the display until the app's worker threads end and their posts ran, then five seconds more for animations. */
	static void settle()
	{
		// Gives the app 30 s of real time to finish.
		long fin = Clock.systemUTC().millis() + 30000;
		do
		{
			step(fin);
		}
		while (appWorking() || !shadowOf(Looper.getMainLooper()).isIdle());
		// 100 frames of 50 ms each advance the looper clock by the five seconds.
		for (int x = 0; x < 100; x++)
		{
			frame();
		}
	}

	private static void frame()
	{
		// Advances the main looper's clock by 50 ms and runs everything that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		if (pantalla != null)
		{
			pantalla.draw(lienzo);
		}
	}

	/** One frame of the display, then a short wait; fails once the time fin has passed. */
	static void step(long fin)
	{
		if (Clock.systemUTC().millis() > fin)
		{
			throw new AssertionError("the app did not settle");
		}
		frame();
		try
		{
			// A real 20 ms pause so worker threads progress between frames.
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	private static boolean appWorking()
	{
		for (Map.Entry<Thread, StackTraceElement[]> hilo : Thread.getAllStackTraces().entrySet())
		{
			// The calling thread runs test classes in com.lorvivik, so it is skipped.
			if (hilo.getKey() == Thread.currentThread()) continue;
			for (StackTraceElement e : hilo.getValue())
			{
				// Any frame of another com.lorvivik class in another thread counts as work; Device
				// and its nested shadows share the excluded prefix.
				if (e.getClassName().startsWith("com.lorvivik.") && !e.getClassName().startsWith("com.lorvivik.Device"))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** What an object (or a class, for a static) keeps in a private field: the wheels show theirs only by drawing. */
	static Object field(Object object, String name)
	{
		try
		{
			// A Class argument means a static field, read with a null receiver.
			boolean estatico = object instanceof Class;
			// getDeclaredField looks only at that exact class, not its superclasses.
			Field f = (estatico ? (Class<?>) object : object.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(estatico ? null : object);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The processes and their memory; a kill ends a package's background and service processes. */
	@Implements(ActivityManager.class)
	public static class Procesos extends ShadowActivityManager
	{
		static final List<RunningAppProcessInfo> lista = new ArrayList<>();
		static final Map<Integer, Integer> pss = new HashMap<>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
		{
			Debug.MemoryInfo[] memoria = new Debug.MemoryInfo[pids.length];
			for (int x = 0; x < pids.length; x++)
			{
				memoria[x] = new Debug.MemoryInfo();
				// Only otherPss is set, so each total equals the kB given to process(); an unknown
				// pid gives 0.
				memoria[x].otherPss = pss.getOrDefault(pids[x], 0);
			}
			return memoria;
		}

		@Implementation
		@Override
		protected List<RunningAppProcessInfo> getRunningAppProcesses()
		{
			// An empty list gives null instead of an empty list; otherwise callers get a copy, so
			// a later kill does not change a list they are iterating.
			return lista.isEmpty() ? null : new ArrayList<>(lista);
		}

		@Implementation
		@Override
		protected void killBackgroundProcesses(String paquete)
		{
			// The stock shadow still handles the call before the list is edited.
			super.killBackgroundProcesses(paquete);
			// Removes only processes named like the package with an importance number at least
			// that of SERVICE; for example, background and service processes go, while foreground,
			// a lower number, stays.
			lista.removeIf(p -> p.processName.equals(paquete) && p.importance >= RunningAppProcessInfo.IMPORTANCE_SERVICE);
		}
	}

	/** Playback ends after the sound's real length, off the main thread's clock. */
	@Implements(MediaPlayer.class)
	public static class Reproductor extends ShadowMediaPlayer
	{
		/**
		 * Real-clock time at which the current playback ends.
		 */
		private long termina;

		@Implementation
		@Override
		protected void start()
		{
			// Only a fresh start sets the end; calling start while playing keeps the old end.
			if (!isPlaying())
			{
				termina = Clock.systemUTC().millis() + getDuration();
			}
			super.start();
		}

		@Implementation
		@Override
		protected boolean isPlaying()
		{
			// Reports playing only until termina by the real clock, so a looper that is not
			// advancing cannot hold playback open.
			return super.isPlaying() && Clock.systemUTC().millis() < termina;
		}
	}
}
