package com.calnera.vplm.mqljgenerator;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * allows to iterate on 2 sorted Lists simultaneously
 */
class DoubleList<T> implements Iterable<DoubleList.Couple<T>> {

  /**
   * One of obj1 and obj2 is null when an element exists in only one list.
   */
  static class Couple<T> {
    T obj1;
    T obj2;

    Couple(T obj1, T obj2) {
      this.obj1 = obj1;
      this.obj2 = obj2;
    }
  }

  private List<T> list1;
  private List<T> list2;
  private Comparator<? super T> comparator;

  /**
   * constructor
   * @param list1 1st list
   * @param list2 2nd list
   */
  DoubleList(List<T> list1, List<T> list2) {
    this.list1      = list1;
    this.list2      = list2;
    this.comparator = null;
  }

  /**
   * constructor
   * @param list1      1st list
   * @param list2      2nd list
   * @param comparator comparator
   */
  DoubleList(List<T> list1, List<T> list2, Comparator<? super T> comparator) {
    this.list1      = list1;
    this.list2      = list2;
    this.comparator = comparator;
  }

  /**
   * get an iterator
   * @return the Iterator
   */
  public Iterator<Couple<T>> iterator() {
    // Without a comparator the elements must implement Comparable, or iteration fails on a cast.
    if (comparator != null) {
      return new DoubleListIterator<T>(list1, list2, comparator);
    }
    else {
      return new DoubleListIterator<T>(list1, list2);
    }
  }
}
