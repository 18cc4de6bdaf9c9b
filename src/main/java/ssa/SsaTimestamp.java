/*
 * Holds a date and time together, passed to GetTimestampData and SetTimestampParam.
 */
package ssa;

public class SsaTimestamp
{
  public int year;
  public int month;
  public int day;
  public int hour;
  public int minute;
  public int second;
  public int fraction;
}
