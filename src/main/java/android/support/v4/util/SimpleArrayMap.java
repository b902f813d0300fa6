/*
 * Keeps key/value pairs in two parallel arrays: mHashes holds the key hash codes in ascending
 * order, and mArray holds each key at slot 2i with its value at 2i+1. Lookups binary-search
 * mHashes and then scan the run of equal hashes with equals. Inserts and removals shift both
 * arrays together. Backing arrays of capacity 4 or 8 are pushed onto two static caches by
 * freeArrays and reused by allocArrays, under a lock on ArrayMap.class. Mutators check that mSize
 * did not change during the operation and throw ConcurrentModificationException if it did.
 */
package android.support.v4.util;

import java.util.ConcurrentModificationException;
import java.util.Map;

/**
 * Array-backed map that keeps its keys sorted by hash code and recycles
 * small backing arrays through shared caches.
 */
public class SimpleArrayMap<K, V> {
   // Cache of recycled backing arrays for capacity 4 and its length.
   static Object[] mBaseCache;
   /**
    * Counts the arrays linked from mBaseCache, and freeArrays stops adding at 10.
    * mTwiceBaseCacheSize does the same for mTwiceBaseCache.
    */
   static int mBaseCacheSize;
   // Cache of recycled backing arrays for capacity 8 and its length.
   static Object[] mTwiceBaseCache;
   static int mTwiceBaseCacheSize;
   // Sorted key hash codes.
   int[] mHashes;
   // Number of entries.
   int mSize;
   // Keys and values, interleaved.
   Object[] mArray;

   /**
    * The no-argument form starts with the shared arrays ContainerHelpers.EMPTY_INTS and
    * ContainerHelpers.EMPTY_OBJECTS and allocates nothing until the first insert.
    */
   public SimpleArrayMap() {
      this.mHashes = ContainerHelpers.EMPTY_INTS;
      this.mArray = ContainerHelpers.EMPTY_OBJECTS;
      this.mSize = 0;
   }

   /**
    * A capacity of 4 or 8 may reuse a cached array pair; any other non-zero value allocates new
    * arrays of exactly that length.
    */
   public SimpleArrayMap(int capacity) {
      if(capacity == 0) {
         this.mHashes = ContainerHelpers.EMPTY_INTS;
         this.mArray = ContainerHelpers.EMPTY_OBJECTS;
      } else {
         this.allocArrays(capacity);
      }

      this.mSize = 0;
   }

   public SimpleArrayMap(SimpleArrayMap<K, V> map) {
      // Starts from the empty shared arrays so that putAll takes its bulk-copy path and copies the
      // source's sorted layout directly.
      this();
      if(map != null) {
         this.putAll(map);
      }

   }

   /**
    * Callers treat a negative result as the bitwise complement of the insertion point. An
    * out-of-range index means mSize and mHashes disagree, and this is reported as a
    * ConcurrentModificationException rather than an array error.
    */
   private static int binarySearchHashes(int[] hashes, int size, int hash) {
      int index;
      try {
         index = ContainerHelpers.binarySearch(hashes, size, hash);
      } catch (ArrayIndexOutOfBoundsException ex) {
         throw new ConcurrentModificationException();
      }

      return index;
   }

   // Returns backing arrays of capacity 4 or 8 to the shared caches.
   private static void freeArrays(int[] hashes, Object[] array, int size) {
      // Only arrays whose hash length is exactly 4 or 8 are cached; any other size is left to the
      // garbage collector. Each cache is a singly linked list threaded through the Object[] arrays
      // themselves: slot 0 points to the previous head and slot 1 holds the matching int[] of
      // hashes.
      if(hashes.length == 8) {
         synchronized(ArrayMap.class) {
            if(mTwiceBaseCacheSize < 10) {
               array[0] = mTwiceBaseCache;
               array[1] = hashes;

               // Clears the key/value slots from index 2 upward so the cache does not keep user
               // objects reachable. Slots 0 and 1 now hold the list link and the hashes.
               for(int i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }

               mTwiceBaseCache = array;
               ++mTwiceBaseCacheSize;
            }
         }
      } else if(hashes.length == 4) {
         synchronized(ArrayMap.class) {
            if(mBaseCacheSize < 10) {
               array[0] = mBaseCache;
               array[1] = hashes;

               for(int i = (size << 1) - 1; i >= 2; --i) {
                  array[i] = null;
               }

               mBaseCache = array;
               ++mBaseCacheSize;
            }
         }
      }

   }

   // Allocates backing arrays, taking them from the caches when possible.
   private void allocArrays(int size) {
      // Pops the head of the matching cache, restores its int[] from slot 1, and clears slots 0
      // and 1 so the reused pair looks empty. When the cache is empty, or the size is not 4 or 8,
      // execution falls through to a fresh allocation.
      if(size == 8) {
         synchronized(ArrayMap.class) {
            if(mTwiceBaseCache != null) {
               Object[] array = mTwiceBaseCache;
               this.mArray = array;
               mTwiceBaseCache = (Object[])array[0];
               this.mHashes = (int[])array[1];
               array[1] = null;
               array[0] = null;
               --mTwiceBaseCacheSize;
               return;
            }
         }
      } else if(size == 4) {
         synchronized(ArrayMap.class) {
            if(mBaseCache != null) {
               Object[] array = mBaseCache;
               this.mArray = array;
               mBaseCache = (Object[])array[0];
               this.mHashes = (int[])array[1];
               array[1] = null;
               array[0] = null;
               --mBaseCacheSize;
               return;
            }
         }
      }

      this.mHashes = new int[size];
      // The object array is twice the hash capacity because each entry takes a key slot and a
      // value slot.
      this.mArray = new Object[size << 1];
   }

   /**
    * A null key is stored with hash 0, so the search looks for hash 0 and then for a null key slot
    * within that run. Example: hashes [0,0,5] with non-null keys at entries 0 and 1 gives end=2
    * and a result of ~2 = -3, so put inserts at the end of the zero run.
    */
   int indexOfNull() {
      int size = this.mSize;
      int result;
      if(size == 0) {
         result = -1;
      } else {
         int index = binarySearchHashes(this.mHashes, size, 0);
         if(index < 0) {
            result = index;
         } else if(this.mArray[index << 1] == null) {
            result = index;
         } else {
            // Several keys can share a hash, so the search checks forward first and then backward
            // from the hit. end ends at the first position past the run, which becomes the
            // insertion point.
            int end = index + 1;

            while(end < size) {
               if(this.mHashes[end] != 0) {
                  break;
               }

               if(this.mArray[end << 1] == null) {
                  return end;
               }

               ++end;
            }

            for(int i = index - 1; i >= 0 && this.mHashes[i] == 0; --i) {
               if(this.mArray[i << 1] == null) {
                  return i;
               }
            }

            result = ~end;
         }
      }

      return result;
   }

   public int indexOfKey(Object key) {
      int index;
      if(key == null) {
         index = this.indexOfNull();
      } else {
         index = this.indexOf(key, key.hashCode());
      }

      return index;
   }

   /**
    * The key must be non-null because equals is called on it; null keys go through indexOfNull.
    * Like indexOfNull, a miss inside a matching hash run returns ~end, so a new key is placed
    * after its equal-hash neighbours.
    */
   int indexOf(Object key, int hash) {
      int size = this.mSize;
      int index;
      if(size == 0) {
         index = -1;
      } else {
         index = binarySearchHashes(this.mHashes, size, hash);
         if(index >= 0 && !key.equals(this.mArray[index << 1])) {
            int end = index + 1;

            while(end < size) {
               if(this.mHashes[end] != hash) {
                  break;
               }

               if(key.equals(this.mArray[end << 1])) {
                  return end;
               }

               ++end;
            }

            for(index -= 1; index >= 0 && this.mHashes[index] == hash; --index) {
               if(key.equals(this.mArray[index << 1])) {
                  return index;
               }
            }

            index = ~end;
         }
      }

      return index;
   }

   /**
    * index is an entry position, so the value lives at 2*index+1. No lookup or reordering happens,
    * because the hash depends only on the key.
    */
   public V setValueAt(int index, V value) {
      int valueIndex = (index << 1) + 1;
      Object[] array = this.mArray;
      Object oldValue = array[valueIndex];
      array[valueIndex] = value;
      return (V)oldValue;
   }

   /**
    * Only grows the arrays. A request at or below the current capacity changes nothing apart from
    * the final concurrency check.
    */
   public void ensureCapacity(int minimumCapacity) {
      int size = this.mSize;
      int[] oldHashes = this.mHashes;
      Object[] oldArray;
      if(oldHashes.length < minimumCapacity) {
         oldArray = this.mArray;
         this.allocArrays(minimumCapacity);
         if(this.mSize > 0) {
            System.arraycopy(oldHashes, 0, this.mHashes, 0, size);
            System.arraycopy(oldArray, 0, this.mArray, 0, size << 1);
         }

         // Runs after the copy because freeArrays clears the old arrays when it caches them.
         freeArrays(oldHashes, oldArray, size);
      }

      if(this.mSize != size) {
         throw new ConcurrentModificationException();
      }
   }

   public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
      int count = map.mSize;
      this.ensureCapacity(this.mSize + count);
      // An empty target can take the source's arrays as they are, since the source is already
      // sorted by hash. ensureCapacity above guarantees room for count entries.
      if(this.mSize == 0) {
         if(count > 0) {
            System.arraycopy(map.mHashes, 0, this.mHashes, 0, count);
            System.arraycopy(map.mArray, 0, this.mArray, 0, count << 1);
            this.mSize = count;
         }
      } else {
         // A non-empty target needs put for each entry to merge orders and to replace the values
         // of existing keys.
         for(int i = 0; i < count; ++i) {
            this.put(map.keyAt(i), map.valueAt(i));
         }
      }

   }

   /**
    * Does a linear scan of the value slots and returns the entry index of the first match, or -1.
    * null values are matched by identity, other values by equals.
    */
   int indexOfValue(Object value) {
      int end = this.mSize << 1;
      Object[] array = this.mArray;
      if(value == null) {
         for(int i = 1; i < end; i += 2) {
            if(array[i] == null) {
               return i >> 1;
            }
         }
      } else {
         for(int i = 1; i < end; i += 2) {
            if(value.equals(array[i])) {
               return i >> 1;
            }
         }
      }

      return -1;
   }

   public K keyAt(int index) {
      return (K)this.mArray[index << 1];
   }

   public V valueAt(int index) {
      return (V)this.mArray[(index << 1) + 1];
   }

   public void clear() {
      int size = this.mSize;
      if(size > 0) {
         int[] oldHashes = this.mHashes;
         Object[] oldArray = this.mArray;
         // Swaps in the empty arrays before freeArrays runs, so this map never points at arrays
         // that may already be on a cache list.
         this.mHashes = ContainerHelpers.EMPTY_INTS;
         this.mArray = ContainerHelpers.EMPTY_OBJECTS;
         this.mSize = 0;
         freeArrays(oldHashes, oldArray, size);
      }

      if(this.mSize > 0) {
         throw new ConcurrentModificationException();
      }
   }

   public boolean containsKey(Object key) {
      return this.indexOfKey(key) >= 0;
   }

   public boolean containsValue(Object value) {
      return this.indexOfValue(value) >= 0;
   }

   /**
    * index must be a valid entry position. The removed value is read before any array is moved or
    * freed.
    */
   public V removeAt(int index) {
      Object[] array = this.mArray;
      int offset = index << 1;
      Object value = array[offset + 1];
      int size = this.mSize;
      int newSize;
      // Removing the only entry returns both arrays to the cache when their capacity is 4 or 8,
      // and goes back to the empty shared arrays.
      if(size <= 1) {
         freeArrays(this.mHashes, array, size);
         this.mHashes = ContainerHelpers.EMPTY_INTS;
         this.mArray = ContainerHelpers.EMPTY_OBJECTS;
         newSize = 0;
      } else {
         newSize = size - 1;
         int capacity = this.mHashes.length;
         int minimumCapacity = 8;
         // Shrink the backing arrays when they are mostly unused.
         if(capacity > 8 && size < this.mHashes.length / 3) {
            int newCapacity;
            // Example: capacity 30 with size 9 gives 9 < 10, so the new capacity is 9 + 4 = 13. A
            // size of 8 or less shrinks to the minimum of 8.
            if(size > 8) {
               newCapacity = size + (size >> 1);
            } else {
               newCapacity = minimumCapacity;
            }

            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            this.allocArrays(newCapacity);
            if(size != this.mSize) {
               throw new ConcurrentModificationException();
            }

            // Copies the entries before and after the removed one into the new arrays and leaves
            // the removed entry out, so no extra shift is needed.
            if(index > 0) {
               System.arraycopy(oldHashes, 0, this.mHashes, 0, index);
               System.arraycopy(oldArray, 0, this.mArray, 0, offset);
            }

            if(index < newSize) {
               int next = index + 1;
               int[] hashes = this.mHashes;
               int count = newSize - index;
               System.arraycopy(oldHashes, next, hashes, index, count);
               System.arraycopy(oldArray, next << 1, this.mArray, offset, count << 1);
            }
         } else {
            if(index < newSize) {
               int[] hashes = this.mHashes;
               int next = index + 1;
               int count = newSize - index;
               // Shifts the hashes and the key/value pairs after index one place left over the
               // removed entry.
               System.arraycopy(hashes, next, hashes, index, count);
               Object[] entries = this.mArray;
               System.arraycopy(entries, next << 1, entries, offset, count << 1);
            }

            Object[] entries = this.mArray;
            int last = newSize << 1;
            // Nulls the now-unused last pair so removed keys and values are not kept reachable.
            entries[last] = null;
            entries[last + 1] = null;
         }
      }

      if(size != this.mSize) {
         throw new ConcurrentModificationException();
      } else {
         this.mSize = newSize;
         return (V)value;
      }
   }

   @Override
   public boolean equals(Object object) {
      if(this == object) {
         return true;
      }

      // Entry-by-entry comparison works both against another SimpleArrayMap and against any
      // java.util.Map of the same size.
      if(object instanceof SimpleArrayMap) {
         SimpleArrayMap map = (SimpleArrayMap)object;
         if(this.size() != map.size()) {
            return false;
         }

         try {
            for(int i = 0; i < this.mSize; ++i) {
               K key = this.keyAt(i);
               V value = this.valueAt(i);
               Object otherValue = map.get(key);
               // A null value needs containsKey to tell a key that maps to null apart from a key
               // that is missing.
               if(value == null) {
                  if(otherValue != null || !map.containsKey(key)) {
                     return false;
                  }
               } else if(!value.equals(otherValue)) {
                  return false;
               }
            }

            return true;
         } catch (NullPointerException | ClassCastException ex) {
            return false;
         }
      }

      if(object instanceof Map) {
         Map map = (Map)object;
         if(this.size() != map.size()) {
            return false;
         }

         try {
            for(int i = 0; i < this.mSize; ++i) {
               K key = this.keyAt(i);
               V value = this.valueAt(i);
               Object otherValue = map.get(key);
               if(value == null) {
                  if(otherValue != null || !map.containsKey(key)) {
                     return false;
                  }
               } else if(!value.equals(otherValue)) {
                  return false;
               }
            }

            return true;
         } catch (NullPointerException | ClassCastException ex) {
            return false;
         }
      }

      return false;
   }

   public V get(Object key) {
      int index = this.indexOfKey(key);
      Object value = null;
      if(index >= 0) {
         value = this.mArray[(index << 1) + 1];
      }

      return (V)value;
   }

   /**
    * Sums key hash XOR value hash for every entry, with null counting as 0 (the stored hash of a
    * null key is already 0). This matches the java.util.Map hashCode contract, so equal maps of
    * either kind hash alike, and the order of entries does not change the result.
    */
   @Override
   public int hashCode() {
      int[] hashes = this.mHashes;
      Object[] array = this.mArray;
      int size = this.mSize;
      int valueIndex = 1;
      int result = 0;

      for(int i = 0; i < size; ++i) {
         Object value = array[valueIndex];
         int hash = hashes[i];
         int valueHash;
         if(value == null) {
            valueHash = 0;
         } else {
            valueHash = value.hashCode();
         }

         result += valueHash ^ hash;
         valueIndex += 2;
      }

      return result;
   }

   public boolean isEmpty() {
      return this.mSize <= 0;
   }

   public V put(K key, V value) {
      int size = this.mSize;
      int index;
      int hash;
      if(key == null) {
         index = this.indexOfNull();
         hash = 0;
      } else {
         hash = key.hashCode();
         index = this.indexOf(key, hash);
      }

      if(index >= 0) {
         int valueIndex = (index << 1) + 1;
         Object[] array = this.mArray;
         Object oldValue = array[valueIndex];
         array[valueIndex] = value;
         return (V)oldValue;
      } else {
         index = ~index;
         // The arrays are full. Growth goes to 4, then 8, then 1.5 times the size; for example,
         // size 8 grows to 12.
         if(size >= this.mHashes.length) {
            int newCapacity;
            if(size >= 8) {
               newCapacity = (size >> 1) + size;
            } else if(size >= 4) {
               newCapacity = 8;
            } else {
               newCapacity = 4;
            }

            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            this.allocArrays(newCapacity);
            if(size != this.mSize) {
               throw new ConcurrentModificationException();
            }

            // Copies the whole old arrays; all their slots past mSize are null or unused.
            if(this.mHashes.length > 0) {
               System.arraycopy(oldHashes, 0, this.mHashes, 0, oldHashes.length);
               System.arraycopy(oldArray, 0, this.mArray, 0, oldArray.length);
            }

            freeArrays(oldHashes, oldArray, size);
         }

         // Shifts the hashes and the key/value pairs one place right to open the insertion slot.
         // (mSize - index) << 1 is the number of object slots moved.
         if(index < size) {
            int[] hashes = this.mHashes;
            int next = index + 1;
            System.arraycopy(hashes, index, hashes, next, size - index);
            Object[] array = this.mArray;
            System.arraycopy(array, index << 1, array, next << 1, this.mSize - index << 1);
         }

         // Writes the entry only when the size is unchanged since the start and the slot is inside
         // the arrays. Any other state ends in ConcurrentModificationException.
         int currentSize = this.mSize;
         if(size == currentSize) {
            int[] hashes = this.mHashes;
            if(index < hashes.length) {
               hashes[index] = hash;
               Object[] array = this.mArray;
               int offset = index << 1;
               array[offset] = key;
               array[offset + 1] = value;
               this.mSize = currentSize + 1;
               return null;
            }
         }

         throw new ConcurrentModificationException();
      }
   }

   public V remove(Object key) {
      int index = this.indexOfKey(key);
      V value;
      if(index >= 0) {
         value = this.removeAt(index);
      } else {
         value = null;
      }

      return value;
   }

   public int size() {
      return this.mSize;
   }

   @Override
   public String toString() {
      String result;
      StringBuilder builder;
      if(this.isEmpty()) {
         result = "{}";
      } else {
         // The initial capacity assumes about 28 characters per entry.
         builder = new StringBuilder(this.mSize * 28);
         builder.append('{');

         for(int i = 0; i < this.mSize; ++i) {
            if(i > 0) {
               builder.append(", ");
            }

            Object entry = this.keyAt(i);
            // A map that contains itself as a key or value prints "(this Map)", so toString does
            // not recurse without end.
            if(entry != this) {
               builder.append(entry);
            } else {
               builder.append("(this Map)");
            }

            builder.append('=');
            entry = this.valueAt(i);
            if(entry != this) {
               builder.append(entry);
            } else {
               builder.append("(this Map)");
            }
         }

         builder.append('}');
         result = builder.toString();
      }

      return result;
   }
}
