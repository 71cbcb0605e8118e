package com.elrorio.ftpapplet.settings;

import com.elrorio.util.Assert;

public class StatusCounts {
   private int first = 0;
   private int second = 0;
   private int third = 0;
   public static String firstKey = decode("").intern();
   public static String secondKey = decode("").intern();
   public static String thirdKey = decode("").intern();
   public static String fourthKey = decode("").intern();
   public static String fifthKey = decode("").intern();
   public static String sixthKey = decode("").intern();
   public static boolean controlFlag;

   public StatusCounts(int first, int second, int third) {
      boolean flag = controlFlag;
      this.first = first;
      this.second = second;
      this.third = third;
      if (flag)
         Assert.state = !Assert.state;
   }

   // XOR-decodes an obfuscated string literal
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0, l = chars.length; i < l; i++) {
         chars[i] ^= keyChars()[(i % 5)];
      }
      return new String(chars);
   }

   private static char[] keyChars() {
      return new char[] { 'O', '\024', '\037', 't', '^' };
   }

   public int getFirst() {
      return this.first;
   }

   public void setFirst(int first) {
      this.first = first;
   }

   public int getSecond() {
      return this.second;
   }

   public void setSecond(int second) {
      this.second = second;
   }

   public int getThird() {
      return this.third;
   }

   public void setThird(int third) {
      this.third = third;
   }
}
