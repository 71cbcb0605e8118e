/*
 * Carries the two outcomes of ConfigStore.save: whether the settings file existed beforehand and
 * whether writing succeeded.
 */
package com.elrorio.ftpapplet.settings;

import com.elrorio.util.Assert;

public class SaveResult {
   private boolean existed = false;
   private boolean saved = false;

   public SaveResult(boolean existed, boolean saved) {
      boolean flag = WindowState.controlFlag;
      this.existed = existed;
      this.saved = saved;
      // When Assert.state is set, building a result also flips WindowState.controlFlag, which
      // getDirectory reads.
      if (Assert.state) {
         WindowState.controlFlag = !flag;
      }
   }

   public boolean getExisted() {
      return this.existed;
   }

   public boolean getSaved() {
      return this.saved;
   }
}
