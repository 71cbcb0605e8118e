/*
 * Holds application settings in one static Properties table backed by a file in a directory named
 * by a system property. load must run before getValue, setValue, removeValue or either save
 * method, because they use the table it creates. setValue and removeValue change memory only. save
 * writes the whole table and reports whether the file existed and whether writing worked.
 * saveWindowState replaces the width, height and extended-state keys, then writes the whole table.
 */
package com.elrorio.ftpapplet.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ConfigStore {
   private static Properties properties = null;
   private static String fileName;
   /**
    * Two system property names that getDirectory tries in order.
    */
   private static final String[] encodedStrings = { decode(prepare("")),
         decode(prepare("")) };

   static {
      // Name of the settings file inside the directory that getDirectory returns.
      fileName = decode(prepare(""));
   }

   public static void load() {
      try {
         properties = new Properties();

         File file = new File(getDirectory(), fileName);

         // A missing file leaves the table empty, so a first run starts with no settings.
         if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            try {
               properties.load(in);
            } finally {
               in.close();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static String getValue(String key) {
      return properties.getProperty(key);
   }

   public static void setValue(String key, String value) {
      properties.put(key, value);
   }

   public static void removeValue(String key) {
      properties.remove(key);
   }

   public static SaveResult save() {
      FileOutputStream os = null;
      boolean result = false;
      File f = new File(getDirectory() + File.separator + fileName);
      // Checked before the stream is opened, because opening it creates the file.
      boolean existed = f.exists();
      try {
         os = new FileOutputStream(f);
         // A null comment still writes the date line that Properties.store always adds.
         properties.store(os, null);
         result = true;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (os != null) {
               os.flush();
               os.close();
            }
         } catch (Exception e1) {
         }
      }
      return new SaveResult(existed, result);
   }

   public static boolean saveWindowState(WindowState state) {
      FileOutputStream os = null;
      boolean result = false;
      try {
         File f = new File(getDirectory() + File.separator + fileName);
         os = new FileOutputStream(f);
         properties.remove(WindowState.widthKey);
         properties.remove(WindowState.heightKey);
         properties.remove(WindowState.extendedStateKey);
         // Stored as decimal strings, for example a width of 800 becomes "800".
         properties.put(WindowState.widthKey, new Integer(state.getWidth())
               .toString());
         properties.put(WindowState.heightKey, new Integer(state.getHeight())
               .toString());
         properties.put(WindowState.extendedStateKey, new Integer(state.getExtendedState())
               .toString());

         properties.store(os, null);
         result = true;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (os != null) {
               os.flush();
               os.close();
            }
         } catch (Exception e1) {
         }
      }
      return result;
   }

   public static String getDirectory() {
      boolean flag = WindowState.controlFlag;
      String sys = System.getProperty(encodedStrings[0]);
      if (!flag) {
         // fall back to the second property when the first is missing or empty
         if (sys == null || sys.equals("")) {
            sys = System.getProperty(encodedStrings[1]);
         }
      }
      return sys;
   }

   private static char[] prepare(String text) {
      char[] value = text.toCharArray();
      // Only a one-character input is changed here, by XOR with 0x7d, before decode applies its
      // five-character pattern; longer input passes through.
      if (value.length == 1) {
         value[0] = (char) (value[0] ^ 0x7d);
      }
      return value;
   }

   // XOR-decodes an obfuscated string literal
   private static String decode(char[] chars) {
      // Works in place on the array it is given, which toCharArray in prepare has already made as
      // a new copy.
      char[] value = chars;
      for (int i = 0, l = value.length; i < l; i++) {
         value[i] ^= getXorParts()[(i % 5)];
      }
      return new String(value).intern();
   }

   /**
    * Returns a new array on each call, so the in-place XOR cannot change it.
    */
   private static char[] getXorParts() {
      return new char[] { 90, 39, 35, 10, '}' };
   }
}
