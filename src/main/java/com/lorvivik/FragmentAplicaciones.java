/*
 * Lists the app processes that run in the background or as services with their memory use, and
 * clears memory and storage on request. GetRunningApps fills the static listaapps on a worker
 * thread, and the list view shows it through animated adapters. The clear button starts a chain:
 * messaging-folder cleanup (DeleteAppsMensajeria), then the duplicate-photo scan (DeleteFotos,
 * borrarDuplicados and the puente handler), and last clearApps and FragmentGraficos.HacerCirculos.
 * Most state is static and set in onActivityCreated, so the static helpers need that method to
 * have run first.
 */
package com.lorvivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvivik.SpaceCleaner.R;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint({ "NewApi", "ShowToast" })
public class FragmentAplicaciones extends Fragment {

	// Shared by the list adapter, the item dialogs and the context menu; a list position there is
	// an index into this list.
	static ArrayList<Apps> listaapps = new ArrayList<Apps>();
	
	// Colour bands for low, middle and high memory use, decoded once in onActivityCreated and
	// passed into each Apps entry.
	static Bitmap bandaRoja;
	static Bitmap bandaNaranja;
	static Bitmap bandaVerde;
	static Bitmap logoDelete;
	
	static AdaptadorListaApps adaptadorLista;
	private static ListView listaAplicaciones;
	static ImageView animacion;
	static AnimationDrawable frameAnimation;
	static Button clear;
	static Button refresh;
	
	public static Activity activity;
	private static Context context;
	// Total memory in MB of the listed processes, reset and summed by GetRunningApps.
	static float MB;
	static String toast_duplicados;
	// Set to true when the clear button is pressed.
	static boolean boolClear = false;
	
	// Number of photos deleted in the last duplicate pass, written by the comparison thread and
	// read by puente for the closing toast.
	private static int contFotos;
	// Non-null only during a GetRunningApps run; onPostExecute sets it back to null so the next
	// run builds a new entry animation.
	static AnimationAdapter animAdapter;

	// Candidate files gathered by search(); borrarDuplicados copies it into listaTotal.
	private static ArrayList<File> lista = new ArrayList<File>();
	private static File listaTotal[] = new File[0];
	
	static File Pila;
	
	private static ProgressDialog progressDialogEnviadas;
	
	// Extensions that search() leaves out of the duplicate scan; the match is exact and
	// case-sensitive.
	private static String[] extensiones = {"aac", "amr", "apk", "bin", "bm", "cfg", 
		"crt", "crypt5", "csv", "db", "db3", "db3-journal", "db-journal", "enml", 
		"enref", "exp", "html",  "idx", "ini", "js", "key", "khr", "khs", "kmz", 
		"lck", "log", "m4a", "main", "meta", "mm", "mod", "mp3", "mp4", "nomedia", 
		"ogg", "os", "pdf", "pem", "_playmusicid", "ram", "rams", "rom", "roms", 
		"send", "set", "s_mj_1", "sqlite", "txt", "viber", "xml", "zip", "info"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aplicaciones, container, false);	
	}
	
	// Loads the shared bitmaps, views and contexts into static fields, starts the first process
	// listing and wires the buttons and list; the static methods below depend on these fields.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		bandaRoja = BitmapFactory.decodeResource(getResources(), R.drawable.bandaroja);
		bandaNaranja = BitmapFactory.decodeResource(getResources(), R.drawable.bandanaranja);
		bandaVerde = BitmapFactory.decodeResource(getResources(), R.drawable.bandaverde);
		logoDelete = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_delete);
		toast_duplicados = getString(R.string.toast_duplicados);

		listaAplicaciones = (ListView) getActivity().findViewById(R.id.listaaplicaciones);
		clear = (Button) getActivity().findViewById(R.id.btnClear);
		refresh = (Button) getActivity().findViewById(R.id.btnRefresh);
		
		activity = getActivity();
		context = getActivity().getApplicationContext();
	
		// Lets a long press on a row open the menu built in onCreateContextMenu.
		registerForContextMenu(listaAplicaciones);
		
		animacion = (ImageView) getActivity().findViewById(R.id.Animation);
		animacion.setVisibility(View.VISIBLE);
		// setBackground exists only from API 16, so API 15 and lower use setBackgroundDrawable to
		// copy the drawable from PantallaCarga.animacionImagen.
		if(Build.VERSION.SDK_INT <= 15) {
			animacion.setBackgroundDrawable(PantallaCarga.animacionImagen.getBackground());
		} else {
			animacion.setBackground(PantallaCarga.animacionImagen.getBackground());
		}
		// The cast needs the copied background to be an AnimationDrawable; hacerAnima later plays
		// it.
		frameAnimation = (AnimationDrawable) animacion.getBackground();
		
	    new GetRunningApps().execute();
	    
	    //Listener boton LIMPIAR
	    clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chain order: with the messaging option on, DeleteAppsMensajeria runs first and
				// then goes on to DeleteFotos or clearApps. With only the duplicate option on, the
				// photo work goes to ServicioDeleteFotos instead. With neither, processes are
				// killed at once.
				boolClear = true;
				// The sound raises the music volume; it is set back to this value at the end.
				PantallaCarga.originalVolume = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
				try {
					PantallaCarga.mp.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(Settings.boolAppsMensajeria) {
					new DeleteAppsMensajeria().execute();
				} else {
					if(Settings.boolDuplicados) {
						activity.startService(new Intent(activity, ServicioDeleteFotos.class));
					} else {
						clearApps();
						FragmentGraficos.HacerCirculos();
					}
				}
				// Both buttons stay disabled until hacerAnima enables them again.
				clear.setEnabled(false);
				refresh.setEnabled(false);
			}
		});
	    
	    //Listener boton REFRESCAR
	    refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is rebuilt in the background while the charts are redrawn right away.
				new GetRunningApps().execute();
				FragmentGraficos.HacerCirculos();
				refresh.setEnabled(false);
				clear.setEnabled(false);
			}
		});
		
	    //Listener LISTA
		listaAplicaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
					
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// The tapped entry goes into the shared app field and its index into a final
				// local, so the dialog's yes handler acts on the row that was tapped.
				app = listaapps.get(position);
				final int posicion = position;
				builder.setTitle(getString(R.string.limpiar));
				builder.setMessage("¿"+ getString(R.string.desea_eliminar)+" '" + app.getNombreAPP() + "' "+ 
							getString(R.string.de_la_memoria)+"?");
				final ActivityManager activityManager = 
						(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				
				builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Kills the package's background processes, drops the row, and sets a
						// plain adapter with no entry animation.
						activityManager.killBackgroundProcesses(app.getNombrePaquete());
						listaapps.remove(posicion);
						adaptadorLista = new AdaptadorListaApps(activity, listaapps);
						listaAplicaciones.setAdapter(adaptadorLista);
					}
				});
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				AlertDialog dialogo = builder.create();
				dialogo.show();
			}
		});
		
		listaAplicaciones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Stores the row for onContextItemSelected; returning false leaves the long press
				// unconsumed, so the registered context menu still opens.
				posicion = position;
				return false;
			}
		});
	}
	
	/*==============================
	  ======= MATAR TAREAS ========== 
	  ========================== */
	public static void clearApps() {
		// Asks the system to kill background processes for every running process name. Each
		// failure is swallowed, so one bad entry does not stop the loop. The list is then emptied
		// and the view given an empty adapter.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningTasks = activityManager.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> itr = runningTasks.iterator();
		RunningAppProcessInfo appInfo;
		
		while (itr.hasNext()) {
			appInfo = itr.next();
			try {
				activityManager.killBackgroundProcesses(appInfo.processName);
			} catch (Exception e) {}
		}
		
		listaapps.clear();
		adaptadorLista = new AdaptadorListaApps(activity, listaapps);
		listaAplicaciones.setAdapter(adaptadorLista);
	}

	/*=============================
	  ======= MENU CONTEXTUAL ========
	  =============================*/
	private Apps app;
	private int posicion;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		menu.setHeaderTitle(getString(R.string.opciones));
		inflater.inflate(R.menu.menulista, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every case reads the row saved by the long-click listener in posicion, and each share
		// case attaches the app's package file as a file: URI.
		boolean resultado = true;
		
		switch (item.getItemId()) {
		case R.id.infoApp:
			//Obtenemos el Apps seleccionado
			app = listaapps.get(posicion);
			Intent infoapp = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			infoapp.setData(Uri.parse("package:" + app.getNombrePaquete()));
			startActivity(infoapp);
			break;
		// The compose activity is addressed by explicit class; resolveActivityInfo returning null
		// means it is not installed, and a toast is shown instead.
		case R.id.gmail:
			app = listaapps.get(posicion);
			Intent intentAPKGmail = new Intent(Intent.ACTION_VIEW);
			intentAPKGmail.setType("*/*");
			intentAPKGmail.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

			if (intentAPKGmail.resolveActivityInfo(getActivity().getPackageManager(), 0) != null) {
				intentAPKGmail.putExtra(Intent.EXTRA_SUBJECT, "APK de " + app.getNombreAPP());
				intentAPKGmail.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:"+app.getApk()));
				intentAPKGmail.putExtra(Intent.EXTRA_ORIGINATING_URI, Uri.parse("file:"+app.getApk()));
				startActivity(intentAPKGmail);
			} else {
				Toast.makeText(getActivity(), getString(R.string.gmail_no_esta_instalado), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.telegram:
			app = listaapps.get(posicion);
			Intent intentAPKTele = new Intent(Intent.ACTION_SEND);
			intentAPKTele.setType("*/*");
			intentAPKTele.setPackage("org.telegram.messenger");
			// Presence is judged by whether the app's data folder exists on external storage, not
			// by resolving the intent.
			File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Android/data/org.telegram.messenger");
			if(file.exists()) {
				intentAPKTele.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:"+app.getApk()));
				intentAPKTele.putExtra(Intent.EXTRA_ORIGINATING_URI, Uri.parse("file:"+app.getApk()));
				startActivity(intentAPKTele);
			} else {
				Toast.makeText(getActivity(), getString(R.string.telegram_no_esta_instalado), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bluetooh:
			app = listaapps.get(posicion);
			Intent intentAPKBlue = new Intent(Intent.ACTION_SEND);
			intentAPKBlue.setType("*/*");
			intentAPKBlue.setPackage("com.android.bluetooth");

			// Starts the send only if the package can resolve it, otherwise shows a toast.
			if(intentAPKBlue.resolveActivityInfo(getActivity().getPackageManager(), 0) != null) {
				intentAPKBlue.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:"+app.getApk()));
				intentAPKBlue.putExtra(Intent.EXTRA_ORIGINATING_URI, Uri.parse("file:"+app.getApk()));
				startActivity(intentAPKBlue);
			} else {
				Toast.makeText(getActivity(), getString(R.string.bluetooh_no_esta_instalado), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.outlook:
			app = listaapps.get(posicion);
			Intent intentAPKOut = new Intent(Intent.ACTION_SEND);
			intentAPKOut.setType("*/*");
			intentAPKOut.setPackage("com.outlook.Z7");
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent; that
				// exception serves as the presence check.
				context.getPackageManager().getPackageInfo("com.outlook.Z7", 0);
				intentAPKOut.putExtra(Intent.EXTRA_STREAM,  Uri.parse("file:" + app.getApk()));
				intentAPKOut.putExtra(Intent.EXTRA_ORIGINATING_URI, Uri.parse("file:" + app.getApk()));
				startActivity(intentAPKOut);
			} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
				Toast.makeText(getActivity(), getString(R.string.outlook_no_esta_instalado), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			resultado = super.onContextItemSelected(item);
			break;
		}
		return resultado;
	}
	
	/**
	 * Devuelve el número de aplicaciones en memoria.
	 * 
	 * @return int
	 */
	public int AppsEnMemoria() {
		// Counts the static list, so it reflects the most recent listing whichever instance calls
		// it.
		return listaapps.size();
	}
	
	/**
	 * Borra todas las fotos que los Servicios encuentren de duplicadas.
	 */
	private static void borrarDuplicados() {
		// Snapshots the candidate files into an array for index-based pair comparison on the
		// worker thread.
		listaTotal = lista.toArray(new File[lista.size()]);
		progressDialogEnviadas = new ProgressDialog(activity);
		progressDialogEnviadas.setMessage(activity.getString(R.string.se_estan_comparando_las_fotos_enviadas));
		progressDialogEnviadas.setTitle(activity.getString(R.string.analizando_y_eliminando_fotos));
		progressDialogEnviadas.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// One progress step per file, and at least one; the handler closes the dialog when index
		// max-1 arrives.
		progressDialogEnviadas.setMax(Math.max(listaTotal.length, 1));
		progressDialogEnviadas.setProgress(0);
		progressDialogEnviadas.setCancelable(false);
		
		// Compares each file x with every later file y. A pair counts as duplicate only if both
		// exist, have equal byte length, both decode, their 30x30 scaled bitmaps are sameAs equal
		// and their names differ; then file y is deleted. Example: a.jpg and b.jpg, both 120000
		// bytes and identical when scaled, lead to deleting b.jpg and contFotos becomes 1.
		Thread th1 = new Thread(new Runnable() {
			@Override
			public void run() {
				contFotos = 0;
				try {
					for(int x = 0; x < listaTotal.length; x++) {
						try {
							if(listaTotal[x].exists()) {
								bit1 = BitmapFactory.decodeFile(listaTotal[x].getPath());
								if(bit1 != null) {
									bit1 = getResizedBitmap(bit1, 30, 30);
									for(int y = x+1; y < listaTotal.length; y++) {
										if(listaTotal[y].exists()) {
											if(listaTotal[x].length() == listaTotal[y].length()) {
												bit2 = BitmapFactory.decodeFile(listaTotal[y].getPath());
												if(bit2 != null) {
													bit2 = getResizedBitmap(bit2, 30, 30);
													if(bit1.sameAs(bit2)) {
														if(!listaTotal[x].getName().equals(listaTotal[y].getName()))	{
															File delete = new File(listaTotal[y].getPath());
															delete.delete();
															contFotos += 1;
															bit2.recycle(); System.gc();
														}
													}
													bit2.recycle(); System.gc();
												}
											}
										}
									}
									bit1.recycle(); System.gc();
								}
							}
						} catch (OutOfMemoryError f) {}
						// Sends index x per outer pass; with 3 files the dialog max is 3 and the
						// handler closes it on index 2.
						Message dato = new Message();
						dato.obj = x;
						puente.sendMessage(dato);
					}
					// With no files the loop sends nothing, so index 0 is sent to close the dialog.
					if(listaTotal.length == 0) puente.sendMessage(puente.obtainMessage(0, 0));
				} catch(NullPointerException ex) {}			
			}
			Bitmap bit1; Bitmap bit2;
		});
		progressDialogEnviadas.show();
		th1.start();

		// Switches the duplicate option off as soon as the pass starts, with Settings.selected
		// lowered around the checkbox change.
		Settings.selected = false;
		Settings.boolDuplicados = false;
		Settings.borrarDuplicados.setChecked(false);
		Settings.selected = true;
	}

	// Takes the index sent for each comparison pass as the dialog progress. When it reaches max
	// minus one it closes the dialog, reports contFotos and goes on to kill processes and redraw
	// the charts. Example: one file gives max 1, so index 0 closes it.
	public static Handler puente = new Handler() {	
		@Override
		public void handleMessage(Message mensaje) {
			progressDialogEnviadas.setProgress((Integer) mensaje.obj);
			if(progressDialogEnviadas.getProgress() == (progressDialogEnviadas.getMax()-1)) {
				progressDialogEnviadas.dismiss();
				Toast.makeText(activity, activity.getString(R.string.se_han_borrado)+" "+contFotos+ " "+activity.getString(R.string.foltos_duplicadas), Toast.LENGTH_LONG).show();
				clearApps(); FragmentGraficos.HacerCirculos();
			}
		}
	};
	
	/**
	 * Redimensiona las imagenes. 
	 * 
	 * @param bm
	 * @param newHeight
	 * @param newWidth
	 * @return Bitmap
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		// Scales x and y apart to exactly newWidth by newHeight, ignoring aspect ratio; note the
		// argument order is height before width. Example: 600x400 gives factors 0.05 and 0.075, so
		// the result is 30x30.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	
	/**
	 * Comprueba si los archivos pasados son del tipo que queramos.
	 * 
	 * @param ext
	 * @return boolean
	 */
	public static boolean ComprobarExtension(String ext) {
		// Returns false when the extension is in extensiones and true otherwise, so true means
		// keep the file as a candidate. Example: "mp3" gives false, while "MP3" or "jpg" give
		// true.
		for(int x = 0; x < extensiones.length; x++) {
			if(ext.equals(extensiones[x])) {
				return false;
			}
		}
		return true;
	}
	
	public static void search(File dir) {		
		// Walks the tree depth-first. listFiles() returns null for unreadable directories, and the
		// NullPointerException this raises is caught inside that call, so only that directory is
		// skipped and the parent keeps going.
		try {
		File ficheros[] = dir.listFiles();
		
		for(File f: ficheros) {
			if(f.isFile()) {
				// The text after the last dot is taken as the extension; a name with no dot uses
				// the whole name, and "a.tar.gz" gives "gz".
				String[] arraystring = f.getName().split("\\.");
				String extension = arraystring[arraystring.length-1];
				// Only files under 10485760 bytes (10 MiB) are gathered; larger ones are never
				// compared.
				if(f.length()<10485760) {
					if(ComprobarExtension(extension)) {
						lista.add(f);
					}
				}
			} else if(f.isDirectory()) {
				search(f.getAbsoluteFile());
			}
		}
		} catch (NullPointerException ex) {}
	}
	
	// Picks the first storage root found, collects candidate files in the background, then runs
	// borrarDuplicados() on the UI thread. raizEncontrada tells whether a root was found.
	public static class DeleteFotos extends AsyncTask<Void, Void, Void> {
		/**
		 * Created only when a root is found; onPostExecute dismisses it only in that case.
		 */
		private ProgressDialog progressDialog;
		File raiz = null;
		boolean raizEncontrada = false;
		
	    @Override
	    protected void onPreExecute() { 
	    	// Root order: two fixed SD-card mount paths first, then emulated external storage,
	    	// then mounted external storage. The first match wins, and if none match,
	    	// raizEncontrada stays false.
	    	if(new File("/mnt/external_sd/").exists()) {
	    		raiz = new File("/mnt/external_sd/");
				progressDialog = new ProgressDialog(activity);
		      	  progressDialog.setMessage(activity.getString(R.string.texto_dialogo_fotos));
		          progressDialog.setIndeterminate(false);
		          progressDialog.setCancelable(false);
		          progressDialog.show(); raizEncontrada = true;
			} else if(new File("/mnt/extSdCard/").exists()) {
				raiz = new File("/mnt/extSdCard/");
				progressDialog = new ProgressDialog(activity);
		      	  progressDialog.setMessage(activity.getString(R.string.texto_dialogo_fotos));
		          progressDialog.setIndeterminate(false);
		          progressDialog.setCancelable(false);
		          progressDialog.show(); raizEncontrada = true;		
			} else if(Environment.isExternalStorageEmulated()) {
				raiz = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				progressDialog = new ProgressDialog(activity);
		      	  progressDialog.setMessage(activity.getString(R.string.texto_dialogo_fotos));
		          progressDialog.setIndeterminate(false);
		          progressDialog.setCancelable(false);
		          progressDialog.show(); raizEncontrada = true;
			} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				raiz = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				progressDialog = new ProgressDialog(activity);
		      	  progressDialog.setMessage(activity.getString(R.string.texto_dialogo_fotos));
		          progressDialog.setIndeterminate(false);
		          progressDialog.setCancelable(false);
		          progressDialog.show(); raizEncontrada = true;
			}
	    }

		@Override
		protected Void doInBackground(Void... arg) {
			// search() fills the static lista on the worker thread, before borrarDuplicados reads
			// it on the UI thread.
			if(raizEncontrada) {
				search(raiz);
			}
			return null;
		}
	    
		@Override
		protected void onPostExecute(Void result) {
			// Both outcomes end the clear chain: a found root leads to borrarDuplicados, whose
			// handler kills processes, while no root turns the option off, shows a toast and kills
			// processes here.
			if(raizEncontrada) {
				progressDialog.dismiss();
				borrarDuplicados();
			} else {
				Settings.selected = false;
				Settings.boolDuplicados = false;
				Settings.borrarDuplicados.setChecked(false);
				Settings.selected = true;
				Toast.makeText(activity, toast_duplicados, Toast.LENGTH_LONG).show();
				clearApps();
				FragmentGraficos.HacerCirculos();
			}
		}
	}
	
	private void borrarMensajeriaInstantanea() {
		File WhatsAppSonidos = null;
		File WhatsAppFotos = null;
		File WhatsAppVideos = null;
		File ViberThum = null;
		File ViberFotos = null;
		File ViberVideos = null;
		File Nimbuz = null;
		File Kakotalk = null;
		File ChatOn = null;
		File ChatOnCache = null;
		File TelegramRecibidos = null;
		File TelegramEnviados = null;
		File LineMo = null;
		File LineP = null;

		String root_sd = null;
		
		// Uses the same root order as DeleteFotos to build every messaging-app path below.
		if(new File("/mnt/external_sd/").exists()) {
			root_sd = "/mnt/external_sd";
    	} else if(new File("/mnt/extSdCard/").exists()) {
    		root_sd = "/mnt/extSdCard";
    	} else if(Environment.isExternalStorageEmulated()) {
    		root_sd = Environment.getExternalStorageDirectory().toString();
    	} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			root_sd = Environment.getExternalStorageDirectory().toString();
    	}		
		
		WhatsAppSonidos = new File(root_sd+"/WhatsApp/Media/WhatsApp Audio");
		WhatsAppFotos = new File(root_sd+"/WhatsApp/Media/WhatsApp Images");
		WhatsAppVideos = new File(root_sd+"/WhatsApp/Media/WhatsApp Video");
		ViberThum = new File(root_sd+"/viber/media/.thumbnails");
		ViberFotos = new File(root_sd+"/viber/media/Viber Images");
		ViberVideos = new File(root_sd+"/viber/media/Viber Videos");
		Nimbuz = new File(root_sd+"/nimbuzz");
		Kakotalk = new File(root_sd+"/Android/data/com.kakao.talk/cache");
		ChatOn = new File(root_sd+"/Android/data/com.sec.chaton/files");
		ChatOnCache = new File(root_sd+"/Android/data/com.sec.chaton/cache");
		TelegramRecibidos = new File(root_sd+"/Android/data/org.telegram.messenger/cache");
		TelegramEnviados = new File(root_sd+"/Pictures/Telegram");
		LineMo = new File(root_sd+"/Android/data/jp.naver.line.android/storage/mo");
		LineP = new File(root_sd+"/Android/data/jp.naver.line.android/storage/p");
		
		File[] lista = null;
		
		if(Settings.boolWhatsApp) {
			// Passes 0, 1 and 2 stand for the audio, image and video folders. lista keeps its last
			// value when a folder is missing.
			for(int x = 0; x <= 2; x++) {
				if(x == 0) {
					if(WhatsAppSonidos.exists()) {
						lista = WhatsAppSonidos.listFiles();
					} 
				} else if(x == 1) {
					if(WhatsAppFotos.exists()) {
						lista = WhatsAppFotos.listFiles();
					}
				} else if(x == 2) {
					if(WhatsAppVideos.exists()) {
						lista = WhatsAppVideos.listFiles();
					}
				}
				if(lista != null) {
					int length = lista.length;
					for(int y = 0; y < length; y++) {
						// Only direct children are removed; File.delete() fails on a non-empty
						// directory, so subfolders with content stay.
						if(lista[y].exists()) {
							lista[y].delete();
						}
					}
				}
			}
		}
		if(Settings.boolWhatsAppFotos) {
			if(WhatsAppFotos.exists()) {
				lista = WhatsAppFotos.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			} 
		}
		if(Settings.boolWhatsAppSonidos) {
			if(WhatsAppSonidos.exists()) {
				lista = WhatsAppSonidos.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			} 
		}
		if(Settings.boolWhatsAppVideos) {
			if(WhatsAppVideos.exists()) {
				lista = WhatsAppVideos.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			}
		}
		if(Settings.boolViber) {
			for(int x = 0; x <= 2; x++) {
				if(x == 0) {
					if(ViberThum.exists()) {
						lista = ViberThum.listFiles();
					}
				} else if(x == 1) {
					if(ViberFotos.exists()) {
						lista = ViberFotos.listFiles();
					}
				} else if(x == 2) {
					if(ViberVideos.exists()) {
						lista = ViberVideos.listFiles();
					}
				}
				if(lista != null) {
					int length = lista.length;
					for(int y = 0; y < length; y++) {
						if(lista[y].exists()) {
							lista[y].delete();
						}
					}
				} 
			}
		}
		if(Settings.boolNimbuzz) {
			if(Nimbuz.exists()) {
				lista = Nimbuz.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			} 
		}
		if(Settings.boolKakotalk) {
			if(Kakotalk.exists()) {
				lista = Kakotalk.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						// Entries with these names are kept; everything else directly in the cache
						// folder is deleted.
						if(!lista[y].getName().equals("default") && !lista[y].getName().equals("emoticon_dir") && !lista[y].getName().equals("imageEditor")) 
							lista[y].delete(); 
					}
				}
			} 
		}
		if(Settings.boolChaton) {
			if(ChatOn.exists()) {
				lista = ChatOn.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						// Theme entries are kept; the cache folder below is cleared without
						// exceptions.
						if(!lista[y].getName().equals("skin_theme") && !lista[y].getName().equals("Theme"))
							lista[y].delete(); 
					}
				}
			} 
			if(ChatOnCache.exists()) { 
				lista = ChatOnCache.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			}
		}
		if(Settings.boolTelegram) {
			if(TelegramRecibidos.exists()) {
				lista = TelegramRecibidos.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			} 
			if(TelegramEnviados.exists()) {
				lista = TelegramEnviados.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			} 
		}
		if(Settings.boolLine) {
			if(LineMo.exists()) {
				lista = LineMo.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				}
			} 
			if(LineP.exists()) {
				lista = LineP.listFiles();
				int length = lista.length;
				for(int y = 0; y < length; y++) {
					if(lista[y].exists()) {
						lista[y].delete();
					}
				} 
			}
		}
	}
	
	public static void hacerAnima() {
		// Plays the loading frames once and re-enables both buttons that the click listeners
		// disabled.
		frameAnimation.start();
		frameAnimation.setOneShot(true);
		frameAnimation.setVisible(true, true);
		clear.setEnabled(true);
		refresh.setEnabled(true);
	}
	
	// Inner, non-static task, so it can use getActivity() and getString() of the fragment it was
	// created from.
	private class DeleteAppsMensajeria extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		
		protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.borrando_caches_de_las_apps_de_mensajeria));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
       }
		
		@Override
		protected String doInBackground(String... arg0) {
			borrarMensajeriaInstantanea();
	    	try {
				// Keeps the progress dialog up for at least 3.5 seconds after the deletions
				// finish.
				Thread.sleep(3500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
        	super.onPostExecute(result);
           	progressDialog.dismiss();	
           	// Turns the messaging option off and disables its app list in Settings before the next
           	// step of the chain.
           	Settings.mensajeriaAPPS.setChecked(false);
           	Settings.boolAppsMensajeria = false;
           	Settings.listaApps.setEnabled(false);
           	
			// Unlike the clear listener, the photo step here runs in-process through DeleteFotos,
			// not ServicioDeleteFotos.
			if (!Settings.boolDuplicados) {
				clearApps();
				FragmentGraficos.HacerCirculos();
			} else {
				new DeleteFotos().execute();
			}
		}
	}
	
	private class GetRunningApps extends AsyncTask<String, Apps, String> {		
		@Override
		protected void onPreExecute() {
			// Empties the shared list on the UI thread before the background pass starts
			// publishing entries.
			listaapps.clear();
		}
		
		@Override
		protected String doInBackground(String... params) throws IllegalStateException {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> runningTasks = activityManager.getRunningAppProcesses();
			Iterator<RunningAppProcessInfo> itr = runningTasks.iterator();

			float memoria = 0;
			RunningAppProcessInfo appInfo;
			
			PackageManager pm = context.getPackageManager();
			Drawable icon; 
			Bitmap logo;
			CharSequence etiqueta;
			
			MB = 0;
			int pids[] = new int[1];
			
			while (itr.hasNext()) {
				appInfo = itr.next();
				try {
					// Only processes marked service or background are listed. Any lookup failure,
					// such as a process name that is no package or an icon that is no
					// BitmapDrawable, lands in the empty catch and skips that process.
					if (appInfo.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE
							|| appInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						icon = pm.getApplicationIcon(appInfo.processName);
						logo = ((BitmapDrawable) icon).getBitmap();
						etiqueta = pm.getApplicationLabel(pm.getApplicationInfo(appInfo.processName, PackageManager.GET_META_DATA));
			
						pids[0] = appInfo.pid;
						String nombrePaquete = appInfo.processName;
						Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
						
						for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
							// getTotalPss() is in kB; memoria keeps the fraction, while the bands
							// use whole MB from integer division. Example: 5000 kB gives memoria
							// 4.88 and band 4, which is orange; 3 or less is green and 7 or more
							// is red.
							memoria = pidMemoryInfo.getTotalPss() / 1024.0f; //MB
							if(pidMemoryInfo.getTotalPss() / 1024 <= 3) {
								publishProgress(new Apps(bandaVerde, logo, etiqueta.toString(), memoria,
										logoDelete, nombrePaquete, new File(getActivity().getPackageManager().getApplicationInfo(nombrePaquete, PackageManager.GET_META_DATA).publicSourceDir)));
							} else if(pidMemoryInfo.getTotalPss() / 1024 >= 7) {
								publishProgress(new Apps(bandaRoja, logo, etiqueta.toString(), memoria,
										logoDelete, nombrePaquete, new File(getActivity().getPackageManager().getApplicationInfo(nombrePaquete, PackageManager.GET_META_DATA).publicSourceDir)));
							} else if(pidMemoryInfo.getTotalPss() / 1024 > 3 && pidMemoryInfo.getTotalPss() / 1024 < 7) {
								publishProgress(new Apps(bandaNaranja, logo, etiqueta.toString(), memoria,
										logoDelete, nombrePaquete, new File(getActivity().getPackageManager().getApplicationInfo(nombrePaquete, PackageManager.GET_META_DATA).publicSourceDir)));
							}
						}
						// Adds the last PSS value of this process to the running total MB.
						MB += memoria;	//** VARIABLE CON LA MEMORIA TOTAL USADA ** //
					} 
				} catch (Exception e) {}
			}
			return null;
		}

		protected void onProgressUpdate(Apps... valores) {
			try {
				// The first entry creates the swing-in adapter over listaapps; later entries are
				// appended to the same list and only rebind the list view.
				listaapps.add(valores[0]);
				if(animAdapter == null) {
					adaptadorLista = new AdaptadorListaApps(activity, listaapps);
					animAdapter = new SwingBottomInAnimationAdapter(adaptadorLista);
			        animAdapter.setAbsListView(listaAplicaciones);
			        listaAplicaciones.setAdapter(animAdapter);
				} else {
			        animAdapter.setAbsListView(listaAplicaciones);
				}
			} catch(IllegalStateException e) {}
		}
		
		protected void onPostExecute(String result) {
			// When the listing is done, the entries are sorted with OrderList and shown through a
			// scale-in adapter.
			adaptadorLista = new AdaptadorListaApps(activity, listaapps);
			adaptadorLista.sort(new OrderList());
	        animAdapter = new ScaleInAnimationAdapter(adaptadorLista);
	        animAdapter.setAbsListView(listaAplicaciones);
	        listaAplicaciones.setAdapter(animAdapter);
	        // The cleared field lets the next run's first onProgressUpdate build a new adapter.
	        animAdapter = null;
		}
	}
}
