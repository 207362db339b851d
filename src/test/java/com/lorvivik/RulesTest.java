/*
 * Checks the rules the screens rely on: list order by size, the memory colour bands, total RAM
 * read from /proc/meminfo, the percentage built on that total, the duplicate scan's extension and
 * size filters, and the wheels' degree and percent mapping. Each test starts from Device.setUp,
 * though only the storage test uses its state.
 */
package com.lorvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivik.SpaceCleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Before
	public void setUp() throws Exception
	{
		Device.setUp();
	}

	static Apps app(String nombre, float megas)
	{
		// Only name, megabytes and package are filled; the rest are null, which is enough for
		// sorting and for these rows.
		return new Apps(null, null, nombre, megas, null, "com.example." + nombre);
	}

	@Test
	public void orderListPutsTheLargestFirst()
	{
		List<Apps> lista = new ArrayList<>(Arrays.asList(app("a", 2), app("b", 9), app("c", 5)));
		lista.sort(new OrderList());
		assertEquals(Arrays.asList("b", "c", "a"), Arrays.asList(lista.get(0).getNombreAPP(), lista.get(1).getNombreAPP(), lista.get(2).getNombreAPP()));
		// Equal sizes compare as 0, and List.sort is stable, so ties keep their order.
		assertEquals(0, new OrderList().compare(app("a", 4), app("b", 4)));
	}

	@Test
	public void memoryTextIsGreenBelowFourOrangeFromFourToSevenAndRedAbove()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Boundary values: 3.99 is green, 4 and 7 are orange, 7.01 is red, so both ends of orange
		// are inclusive.
		float[] megas = {3.99f, 4, 7, 7.01f};
		int[] colores = {Color.parseColor("#56E000"), Color.parseColor("#FF8000"), Color.parseColor("#FF8000"), Color.RED};
		ArrayList<Apps> lista = new ArrayList<>();
		for (float m : megas)
		{
			lista.add(app("x", m));
		}
		AdaptadorListaApps adaptador = new AdaptadorListaApps(activity, lista);
		for (int x = 0; x < megas.length; x++)
		{
			TextView memoria = (TextView) adaptador.getView(x, null, new FrameLayout(activity)).findViewById(R.id.memoriaUsada);
			assertEquals(colores[x], memoria.getCurrentTextColor());
		}
	}

	@Test
	public void totalRamIsReadFromMeminfoAndPercentIsOfIt() throws Exception
	{
		// The second field of the first line is the total memory in kB.
		String[] primera = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).trim().split("\\s+");
		int kB = Integer.parseInt(primera[1]);
		assertEquals(kB, AdaptadorListaApps.readTotalRam(), 0);
		// FragmentGraficos returns whole megabytes, kB / 1024 with the fraction dropped.
		assertEquals(kB / 1024, FragmentGraficos.readTotalRam());
		float totalRam = AdaptadorListaApps.readTotalRam() / 1024 / 1000;
		// kB / 1024 / 1000 × 10 is one hundredth of the total in MB, so the percentage reads 1.00.
		assertEquals("1.00", AdaptadorListaApps.PorcentajeMemoria(totalRam * 10));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void duplicateScanSkipsExcludedExtensionsAndFilesOfTenMegabytes() throws Exception
	{
		assertFalse(FragmentAplicaciones.ComprobarExtension("txt"));
		assertFalse(FragmentAplicaciones.ComprobarExtension("db-journal"));
		// Exclusion is case-sensitive: lower-case txt is rejected and TXT passes.
		assertTrue(FragmentAplicaciones.ComprobarExtension("TXT"));
		assertTrue(FragmentAplicaciones.ComprobarExtension("jpg"));

		File dir = Files.createTempDirectory("fotos").toFile();
		// 10485760 bytes is 10 × 1024 × 1024; one byte less is kept, and exactly that size is
		// skipped.
		long[] sizes = {10485759, 10485760, 10, 10, 10};
		String[] names = {"grande.jpg", "enorme.jpg", "nota.txt", "sub/foto.png", "foto"};
		for (int x = 0; x < names.length; x++)
		{
			File f = new File(dir, names[x]);
			f.getParentFile().mkdirs();
			try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
			{
				raf.setLength(sizes[x]);
			}
		}
		// A private static list that the scan appends to, so it is cleared first.
		List<File> lista = (List<File>) Device.field(FragmentAplicaciones.class, "lista");
		lista.clear();
		FragmentAplicaciones.search(dir);
		Set<String> encontrados = new HashSet<>();
		for (File f : lista)
		{
			encontrados.add(dir.toPath().relativize(f.toPath()).toString());
		}
		// Kept: files under 10 MB, nested files, and a file with no extension; skipped: the .txt
		// file and the 10 MB file.
		assertEquals(new HashSet<>(Arrays.asList("grande.jpg", "sub/foto.png", "foto")), encontrados);
	}

	@Test
	public void wheelsMapDegreesToPercentAndStorageUsedToDegrees()
	{
		assertEquals(50, FragmentGraficos.Porcentaje(180));
		assertEquals(100, FragmentGraficos.Porcentaje(360));
		// The fraction is dropped: 1 degree is under one percent, so it gives 0.
		assertEquals(0, FragmentGraficos.Porcentaje(1));
		// Not emulated: external storage while mounted (90 degrees used), else the data partition (270).
		ShadowEnvironment.setIsExternalStorageEmulated(false);
		assertEquals(90, FragmentGraficos.ProgressSDExternal());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// 3 million of the 4 million data blocks in use give the 270.
		assertEquals(270, FragmentGraficos.ProgressSDExternal());
	}
}
