package com.evrorio.bxddbroker.utils.sort.pingyin;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 按拼音排序的比较器：汉字按其(第一个读音的)拼音比较，其它字符按忽略大小写的字符比较
 */
public class LanguageComparator_CN implements Comparator<String>
{

	public LanguageComparator_CN()
	{
		super();
	}

	@Override
	public int compare(String ostr1, String ostr2)
	{
		if (ostr1 == null || ostr2 == null)
		{
			// A null string sorts before any non-null one.
			return ostr1 == null ? (ostr2 == null ? 0 : -1) : 1;
		}
		int length = Math.min(ostr1.length(), ostr2.length());
		for (int i = 0; i < length; i++)
		{
			char c1 = ostr1.charAt(i);
			char c2 = ostr2.charAt(i);
			if (c1 == c2)
			{
				continue;
			}
			// For example, "李" vs "张" compares "li3" with "zhang1", so 李 comes first.
			int result = toPinyin(c1).compareToIgnoreCase(toPinyin(c2));
			if (result != 0)
			{
				return result;
			}
			// Same reading (homophones, or letters differing only in case): order by the char.
			return c1 - c2;
		}
		// When one string is a prefix of the other, the shorter one comes first.
		return ostr1.length() - ostr2.length();
	}

	/**
	 * Pinyin with tone number for a Chinese char, for example "zhang1"; any other char as itself.
	 */
	private String toPinyin(char c)
	{
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin == null || pinyin.length == 0)
		{
			return String.valueOf(c);
		}
		return pinyin[0];
	}

}
