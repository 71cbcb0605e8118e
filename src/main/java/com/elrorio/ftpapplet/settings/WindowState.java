/*
 * Keeps a window's width, height and extended state as mutable ints that start at zero. It also
 * builds a set of static key strings once, at class load, by passing literals through decode and
 * interning the results.
 */
package com.elrorio.ftpapplet.settings;

import com.elrorio.util.Assert;

public class WindowState {
   private int width = 0;
   private int height = 0;
   private int extendedState = 0;
   /**
    * Each key is interned, so it is the canonical String instance for its text.
    */
   public static String widthKey = decode("").intern();
   public static String heightKey = decode("").intern();
   public static String extendedStateKey = decode("").intern();
   public static String baseUrlKey = decode("").intern();
   public static String lookAndFeelKey = decode("").intern();
   public static String sixthKey = decode("").intern();
   public static boolean controlFlag;

   public WindowState(int width, int height, int extendedState) {
      boolean flag = controlFlag;
      this.width = width;
      this.height = height;
      this.extendedState = extendedState;
      if (flag)
         Assert.state = !Assert.state;
   }

   // XOR-decodes an obfuscated string literal
   private static String decode(String text) {
      // Each character is XORed with key character i % 5, so the key repeats every five
      // characters: index 7 uses key character 2. XOR undoes itself, so decoding a result again
      // gives back the input.
      char[] chars = text.toCharArray();
      for (int i = 0, l = chars.length; i < l; i++) {
         chars[i] ^= keyChars()[(i % 5)];
      }
      return new String(chars);
   }

   /**
    * Builds a new five-character array on every call, and decode calls it once for each character.
    */
   private static char[] keyChars() {
      return new char[] { 'O', '\024', '\037', 't', '^' };
   }

   public int getWidth() {
      return this.width;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   public int getHeight() {
      return this.height;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public int getExtendedState() {
      return this.extendedState;
   }

   public void setExtendedState(int extendedState) {
      this.extendedState = extendedState;
   }
}
