/*
 * Encrypts and decrypts string settings with a password-based cipher and Base64 text. The
 * constructor derives one key from a fixed pass phrase and salt with 19 iterations, and
 * initializes separate encrypt and decrypt ciphers that both methods then use. encrypt turns a
 * string's bytes into cipher text and then MIME Base64; decrypt reverses this. While controlFlag
 * is zero, null or empty input comes back unchanged, as does any input whose processing throws.
 */
package com.elrorio.ftpapplet.gui;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import java.util.Base64;

public class StringCipher {
   byte[] salt = { };
   Cipher encryptor;
   Cipher decryptor;
   /**
    * As the uses below show, index 0 names the character set, 1 the pass phrase, 2 the key factory
    * algorithm, and 3 the message printed when encryption fails.
    */
   private static final String[] encodedStrings = { decode(""),
         decode(""), decode(""), decode("") };

   public StringCipher() {
      try {
         String passPhrase = encodedStrings[1];
         PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, 19);
         SecretKeyFactory factory = SecretKeyFactory.getInstance(encodedStrings[2]);
         SecretKey key = factory.generateSecret(keySpec);
         // Both ciphers take the key's own algorithm name, so they match whatever the factory
         // produced.
         encryptor = Cipher.getInstance(key.getAlgorithm());
         decryptor = Cipher.getInstance(key.getAlgorithm());
         PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 19);
         encryptor.init(Cipher.ENCRYPT_MODE, key, paramSpec);
         decryptor.init(Cipher.DECRYPT_MODE, key, paramSpec);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public String encrypt(String property) {
      int flag = SettingsStore.controlFlag;
      try {
         if (flag == 0) if (property != null) {
            if ((flag != 0) || (!(property.equals("")))) {
               byte[] utf8 = property.getBytes(encodedStrings[0]);
               byte[] enc = encryptor.doFinal(utf8);
               // The MIME encoder breaks long output into lines, and the MIME decoder in decrypt
               // skips those line breaks.
               return Base64.getMimeEncoder().encodeToString(enc);
            }
         }
         return property;
      } catch (Exception e) {
         System.out.println(encodedStrings[3]);
      }
      return property;
   }

   public String decrypt(String property) {
      int flag = SettingsStore.controlFlag;
      try {
         if (flag == 0) if (property != null) {
            if ((flag != 0) || (!(property.equals("")))) {
               // Text that is not Base64, or was not produced by a matching encrypt, throws here,
               // and the input is returned as given.
               byte[] dec = Base64.getMimeDecoder().decode(property);
               byte[] utf8 = decryptor.doFinal(dec);
               return new String(utf8, encodedStrings[0]);
            }
         }
         return property;
      } catch (Exception e) {
      }
      return property;
   }

   // XOR-decodes an obfuscated string literal
   private static String decode(String text) {
      // Each character is XORed with keyChars at position i mod 5, so the pattern repeats every
      // five characters; an empty input gives an empty string.
      char[] chars = text.toCharArray();
      for (int i = 0, l = chars.length; i < l; i++) {
         chars[i] ^= keyChars()[(i % 5)];
      }
      return new String(chars).intern();
   }

   /**
    * Builds a new array on each call, so no caller can alter the pattern.
    */
   private static char[] keyChars() {
      return new char[] { '>', 'M', '\006', '1', 'v' };
   }
}
