/*
 * Callback that receives two objects together, a left and a right value.
 */
package app.coordinator;

public interface PairCallback {
  void accept(Object l,Object r);
}
