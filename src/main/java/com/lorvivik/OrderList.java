/*
 * Orders Apps by memory used, largest first; a non-Apps argument fails the cast.
 */
package com.lorvivik;

import java.util.Comparator;

public class OrderList implements Comparator<Object>
{

	@Override
	public int compare(Object ob0, Object ob1)
	{
		Apps p1 = (Apps)ob0;
		Apps p2 = (Apps)ob1;
		return (p1.getMemoriaUsada() < p2.getMemoriaUsada()) ? 1 : (p1.getMemoriaUsada() == p2.getMemoriaUsada()) ? 0 : -1;
	}
}
