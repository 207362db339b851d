/*
 * Starts the app on the Robolectric host, prints the RAM, internal and external storage readings,
 * the apps-in-memory line and every row of the app list, then saves a PNG screenshot of the whole
 * window.
 */
package com.lorvivik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivik.SpaceCleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens Space Cleaner on the Robolectric host as the launcher does, on the device that
 * Device sets up, prints what the main screen shows and saves a screenshot of it under target/.
 * Run it with: mvn -q test -Dtest=SpaceCleanerStart
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceCleanerStart
{
	@Test
	public void start() throws Exception
	{
		Device.setUp();
		MainActivity main = Device.launch();
		System.out.println("Space Cleaner");
		// The progress bars keep their label in a text field, which is read here instead of a view
		// getter.
		System.out.println("RAM: " + Device.field(main.findViewById(R.id.progressBarRAM), "text"));
		System.out.println("Interna: " + Device.field(main.findViewById(R.id.progressBarSDIn), "text"));
		System.out.println("Externa: " + Device.field(main.findViewById(R.id.progressBarSDEx), "text"));
		System.out.println(((TextView) main.findViewById(R.id.txtProgress)).getText());
		ListView lista = (ListView) main.findViewById(R.id.listaaplicaciones);
		for (int x = 0; x < lista.getAdapter().getCount(); x++)
		{
			// Each row is built straight from the adapter, so all rows print even if the list has
			// not laid them out.
			View fila = lista.getAdapter().getView(x, null, lista);
			System.out.println("  " + ((TextView) fila.findViewById(R.id.nombreApp)).getText()
					+ "  " + ((TextView) fila.findViewById(R.id.memoriaUsada)).getText());
		}
		View pantalla = main.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so drawing into it captures the whole window.
		Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(captura));
		File png = new File("target/space-cleaner.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality value of 100 has no effect here.
			captura.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
