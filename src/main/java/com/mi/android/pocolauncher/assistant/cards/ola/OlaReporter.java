/*
 * Holds a static hook that receives an integer ola action code.
 */
package com.mi.android.pocolauncher.assistant.cards.ola;

public final class OlaReporter {

  static void reportAction(int action) {
    " report ola action :".concat(String.valueOf(action));
  }

}
