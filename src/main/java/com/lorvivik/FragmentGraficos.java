package com.lorvivik;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivik.SpaceCleaner.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

// Creacion del Fragment1, Gráficos
public class FragmentGraficos extends Fragment
{
	// Declaracion de variables iniciales
	private static ProgressWheel pwRAM;
	private static ProgressWheel pwEX; 
	private static ProgressWheel pwIN;
	static ProgressBar pg;
	static TextView txPG;
	static Handler handler = new Handler();
	static int progressStatus = 0;
	private static Context context;
	static String textobarra;
	static String textobarra2;
	private static String textoLiberado;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Infla el layout para este Fragment
		return inflater.inflate(R.layout.fragment_estadisticas, container, false);
	}
	
	// Al crearse la activity... hacer...
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Obtener el contexto de la apliacion
		context = getActivity().getApplicationContext();		
		textobarra = getString(R.string.leyendo_apps_instaladas);
		textobarra2 = getString(R.string.apps_en_memoria);
		textoLiberado = getString(R.string.se_han_liberado);
		// Asiganmos recursos
		pwRAM = (ProgressWheel) getActivity().findViewById(R.id.progressBarRAM);
		pwIN = (ProgressWheel) getActivity().findViewById(R.id.progressBarSDIn);
		pwEX = (ProgressWheel) getActivity().findViewById(R.id.progressBarSDEx);
		pg = (ProgressBar) getActivity().findViewById(R.id.progressBar1);
		txPG = (TextView) getActivity().findViewById(R.id.txtProgress);		
		txPG.setTextColor(Color.WHITE);
		
		HacerCirculos();		
	}
	
	/**
	 * Steps the RAM wheel every 15 ms on a 0–360 scale until it reaches ProgressRam(): at most 361
	 * steps, about 5.4 s. This Runnable is one static instance, so progress and running are shared
	 * by every thread started on it.
	 */
	static final Runnable ramTh = new Runnable()
	{
		int progress = 0;
		boolean running;

	    public void run()
	    {
	    	running = true;
	    	progress = 0;	    	
	    	pwRAM.setText("0%");
	    	pwRAM.setProgress(0);
	    	
			while (progress < 361 && running)
			{  
				pwRAM.incrementProgress();
				pwRAM.setProgress(progress);
				pwRAM.setText(Porcentaje(progress) + "%"); 
				
				// Stops at the first step at or past the target; this step's sleep and increment
				// still run.
				if(ProgressRam() == progress || ProgressRam() < progress)
				{
					pwRAM.stopSpinning();
					running = false; 		
				}
				
				try
				{
					Thread.sleep(15);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				} 				
				progress = progress + 1;   
			}
		}
    };
    
    /**
     * Same as ramTh, for the wheel fed by ProgressSDExternal.
     */
    static final Runnable sdExTh = new Runnable()
	{
		int progress = 0;
		boolean running;

	    public void run()
	    {
	    	running = true;
	    	progress = 0;
	    	pwEX.setText("0%");
	    	pwEX.setProgress(0);
			
			while (progress < 361 && running)
			{  
				pwEX.incrementProgress();
				pwEX.setProgress(progress);
				pwEX.setText(Porcentaje(progress) + "%"); 
				
				if(ProgressSDExternal() <= progress)
				{
					pwEX.stopSpinning();
					running = false; 			
				}
				
				try
				{
					Thread.sleep(15);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				} 				
				progress = progress + 1;   
			}
		}
    };
    
    /**
     * Same as ramTh, for the wheel fed by ProgressSDInternal.
     */
    static final Runnable sdInTh = new Runnable()
	{
		int progress = 0;
		boolean running;

	    public void run()
	    {
	    	running = true;
	    	progress = 0;
	    	pwIN.setText("0%");
	    	pwIN.setProgress(0);
			
			while (progress < 361 && running)
			{  
				pwIN.incrementProgress();
				pwIN.setProgress(progress);
				pwIN.setText(Porcentaje(progress) + "%"); 
				
				if(ProgressSDInternal() == progress ||ProgressSDInternal() < progress)
				{
					pwIN.stopSpinning();
					running = false;		
				}
				
				try
				{
					Thread.sleep(15);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				} 				
				progress = progress + 1;     
			}
		}
    };
    
    /**
     * Drives the bar from 1 to 100, one step per 45 ms (about 4.5 s), posting each UI update to
     * the handler.
     */
    static final Runnable pgTh = new Runnable()
	{
	    public void run()
	    {	    	
			progressStatus = 0;		
			
			while (progressStatus < 100)
			{  
				// Incrementamos progressStatus
				progressStatus = progressStatus + 1; 	
				
				// Actualizamos hilo de la GUI.
				handler.post(new Runnable()
				{
				    // Reads progressStatus when it runs, not when posted, so the text can skip
				    // values and more than one pending block can see 100.
				    public void run()
				    {
				    	if(FragmentAplicaciones.boolClear == true)
				    	{
				    		// At 100 the sound has ended and is not started again.
				    		if(Settings.sonidoAnimacion && progressStatus < 100)
				    		{
					    		// Subimos el volumen.
					    		PantallaCarga.SubirVolumen();
					    		// Empezamos el audio.
								PantallaCarga.mp.start();
				    		}
				    	}
						// Ponemos progress de Pg al mismo que progressStatus.
						pg.setProgress(progressStatus);
						
						txPG.setText(textobarra + " " + progressStatus + "%");

						
						if(progressStatus == 100)
						{
							FragmentAplicaciones.refresh.setEnabled(true);
							FragmentAplicaciones.clear.setEnabled(true);
							
							// Escribimos apps en memoria 
							txPG.setText(textobarra2 + " " + new FragmentAplicaciones().AppsEnMemoria() + " / " + TotalApps());

							// Clearing boolClear at the end keeps the sound, animation and result
							// toast to one run per clean.
							if(FragmentAplicaciones.boolClear == true)
							{								
								if(Settings.sonidoAnimacion)
								{
									// Volvemos a fijar el volumen de musica a su valor original.
									PantallaCarga.mAudioManager.setStreamVolume(
											AudioManager.STREAM_MUSIC,
											PantallaCarga.originalVolume, 0);
								}
								
								// Hacemos y empezamos la animacion.
								FragmentAplicaciones.hacerAnima();
																								
								// Empezamos un timer con la animacion. Cuando termine la animacion mostremos las Unidades que hemos eliminado.
								checkIfAnimationDone(FragmentAplicaciones.frameAnimation);

								// Ponemos boolean a false.
								FragmentAplicaciones.boolClear = false;
							}
						}
					}
				});
				try
				{
					Thread.sleep(45);
					// Esperamos hasta que termina el audio antes del ultimo paso, fuera del hilo de la GUI.
					while (progressStatus == 99 && FragmentAplicaciones.boolClear && PantallaCarga.mp.isPlaying())
					{
						Thread.sleep(45);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
    };
	
	/**
	 * Maps wheel steps to percent with integer division: 180 gives 50, 360 gives 100, 1 gives 0.
	 */
	public static int Porcentaje (int progress)
	{	
		int porcentaje = (progress * 100)/360;
		return porcentaje;
	}
	
	/**
	 * Used RAM on the 0–360 scale. E.g. total 2048 MB and availMem 1,048,576,000 bytes:
	 * 1,048,576,000/1024/1024 = 1000, used 1048, 360*1048/2048 = 184.
	 */
	public static int ProgressRam()
	{
		//Instance ActivityManager
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
		
        // Hacemos comparativa de como esta la ram
        // Dividimos el porcentage entre 360.  
        
        float ocupada = readTotalRam()- memInfo.availMem/1024/1024;
        
        // Calculamos el porcentage de ram ocupada
        return (int) (360 * ocupada / readTotalRam());
	}
	
	/**
	 * Used space of the data partition on the 0–360 scale. A total of 0 MB throws
	 * ArithmeticException.
	 */
	public static int ProgressSDInternal()
	{
	    StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
	    long total;
	    long libre;
	    
        // The Long getters exist from API 18. Below that, the ints are widened before multiplying,
        // since 3,000,000 blocks of 4096 bytes exceed int range.
        if (Build.VERSION.SDK_INT >= 18)
        {
        	total = (statFs.getBlockCountLong() * statFs.getBlockSizeLong()) / (1024 * 1024);
		    libre = (statFs.getFreeBlocksLong() * statFs.getBlockSizeLong()) / (1024 * 1024);  
        }
    	else
    	{
		    total = ((long) statFs.getBlockCount() * (long) statFs.getBlockSize()) / (1024 * 1024);
		    libre = ((long) statFs.getFreeBlocks() * (long) statFs.getBlockSize()) / (1024 * 1024);
    	}
        
        long ocupada = total - libre;

		// Calculamos el porcentage
		return (int) (360L * ocupada / total);
	}
	
	public static int ProgressSDExternal()
	{
		// Parte SD External...
	    File sdCard;
	    
	    // Tries two fixed mount points first, then emulated or mounted primary external storage,
	    // and falls back to the data directory.
	    if(new File("/mnt/external_sd/").exists())
	    {
	    	sdCard =  new File("/mnt/external_sd/");
	    	// "Tiene SD External MNT"
	    }	    
	    else if(new File("/mnt/extSdCard/").exists())
	    {
	    	sdCard =  new File("/mnt/extSdCard/");
	    	// "Tiene SD External MNT extSDCARD"
	    }	    
	    else if(Environment.isExternalStorageEmulated())
	    {
	    	sdCard =  new File(Environment.getExternalStorageDirectory().getAbsolutePath());			    	
	    	// "No tiene SD Externa, pero se emula"	    	
	    }	    
	    else if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
	    {
	    	sdCard =  new File(Environment.getExternalStorageDirectory().getAbsolutePath());
	    	// "Si tiene SD External"
	    }	    
	    else 
	    {
	    	sdCard =  new File(Environment.getDataDirectory().getAbsolutePath());
	    	// "Eh... no hay SD Externa... o si la hay... no es nada...!!"
	    }	    
    
        StatFs statFs = new StatFs(sdCard.getPath());
	    long totalEx;
	    long libreEx;
        
        if (Build.VERSION.SDK_INT >= 18)
        {
	        totalEx = (statFs.getBlockCountLong() * statFs.getBlockSizeLong()) / (1024 * 1024);
	        libreEx = (statFs.getFreeBlocksLong() * statFs.getBlockSizeLong()) / (1024 * 1024);
        }
        else
        {
    	    totalEx = ((long) statFs.getBlockCount() * (long) statFs.getBlockSize()) / (1024 * 1024);
	        libreEx = ((long) statFs.getFreeBlocks() * (long) statFs.getBlockSize()) / (1024 * 1024);
        }
        
	    long ocupadaEx = totalEx - libreEx;
		
		// Calculamos el porcentage
		return (int) (360L * ocupadaEx / totalEx);
	}
	
	
	// Comprueba cada 300 ms si la animacion ha llegado al ultimo frame.
	 static void checkIfAnimationDone(AnimationDrawable anim)
	 {	
		// Polls every 300 ms by reposting itself until the current frame is the last one, compared
		// by reference. It then shows the freed MB and resets MB to 0.
		final AnimationDrawable animation = anim;
		int timeBetweenChecks = 300;
		// new Handler() binds to the calling thread's Looper; this is reached from handler posts
		// on the main thread.
		Handler h = new Handler();
	    h.postDelayed(new Runnable()
	    {
			public void run()
		    {
			     if (animation.getCurrent() != animation.getFrame(animation.getNumberOfFrames() -1) )
			     {
			    	 checkIfAnimationDone(animation);
			     }
			     else
			     {                               
			    	Toast.makeText(context, textoLiberado +  " " + String.format("%.2f", FragmentAplicaciones.MB) + " MB", Toast.LENGTH_LONG).show();
			    	 
					// Ponemos MB a 0.
					FragmentAplicaciones.MB = 0;
			     }
		    }
	    }, timeBetweenChecks);
	 }
	
	// Calcula el total de Apps instaladas.
	public static int TotalApps()
	{
		// Counts every installed application, system ones included.
		PackageManager p = context.getPackageManager();	        
		List<ApplicationInfo> packages = p.getInstalledApplications( PackageManager.GET_META_DATA);      
	
		return packages.size();
	}
	
	// Pilla la memoria RAM total en MB, sin decimales.
	public static synchronized int readTotalRam()
    { 
            int totalRam = 1000;
            
            try
            { 
                    RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r"); 
                    String load = reader.readLine(); 
                    
                    String[] trm = load.split(" kB");
                    String[] atrm = trm[0].split(" ");
                    
                    totalRam = Integer.parseInt(atrm[atrm.length - 1]); 
                    // Already whole MB: the integer division floors before Math.round sees it,
                    // e.g. 2,097,151 kB gives 2047. Stays 1000 if /proc/meminfo can't be read.
                    totalRam = Math.round(totalRam/1024);
                    
                    reader.close();                 
            } 
            catch (IOException ex) 
            { 
                    ex.printStackTrace(); 
            }           
            return totalRam; 
    }		
		
	public static void HacerCirculos()
	{
		// Four independent threads; start order doesn't matter, since none waits on another.
		Thread ramThread = new Thread(ramTh);
		Thread sdEXThread = new Thread(sdExTh);
		Thread sdINThread = new Thread(sdInTh);
		Thread pgThread = new Thread(pgTh);			
		
		ramThread.start();
		sdINThread.start();
		sdEXThread.start();
		pgThread.start();
	}
}
