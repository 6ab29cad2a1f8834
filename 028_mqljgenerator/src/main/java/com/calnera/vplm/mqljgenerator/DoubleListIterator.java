package com.calnera.vplm.mqljgenerator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * allows to iterate on 2 sorted Lists simultaneously
 */
class DoubleListIterator<T> implements Iterator<DoubleList.Couple<T>> {
  private List<T> list1;
  private List<T> list2;
  private Comparator<? super T> comparator;

  private int i1 = 0;
  private int i2 = 0;

  /**
   * constructor
   * @param list1 1st list
   * @param list2 2nd list
   */
  DoubleListIterator(List<T> list1, List<T> list2) {
    this.list1      = list1;
    this.list2      = list2;
    this.comparator = null;

    // Both lists are sorted in place each time an iterator is created, so the caller's lists are
    // reordered.
    Collections.sort(list1, null);
    Collections.sort(list2, null);
  }

  /**
   * constructor
   * @param list1      1st list
   * @param list2      2nd list
   * @param comparator comparator
   */
  DoubleListIterator(
                     List<T>              list1,
                     List<T>              list2,
                     Comparator<? super T> comparator) {
    this.list1      = list1;
    this.list2      = list2;
    this.comparator = comparator;

    Collections.sort(list1, comparator);
    Collections.sort(list2, comparator);
  }

  /**
   * tests if this iteration contains more elements
   * @return true if the iterator has more elements
   */
  public boolean hasNext() {
    return (i1 < list1.size()) || (i2 < list2.size());
  }

  /** 
   * returns the next element
   * @return the next element
   */
  public DoubleList.Couple<T> next() {
    int res = 0;

    // Null elements inside a list are treated like the end of that list.
    T obj1 = (i1 < list1.size())? list1.get(i1): null;
    T obj2 = (i2 < list2.size())? list2.get(i2): null;

    if ((obj1 != null) && (obj2 != null)) {
      if (comparator != null) {
        res = comparator.compare(obj1, obj2);
      }
      else {
        // Unchecked cast: a ClassCastException arises here when T does not implement Comparable.
        res = ((Comparable<T>)obj1).compareTo(obj2);
      }
    }
    else if (obj1 != null) {
      res = -1;
    }
    else if (obj2 != null) {
      res = 1;
    }
    else {
      // Reached only when next is called after hasNext returned false.
      throw new UnsupportedOperationException();
    }

    DoubleList.Couple<T> couple = null;
    // Equal elements are paired and both indexes advance; otherwise the smaller one is returned
    // alone, e.g. [a, c] and [b, c] give (a,-), (-,b), (c,c).
    if (res == 0) {
      couple = new DoubleList.Couple<T>(obj1, obj2);
      i1++;
      i2++;
    }
    else if (res < 0) {
      couple = new DoubleList.Couple<T>(obj1, null);
      i1++;
    }
    else /* res > 0 */ {
      couple = new DoubleList.Couple<T>(null, obj2);
      i2++;
    }

    return couple;
  }

  /** 
   * removes the last element returned by the iterator
   * @throws UnsupportedOperationException when invoked
   */
  public void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
}
