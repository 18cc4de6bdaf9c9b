/*
 * Holds a time of day with its fraction, passed to GetTimeData and SetTimeParam.
 */
package ssa;

public class SsaTime
{
  public int hour;
  public int minute;
  public int second;
  public int fraction;
}
