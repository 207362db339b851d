/*
 * Keeps several choices of a ListPreference in one string value. The preference does this by
 * splitting the stored string into a shared marcados array when the dialog is built and joining it
 * back when the dialog closes. onPrepareDialogBuilder must run before onDialogClosed, because it
 * creates marcados with one flag per entry value. The ticked values are joined in entry order, not
 * in tap order.
 */
package com.lorvivik;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lorvivik.SpaceCleaner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * ListPreference whose dialog ticks several entries. On OK the ticked values, joined with the
 * separator, go to the change listener; the value is stored only when the listener accepts it.
 */
public class ListPreferenceMultiSelect extends ListPreference
{
	/**
	 * Used when the layout sets no separator attribute; for example, the values a and c are stored
	 * as "a;c".
	 */
	private String separator = ";";
	/**
	 * Indexed like getEntryValues(). It is rebuilt each time the dialog opens and read again on
	 * close.
	 */
	private boolean[] marcados;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreferenceMultiSelect);
		if (a.hasValue(R.styleable.ListPreferenceMultiSelect_separator))
		{
			separator = a.getString(R.styleable.ListPreferenceMultiSelect_separator);
		}
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(Builder builder)
	{
		CharSequence[] valores = getEntryValues();
		// contains() on the split parts matches whole values only, so a stored "ab" never ticks an
		// entry "a".
		List<String> guardados = Arrays.asList(parseStoredValue(getValue()));
		marcados = new boolean[valores.length];
		for (int x = 0; x < valores.length; x++)
		{
			marcados[x] = guardados.contains(valores[x].toString());
		}
		builder.setMultiChoiceItems(getEntries(), marcados, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				// Records each tap, so the close handler sees the ticks as they are when OK is
				// pressed.
				marcados[which] = isChecked;
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// Cancel leaves the stored value as it was.
		if (!positiveResult)
		{
			return;
		}
		List<CharSequence> elegidos = new ArrayList<CharSequence>();
		for (int x = 0; x < marcados.length; x++)
		{
			if (marcados[x])
			{
				elegidos.add(getEntryValues()[x]);
			}
		}
		// No ticks give an empty join, which parseStoredValue reads back as an empty array.
		String valor = TextUtils.join(separator, elegidos);
		if (callChangeListener(valor))
		{
			setValue(valor);
		}
	}

	// Separa un valor guardado en sus elementos; vacio o null da una lista vacia.
	public String[] parseStoredValue(CharSequence val)
	{
		if (TextUtils.isEmpty(val))
		{
			return new String[0];
		}
		// Pattern.quote makes the separator literal, so a separator such as "|" or "." splits on
		// that character rather than acting as a regex.
		return val.toString().split(Pattern.quote(separator));
	}
}
