/*
 * Keeps a map in two parallel arrays and finds a key first by its hash through c.a, then by
 * equals. Inserts and removals shift the later entries with System.arraycopy so that both arrays
 * stay aligned. put grows the arrays and d shrinks them. allocArrays and freeArrays recycle arrays
 * of capacity 4 and 8 through two static pools, each a chain of Object arrays linked through slot
 * 0. Every pool access holds a lock on a.class. Callers can also read and write entries by
 * position through b, c and the two-argument a.
 */
package android.support.v4.b;

import java.util.Map;

/**
 * Map kept in two parallel arrays: hashes holds key hashes in sorted order, and array holds each
 * key at 2*i with its value at 2*i+1. size is the entry count, so array is always twice as long as
 * hashes.
 */
public class j<K, V> {
   // pooled arrays for maps of capacity 4 (baseCache) and capacity 8 (twiceBaseCache), with their counts
   static Object[] baseCache = null;
   static int baseCacheSize = 0;
   static Object[] twiceBaseCache = null;
   static int twiceBaseCacheSize = 0;
   int[] hashes;
   Object[] array;
   int size;

   /**
    * Hands a map's arrays to the pool for their capacity, 4 or 8, unless that pool already holds
    * 10; arrays of any other capacity are simply dropped. The array becomes the new pool head:
    * slot 0 links to the previous head and slot 1 carries the matching hashes array. Slots 2 up to
    * 2*size-1 are cleared so the pool keeps no keys or values alive. Slots at 2*size and beyond
    * are not touched.
    */
   private static void freeArrays(int[] hashes, Object[] array, int size) {
      if(hashes.length == 8) {
         synchronized(a.class) {
            if(twiceBaseCacheSize < 10) {
               array[0] = twiceBaseCache;
               array[1] = hashes;

               for(int i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }

               twiceBaseCache = array;
               ++twiceBaseCacheSize;
            }
         }
      } else if(hashes.length == 4) {
         synchronized(a.class) {
            if(baseCacheSize < 10) {
               array[0] = baseCache;
               array[1] = hashes;

               for(int i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }

               baseCache = array;
               ++baseCacheSize;
            }
         }
      }

   }

   /**
    * Starts with size 0 on the arrays held in c.a and c.c instead of allocating its own.
    */
   public j() {
      this.hashes = c.a;
      this.array = c.c;
      this.size = 0;
   }

   /**
    * A capacity of 0 takes the same arrays as the no-argument constructor. Any other capacity goes
    * through allocArrays, so 4 or 8 may reuse pooled arrays.
    */
   public j(int capacity) {
      if(capacity == 0) {
         this.hashes = c.a;
         this.array = c.c;
      } else {
         this.allocArrays(capacity);
      }

      this.size = 0;
   }

   /**
    * Allocates room for size entries. For size 4 or 8 it takes a pooled array if one is free. The
    * pooled array already has length 2*size, so it fits array directly.
    */
   private void allocArrays(int size) {
      if(size == 8) {
         synchronized(a.class) {
            if(twiceBaseCache != null) {
               Object[] cached = twiceBaseCache;
               this.array = cached;
               // Pops the pool head: slot 0 of the cached array links to the next pooled array,
               // and slot 1 holds its hashes array.
               twiceBaseCache = (Object[])cached[0];
               this.hashes = (int[])cached[1];
               // Clears the two link slots so that the array holds no stale references when it
               // starts holding entries.
               cached[1] = null;
               cached[0] = null;
               --twiceBaseCacheSize;
               return;
            }
         }
      } else if(size == 4) {
         synchronized(a.class) {
            if(baseCache != null) {
               Object[] cached = baseCache;
               this.array = cached;
               baseCache = (Object[])cached[0];
               this.hashes = (int[])cached[1];
               cached[1] = null;
               cached[0] = null;
               --baseCacheSize;
               return;
            }
         }
      }

      // Any other size, or an empty pool, gets freshly allocated arrays.
      this.hashes = new int[size];
      this.array = new Object[size << 1];
   }

   /**
    * Returns the entry index of key, or the bitwise complement of an insertion point when the key
    * is absent. Several keys can share a hash, so a non-negative result from c.a is treated as one
    * slot of a run of equal hashes. The code checks that slot, then scans forward through the run,
    * then backward. When nothing matches, the insertion point is end, just past the run. Example:
    * hashes [3, 5, 5, 9] with no equal key at either 5 give end 3, so the method returns ~3, which
    * is -4.
    */
   int a(Object key, int hash) {
      int N = this.size;
      if(N == 0) {
         return -1;
      } else {
         int index = c.a(this.hashes, N, hash);
         if(index < 0) {
            // A negative result is returned unchanged, and put turns it back into a position with
            // ~.
            return index;
         } else if(key.equals(this.array[index << 1])) {
            return index;
         } else {
            int end;
            for(end = index + 1; end < N && this.hashes[end] == hash; ++end) {
               if(key.equals(this.array[end << 1])) {
                  return end;
               }
            }

            --index;

            while(index >= 0 && this.hashes[index] == hash) {
               if(key.equals(this.array[index << 1])) {
                  return index;
               }

               --index;
            }

            return ~end;
         }
      }
   }

   /**
    * Runs the same search for the null key. It looks in the run of hash 0, since put stores hash 0
    * for null, and it matches a key slot that holds null instead of calling equals.
    */
   int a() {
      int N = this.size;
      if(N == 0) {
         return -1;
      } else {
         int index = c.a(this.hashes, N, 0);
         if(index < 0) {
            return index;
         } else if(this.array[index << 1] == null) {
            return index;
         } else {
            int end;
            for(end = index + 1; end < N && this.hashes[end] == 0; ++end) {
               if(this.array[end << 1] == null) {
                  return end;
               }
            }

            --index;

            while(index >= 0 && this.hashes[index] == 0) {
               if(this.array[index << 1] == null) {
                  return index;
               }

               --index;
            }

            return ~end;
         }
      }
   }

   /**
    * A null key has no hashCode, so it takes the zero-argument search. get, containsKey and remove
    * all look up keys through here.
    */
   public int a(Object key) {
      return key == null ? this.a() : this.a(key, key.hashCode());
   }

   /**
    * Only a non-empty map hands its arrays to the pool. An empty map keeps whatever arrays it has,
    * even arrays sized by the capacity constructor or by a(int).
    */
   public void clear() {
      if(this.size != 0) {
         freeArrays(this.hashes, this.array, this.size);
         this.hashes = c.a;
         this.array = c.c;
         this.size = 0;
      }

   }

   /**
    * Raises capacity to at least minimumCapacity and keeps entry order; it never shrinks. The old
    * arrays then go to freeArrays with the current size, which clears their used slots if they get
    * pooled.
    */
   public void a(int minimumCapacity) {
      if(this.hashes.length < minimumCapacity) {
         int[] ohashes = this.hashes;
         Object[] oarray = this.array;
         this.allocArrays(minimumCapacity);
         if(this.size > 0) {
            System.arraycopy(ohashes, 0, this.hashes, 0, this.size);
            System.arraycopy(oarray, 0, this.array, 0, this.size << 1);
         }

         freeArrays(ohashes, oarray, this.size);
      }

   }

   public boolean containsKey(Object key) {
      return this.a(key) >= 0;
   }

   /**
    * Scans only the odd value slots, using equals, or == for null. Slot i maps back to entry i>>1,
    * so slot 5 is entry 2. Returns -1 when no value matches.
    */
   int b(Object value) {
      int N = this.size * 2;
      Object[] array = this.array;
      int i;
      if(value == null) {
         for(i = 1; i < N; i += 2) {
            if(array[i] == null) {
               return i >> 1;
            }
         }
      } else {
         for(i = 1; i < N; i += 2) {
            if(value.equals(array[i])) {
               return i >> 1;
            }
         }
      }

      return -1;
   }

   public boolean containsValue(Object value) {
      return this.b(value) >= 0;
   }

   public V get(Object key) {
      int index = this.a(key);
      return index >= 0?(V)this.array[(index << 1) + 1]:null;
   }

   /**
    * b, c and the two-argument a address entries by position without checking against size, so
    * callers pass an index from 0 to size-1.
    */
   public K b(int index) {
      return (K)this.array[index << 1];
   }

   public V c(int index) {
      return (V)this.array[(index << 1) + 1];
   }

   /**
    * Replaces only the value and returns the old one. The key and its hash stay where they are, so
    * the order is unaffected.
    */
   public V a(int index, V value) {
      int i = (index << 1) + 1;
      V old = (V)this.array[i];
      this.array[i] = value;
      return old;
   }

   public boolean isEmpty() {
      return this.size <= 0;
   }

   public V put(K key, V value) {
      // A null key keeps hash 0, which places it in the run that the zero-argument a searches.
      int hash = 0;
      int index;
      if(key == null) {
         index = this.a();
      } else {
         hash = key.hashCode();
         index = this.a(key, hash);
      }

      // An existing key keeps its slot; only the value at 2*index+1 changes.
      if(index >= 0) {
         index = (index << 1) + 1;
         V old = (V)this.array[index];
         this.array[index] = value;
         return old;
      } else {
         index = ~index;
         // A full map grows. From 8 entries on it grows by half, so 8 becomes 12 and 12 becomes
         // 18. Four to seven entries grow to 8, and fewer than four grow to 4, which are the two
         // sizes the pools serve.
         if(this.size >= this.hashes.length) {
            int n;
            if(this.size >= 8) {
               n = this.size + (this.size >> 1);
            } else if(this.size >= 4) {
               n = 8;
            } else {
               n = 4;
            }

            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            this.allocArrays(n);
            if(this.hashes.length > 0) {
               // Here size equals the old capacity, so copying the whole old arrays copies every
               // entry.
               System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
               System.arraycopy(oarray, 0, this.array, 0, oarray.length);
            }

            // freeArrays must come after the copy, because it clears slots of the old array when
            // it pools it.
            freeArrays(ohashes, oarray, this.size);
         }

         // Shifts the tail one entry right to open the slot, moving hashes and key-value pairs
         // together.
         if(index < this.size) {
            System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
            System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.size - index << 1);
         }

         this.hashes[index] = hash;
         this.array[index << 1] = key;
         this.array[(index << 1) + 1] = value;
         ++this.size;
         return null;
      }
   }

   public V remove(Object key) {
      int index = this.a(key);
      return index >= 0?this.d(index):null;
   }

   /**
    * Removes entry index and returns its value. Removing the only entry switches back to c.a and
    * c.c instead of keeping an empty store.
    */
   public V d(int index) {
      V old = (V)this.array[(index << 1) + 1];
      if(this.size <= 1) {
         freeArrays(this.hashes, this.array, this.size);
         this.hashes = c.a;
         this.array = c.c;
         this.size = 0;
      } else if(this.hashes.length > 8 && this.size < this.hashes.length / 3) {
         int n = this.size > 8?this.size + (this.size >> 1):8;
         int[] ohashes = this.hashes;
         Object[] oarray = this.array;
         this.allocArrays(n);
         // size drops before the second copy, so this.size - index counts only the entries after
         // the removed one.
         --this.size;
         if(index > 0) {
            System.arraycopy(ohashes, 0, this.hashes, 0, index);
            System.arraycopy(oarray, 0, this.array, 0, index << 1);
         }

         if(index < this.size) {
            System.arraycopy(ohashes, index + 1, this.hashes, index, this.size - index);
            System.arraycopy(oarray, index + 1 << 1, this.array, index << 1, this.size - index << 1);
         }
      } else {
         --this.size;
         if(index < this.size) {
            System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
            System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, this.size - index << 1);
         }

         // Nulls the vacated last pair so the slot past the end holds no leftover key or value.
         this.array[this.size << 1] = null;
         this.array[(this.size << 1) + 1] = null;
      }

      return old;
   }

   public int size() {
      return this.size;
   }

   /**
    * After the sizes match, compares entry by entry against another j or any Map. A null value
    * matches only if the other side maps that key to null, which containsKey tells apart from an
    * absent key. NullPointerException and ClassCastException thrown by the other map's lookups
    * count as unequal.
    */
   public boolean equals(Object object) {
      boolean result = true;
      if(this != object) {
         boolean equal;
         if(object instanceof j) {
            j other = (j)object;
            if(this.size() != other.size()) {
               return false;
            }

            try {
               for(int i = 0; i < this.size; ++i) {
                  K key = this.b(i);
                  V value = this.c(i);
                  Object otherValue = other.get(key);
                  if(value == null) {
                     if(otherValue != null || !other.containsKey(key)) {
                        return false;
                     }
                  } else if(!value.equals(otherValue)) {
                     return false;
                  }
               }

               return result;
            } catch (NullPointerException ex) {
               return false;
            } catch (ClassCastException ex) {
               return false;
            }
         }

         if(object instanceof Map) {
            Map map = (Map)object;
            if(this.size() != map.size()) {
               return false;
            }

            try {
               for(int i = 0; i < this.size; ++i) {
                  K key = this.b(i);
                  V mine = this.c(i);
                  Object theirs = map.get(key);
                  if(mine == null) {
                     if(theirs != null || !map.containsKey(key)) {
                        return false;
                     }
                  } else if(!mine.equals(theirs)) {
                     return false;
                  }
               }

               return result;
            } catch (NullPointerException ex) {
               return false;
            } catch (ClassCastException ex) {
               return false;
            }
         }

         equal = false;
         return equal;
      } else {
         return result;
      }
   }

   /**
    * Sums key hash XOR value hash over the entries, the Map hashCode rule, using the stored hash
    * in place of the key's hashCode (0 for null). v walks the value slots 1, 3, 5 and so on,
    * stepping twice per entry.
    */
   public int hashCode() {
      int[] hashes = this.hashes;
      Object[] array = this.array;
      int result = 0;
      int i = 0;

      for(int v = 1; i < this.size; ++v) {
         Object value = array[v];
         result += hashes[i] ^ (value == null?0:value.hashCode());
         ++i;
         ++v;
      }

      return result;
   }

   /**
    * Writes the entries in stored order as {k=v, ...}; 28 characters per entry is only the
    * builder's starting capacity. A key or value that is the map itself prints as (this Map),
    * which avoids endless recursion.
    */
   public String toString() {
      if(this.isEmpty()) {
         return "{}";
      } else {
         StringBuilder buffer = new StringBuilder(this.size * 28);
         buffer.append('{');

         for(int i = 0; i < this.size; ++i) {
            if(i > 0) {
               buffer.append(", ");
            }

            K key = this.b(i);
            if(key != this) {
               buffer.append(key);
            } else {
               buffer.append("(this Map)");
            }

            buffer.append('=');
            V value = this.c(i);
            if(value != this) {
               buffer.append(value);
            } else {
               buffer.append("(this Map)");
            }
         }

         buffer.append('}');
         return buffer.toString();
      }
   }
}
