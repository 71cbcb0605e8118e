package com.elrorio.util;

/**
 * ElapsedTimer keeps track of the number of milliseconds that have elapsed since
 * a point in time.
 */
public class ElapsedTimer 
{
	public final long startMillis;

	/**
	 * Constructs an <tt>ElapsedTimer</tt> that will measure elapsed time from the
	 * millisecond reference point specified by the given long value.
	 * @param	startMillis a millisecond reference point
	 */
	public ElapsedTimer(long startMillis) 
	{
		this.startMillis = startMillis;
	}

	/**
	 * Constructs an <tt>ElapsedTimer</tt> that will measure elapsed time from this
	 * constructor call's completion.
	 */
	public ElapsedTimer() 
	{
		this(System.currentTimeMillis());
	}

	/**
	 * Returns the number of milliseconds that have elapsed since the reference point
	 * this <tt>ElapsedTimer</tt> is monitoring.
	 * @return number of milliseconds elapsed
	 */
	public long elapsedMillis() 
	{
		return System.currentTimeMillis() - startMillis;
	}

	private static final String PREFIX = decode("");

	/**
	 * Decodes a string constant by XOR-ing each character with a rotating key.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();

		for(int i = 0; i < chars.length; i++)
		{
			int key;

			switch(i % 5)
			{
				case 0:
					key = 51;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 122;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	/**
	 * Returns a String containing the millisecond reference value this
	 * <tt>ElapsedTimer</tt> uses to calculate the number of elapsed milliseconds.
	 * @return string representation of this <tt>ElapsedTimer</tt>
	 */
	@Override
	public String toString() 
	{
		return PREFIX + startMillis + '}';
	}
}
