/*
 * Holds a date as year, month and day, passed to GetDateData and SetDateParam.
 */
package ssa;

public class SsaDate
{
  public int year;
  public int month;
  public int day;
}
