package android.support.v4.b;

/**
 * Shared empty arrays and the sorted-hash search that j uses.
 */
class c {
   static final int[] a = new int[0];
   static final Object[] c = new Object[0];

   /**
    * Binary search of hash among the first size entries of the sorted hashes. Returns an index
    * holding hash, or ~insertionPoint when none does.
    */
   static int a(int[] hashes, int size, int hash) {
      int lo = 0;
      int hi = size - 1;

      while(lo <= hi) {
         // The addition happens before >>>, and the unsigned shift keeps the midpoint right even
         // when lo + hi passes Integer.MAX_VALUE.
         int mid = lo + hi >>> 1;
         int midVal = hashes[mid];
         if(midVal < hash) {
            lo = mid + 1;
         } else if(midVal > hash) {
            hi = mid - 1;
         } else {
            return mid;
         }
      }

      // ~lo is negative, so callers tell a miss from a hit; ~result gives back the insertion
      // point.
      return ~lo;
   }
}
