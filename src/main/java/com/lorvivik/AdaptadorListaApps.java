package com.lorvivik;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.SpaceCleaner.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Row adapter for the app list. Each row shows the Apps entry at its position, with memory use as
 * text.
 */
public class AdaptadorListaApps extends ArrayAdapter<Apps>
{
	ArrayList<Apps> listaApps;
	private static Activity actividad;

	// Constructor adaptador 
	public AdaptadorListaApps(Activity context, ArrayList<Apps> listaapps) 
	{
		super(context, R.layout.layout_list, listaapps);
		actividad = context; 
		listaApps = listaapps; 
	}
	
	// Declaramos el holder
    class ViewHolder {	  
    	  ImageView fotoBandaColor; 
    	  ImageView fotoLogoApp; 
    	  ImageView fotoDelete; 
    	  TextView memoriaUsada; 
    	  TextView nombreApp; 
    	  
    }  
    
    
    
	/**
	 * Rows are recycled. A reused convertView keeps its ViewHolder in the tag, so every field,
	 * text color included, is set again on each call. A branch that skipped one would show the
	 * previous row's value.
	 */
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
         // En view creamos una view
		 View item = convertView; 
        // creamos el viewholder(obtendremos todas las vistas de layout_list) 
		 ViewHolder holder; 
        if (item == null) 
        {
        	//En el caso de que no hay nada(es nuevo), recuperamos las refernecias
        	LayoutInflater inflater = LayoutInflater.from(getContext());
            // The parent is passed only for layout params; ListView attaches the row itself.
            item = inflater.inflate(R.layout.layout_list, parent, false);
            
            // creamos el nuevo holder
            holder = new ViewHolder(); 
            // y le asiganmos las referencias de layout_list
            holder.fotoBandaColor = (ImageView) item.findViewById(R.id.bandaColor);
            holder.fotoLogoApp = (ImageView) item.findViewById(R.id.logoApp);
            holder.fotoDelete = (ImageView) item.findViewById(R.id.borrarApp);
            holder.nombreApp = (TextView) item.findViewById(R.id.nombreApp); 
            holder.memoriaUsada = (TextView) item.findViewById(R.id.memoriaUsada); 
            // item tendra todas estas variables!
            item.setTag(holder); 
        }
        else 
        {
        	holder = (ViewHolder) item.getTag();
        }
        // colocamos foto de fondo      
        holder.fotoBandaColor.setImageBitmap(listaApps.get(position).getColorbanda());
        // logo
        holder.fotoLogoApp.setImageBitmap(listaApps.get(position).getLogo());  
        // logo eliminar
        holder.fotoDelete.setImageBitmap(listaApps.get(position).getLogoBasura());    
        // memoria usada y porcentaje sobre la RAM total
        holder.memoriaUsada.setText(TamañoAppEnRam(listaApps.get(position).getMemoriaUsada()) + " MB " + " ( " + PorcentajeMemoria(listaApps.get(position).getMemoriaUsada()) + "% )" );    
        // Dependiendo de la cantidad de memoria de la app cambiamos el color del texto de memoriaUsada.
        if(listaApps.get(position).getMemoriaUsada() < 4)
        {
        	// Si la memoria es menor a 4 mb le colocamos texto verde.
        	holder.memoriaUsada.setTextColor(Color.parseColor("#56E000"));
        }
        // otherwise, si es superior a -> 7
        else if(listaApps.get(position).getMemoriaUsada() > 7)
        {
        	// Cambiamos el color del texto de memoriaUsada.
        	holder.memoriaUsada.setTextColor(Color.RED);
        }
        else
        {
        	// Between 4 and 7 MB inclusive the text is orange.
        	holder.memoriaUsada.setTextColor(Color.parseColor("#FF8000"));
        }
        // colocamos nombre de la app
        holder.nombreApp.setText(listaApps.get(position).getNombreAPP());    
        
        return item;
    }

	// Metodo que devuelve el porcentage de memoria de la app.
	public static String PorcentajeMemoria(float megas)
	{
		// tr is in kB from /proc/meminfo, and the divisions work out to megas*100/(tr/1024), a
		// percent of total RAM. E.g. tr 2,097,152 kB gives 2.048, and megas 20.48 then gives 1.0,
		// so "1.00".
		float tr = readTotalRam();
		float totalRam = tr/1024/1000;
		float porc = megas/totalRam/10;
		// Nos aseguramos que hay dos decimales
		String numeroRedondeado = String.format("%.2f", porc);
		// "%.2f" uses the default locale, so the separator can be a comma.
		return numeroRedondeado;	
	}
	
	// Metodo que devuelve el tamaño de la app en RAM.
	public static String TamañoAppEnRam(float porc)
	{
		// Nos aseguramos que hay dos decimales
		String numeroRedondeado = String.format("%.2f", porc);
		return numeroRedondeado;	
	}

	/**
	 * Returns MemTotal in kB from the first line of /proc/meminfo, e.g. "MemTotal:   2097152 kB"
	 * gives 2097152. Returns 1000 if the file can't be read. Only IOException is caught.
	 */
	public static synchronized float readTotalRam()
    { 
            float totalRam = 1000; 
            try
            { 
                    RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r"); 
                    String load = reader.readLine(); 
                    // Cutting at " kB" and taking the last space-separated token skips the padding
                    // between label and number.
                    String[] trm = load.split(" kB");
                    String[] atrm = trm[0].split(" ");
                    totalRam = Integer.parseInt(atrm[atrm.length - 1]); 
                    reader.close();                 
            } 
            catch (IOException ex) 
            { 
                    ex.printStackTrace(); 
            } 
            return totalRam; 
    }
}
