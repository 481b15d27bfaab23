/*
 * Holds one boolean flag per slot and compares them against an expected count. countUnfilled
 * counts the false flags only once exactly expectedSize flags are present: expectedSize 3 with
 * [true, false, false] gives 2, while only two flags gives 0. isFlagSet treats an index outside
 * the range as set.
 */
package com.xiaomi.miglobaladsdk.nativead;

import java.util.Iterator;
import java.util.Vector;

final class SlotFlagTracker {
   int expectedSize = 0;
   final Vector<Boolean> flags = new Vector();

   final int countUnfilled() {
      if(this.flags.size() != this.expectedSize) {
         return 0;
      } else {
         int count = 0;

         int next;
         Boolean flag;
         for(Iterator iterator = this.flags.iterator(); iterator.hasNext(); count = next) {
            flag = (Boolean)iterator.next();
            next = count;
            if(!flag.booleanValue()) {
               next = count + 1;
            }
         }

         return count;
      }
   }

   final boolean isFlagSet(int index) {
      return index >= 0 && index < this.flags.size()?this.flags.get(index).booleanValue():true;
   }
}
