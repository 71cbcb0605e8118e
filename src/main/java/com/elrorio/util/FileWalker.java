package com.elrorio.util;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Helper class that allows simple iteration through a file system tree
 */
public class FileWalker implements Enumeration 
{
	static boolean verbose = false;
	public static int maxDepth = 100;
	public static int maxFiles = 1000;

	private static final String[] strings;

	static
	{
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];

		for(int i = 0; i < encoded.length; i++)
		{
			strings[i] = decode(encoded[i]);
		}
	}

	String rootPath = null;
	String currentPath = null;
	int depth = 0;
	int childIndices[] = new int[maxDepth];
	String pattern;
	boolean recurse;
	boolean includeDirectories;
	boolean matchFullPath;
	boolean hasPendingFile = false;
	File nextFile = null;
	boolean advanceNeeded = true;
	String children[] = null;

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
					key = 34;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 78;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}

	/**
	 * Constructor
	 * @param	rootDir		String - ponting to root path name
	 * @param	pattern		String - pattern to match
	 * @param	recurse		boolean - do recursing into subdirectories
	 * @param	includeDirectories boolean - include directories in resulting file set
	 * @param	matchFullPath boolean - path will be matched on pattern, otherwise - file name
	 */
	public FileWalker(String rootDir, String pattern, boolean recurse, boolean includeDirectories, boolean matchFullPath) 
	{
		File root = new File(rootDir);

		try
		{
			rootPath = root.getCanonicalPath();
		}
		catch(Exception e)
		{
			System.err.println(strings[4]);
			rootPath = root.getAbsolutePath();
		}

		currentPath = new String(rootPath);

		for(int i = 0; i < maxDepth; i++)
		{
			childIndices[i] = 0;
		}

		this.pattern = new String(pattern);
		this.recurse = recurse;
		this.includeDirectories = includeDirectories;
		this.matchFullPath = matchFullPath;

		File parent = new File(rootPath);
		children = parent.list();

		if(verbose)
		{
			try
			{
				System.out.print(strings[11]+parent.getCanonicalPath());
			}
			catch(Exception e)
			{
				System.err.println(strings[4]);
				System.out.println(strings[9]+parent.getAbsolutePath());
			}
		}

		if(verbose)
		{
			System.out.print(recurse ? strings[8] : "");
			System.out.print(includeDirectories ? strings[13] : "");
			System.out.print(matchFullPath ? strings[12] : "");
		}

		if(verbose)
		{
			System.out.print(strings[7]);
			System.out.print(children.length);
			System.out.println(strings[10]);
		}

		if(verbose)
		{
			System.out.println(strings[6]+pattern);
		}

	}

	/**
	 * Returns next file matching the pattern
	 * @return next file matching the pattern
	 */
	public Object nextElement()
	{
		if(advanceNeeded)
		{
			advance();
		}

		advanceNeeded = true;
		return nextFile;
	}

	/**
	 * Check flag showing that next file has been found
	 * @return true if next file exists
	 */
	public boolean hasMoreElements() 
	{
		if(advanceNeeded)
		{
			advance();
		}

		return hasPendingFile;
	}

	/**
	 * Retrieve next file matching the pattern
	 */
	private void advance() 
	{
		if(verbose)
		{
			System.out.println(strings[3]+currentPath);
		}

		main_loop: while(true) 
		{
			if(advanceNeeded == true)
			{
				if(depth == -1)
				{
					nextFile = null;
					hasPendingFile = false;
					advanceNeeded = false;
					return;
				}

				if(verbose)
				{
					System.out.println(strings[2]+currentPath);
					System.out.println(strings[0]+Integer.toString(depth));
					System.out.println(strings[6]+pattern);
					System.out.println(strings[1]+Integer.toString(childIndices[depth]));
				}

				if(children == null || children.length == childIndices[depth])
				{
					depth--;

					if(depth >= 0)
					{
						if(currentPath.endsWith(File.separator))
						{
							currentPath = currentPath.substring(0, currentPath.length() - File.separator.length());
						}
						currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
						File parent = new File(currentPath);
						children = parent.list();
					}

					continue main_loop;
				}
				else
				{
					File file = new File(currentPath+File.separator+children[childIndices[depth]]);

					if(verbose)
					{
						System.out.println(strings[5]+currentPath+File.separator+children[childIndices[depth]]);
					}

					boolean isDir = file.isDirectory();

					if(isDir == false)
					{
						// Try to match
						boolean result;

						if(matchFullPath)
						{
							result = this.matchesWildcard(new String(pattern), file.getPath());
						}
						else
						{
							result = this.matchesWildcard(new String(pattern), file.getName());
						}

						if(result)
						{
							nextFile = file;
							childIndices[depth]++;
							advanceNeeded = false;
							hasPendingFile = true;
							return;
						}

						childIndices[depth]++;
						continue main_loop;
					}
					else
					{
						if(recurse || includeDirectories)
						{
							if(recurse && !includeDirectories)
							{
								// descend into the directory without reporting it
								try
								{
									currentPath = file.getAbsolutePath();
								}
								catch(Exception e)
								{
									System.err.println(strings[4]);
									currentPath = file.getAbsolutePath();
								}

								childIndices[depth]++;
								if(depth + 1 == childIndices.length)
									childIndices = Arrays.copyOf(childIndices, childIndices.length * 2);
								depth++;
								childIndices[depth] = 0;
								File parent = new File(currentPath);
								children = parent.list();

								continue main_loop;
							}

							if(!recurse && includeDirectories)
							{
								// report the directory without descending into it
								nextFile = file;
								childIndices[depth]++;
								advanceNeeded = false;
								hasPendingFile = true;
								return;
							}

							// report the directory and descend into it
							try
							{
								currentPath = file.getAbsolutePath();
							}
							catch(Exception e)
							{
								currentPath = file.getAbsolutePath();
							}

							nextFile = file;
							childIndices[depth]++;
							advanceNeeded = false;
							hasPendingFile = true;
							if(depth + 1 == childIndices.length)
								childIndices = Arrays.copyOf(childIndices, childIndices.length * 2);
							depth++;
							childIndices[depth] = 0;
							File parent = new File(currentPath);
							children = parent.list();

							return;
						}
						else
						{
							childIndices[depth]++;
							continue main_loop;
						}
					}
				}
			}
			else 
			{
				return;
			}
		}
	}

	/**
	 * Matches a wildcard pattern against a filename. The following wildcards
	 * are recognised: '?' for a single character; '*' for multiple characters;
	 * '|' separates alternative patterns.
	 *
	 * @param	wildcard	the wildcard pattern
	 * @param	name		the filename to match
	 * @return	true if the name matches the wildcard
	 */
	public static boolean matchesWildcard(String wildcard, String name) 
	{
		int wildcardIndex = 0;

		while(true) 
		{
			int nameIndex = 0;

			while(true)
			{
				boolean endOfName = nameIndex >= name.length();
				boolean endOfAlternative = (wildcardIndex >= wildcard.length() || wildcard.charAt(wildcardIndex) == '|') ? true : false;

				if(endOfName == true && endOfAlternative == true) 
				{
					return true;
				}

				if(endOfName == false && endOfAlternative == false)
				{
					char c = wildcard.charAt(wildcardIndex);

					if(c == '?')
					{
						wildcardIndex++;
						nameIndex++;
						continue;
					}

					if(c == '*') 
					{
						wildcardIndex++;

						for(int i = name.length(); i >= nameIndex; i--) 
						{
							if(matchesWildcard(wildcard.substring(wildcardIndex).split("\\|", -1)[0], name.substring(i))) 
							{
								return true;
							}
						}
					}
					else if(c == name.charAt(nameIndex))
					{
						wildcardIndex++;
						nameIndex++;
						continue;
					}
				}

				// this alternative failed, move on to the next one
				wildcardIndex = wildcard.indexOf('|', wildcardIndex);

				if(wildcardIndex == -1) 
				{
					return false;
				}

				wildcardIndex++;
				break;
			}
		}
	}
}
