/*
 * Prints each tuple passed to run and returns the integer given to the constructor.
 */
package callazo.model;

import callazo.data.Tuple;

public class SampleBean {
  private int iNum = 0;
  public SampleBean(int num) {
    iNum = num;
  }
  public int run(Tuple t) {
    System.out.println(t);
    return iNum;
  }
}
