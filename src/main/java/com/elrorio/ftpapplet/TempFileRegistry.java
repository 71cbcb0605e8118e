/*
 * Keeps a class-wide list of files through static methods and deletes those still on disk when
 * deleteFiles is called. clearFiles forgets entries without touching the disk, and removeFile
 * drops the first entry equal to its argument.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

public class TempFileRegistry {

  private static Vector<File> files = new Vector<File>();

  public static void addFile(File file) {
    files.add(file);
  }

  public static void removeFile(File file) {
    files.remove(file);
  }

  public static void clearFiles() {
    files.clear();
  }

  /**
   * Entries are never removed here, so a later call retries files that failed to delete or were
   * recreated. A file added twice is deleted once, because the second pass finds it gone. A
   * message is printed only for successful deletions.
   */
  public static void deleteFiles() {
    for (File file : files)
      if (file.exists()) {
        String filePath = file.getAbsolutePath();
        if (file.delete())
          System.out.println(strings[0] + filePath + strings[1]);
      }
  }

  private static final String strings[];

  static {
    String decodedStrings[] = new String[2];
    String encryptedStrings[] = {
      "", "",
    };

    for (int stringId = 0; stringId < encryptedStrings.length; stringId++) {
      decodedStrings[stringId] = decodeString(encryptedStrings[stringId]);
    }

    strings = decodedStrings;
  }

  // Reverses the XOR obfuscation of the string table
  private static String decodeString(String encrypted) {
    char[] chars = encrypted.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 30;
          break;
        case 1:
          key = 124;
          break;
        case 2:
          key = 110;
          break;
        case 3:
          key = 71;
          break;
        default:
          key = 117;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
