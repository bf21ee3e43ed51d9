/*
 * Generic callback with any number of arguments; showDialog calls it with a null array when the
 * positive button is pressed.
 */
package com.brivinix.main;

public interface ICallback{
  void callback(Object... args);
}
