/*
 * Orders strings alphabetically ignoring case; a null argument makes compareToIgnoreCase throw
 * NullPointerException.
 */
package com.evrorio.bxddbroker.utils.sort.pingyin;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String>
{

	public LanguageComparator_EN()
	{
		super();
	}

	@Override
	public int compare(String ostr1, String ostr2)
	{
		return ostr1.compareToIgnoreCase(ostr2);
	}

}
