/*
 * Holds one double attribute value and moves it over s_Rpc as a null flag followed, when not null,
 * by a blob flag and the double. Its static checks reject NaN, infinities and values outside the
 * portable ranges declared here, and n_Stmt.SetDoubleParam applies s_ChkDouble to parameters
 * before encoding them. SetDoubleParam here checks a value as a float when the attribute's SQL
 * type is 7 and as a double otherwise.
 */
package ssa;

import java.io.IOException;

class s_AttrValDouble extends s_AttrVal
{
  private double value = 0.0;
  s_AttrValDouble(s_AttrType satype)
  {
    super(satype);
  }
  
  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue) {
      s_isBlob = rpc.s_read_bool();
      value = rpc.s_read_double();
    }
  }

  boolean hasOpenBlob()
  {
    return false;
  }

  /**
   * The blob flag is always written as false, whatever read_value stored in s_isBlob.
   */
  void write_value(s_Rpc rpc) throws IOException
  {
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue) {
      rpc.s_write_bool(false);
      rpc.s_write_double(value);
    }
  }

  void s_clear()
  {
    valueUnSet();
    value = 0.0;
  }

  static final double SS_MOST_POSITIVE_PORTABLE_DOUBLE = 8.988465674311579E307;
  static final double SS_LEAST_POSITIVE_PORTABLE_DOUBLE = Double.MIN_NORMAL;
  static final float SS_MOST_POSITIVE_PORTABLE_FLOAT = 1.7014117E38F;
  static final float SS_LEAST_POSITIVE_PORTABLE_FLOAT = Float.MIN_NORMAL;
  static final double SS_MOST_NEGATIVE_PORTABLE_DOUBLE = -8.988465674311579E307;
  static final double SS_LEAST_NEGATIVE_PORTABLE_DOUBLE = -Double.MIN_NORMAL;
  static final float SS_MOST_NEGATIVE_PORTABLE_FLOAT = -1.7014117E38F;
  static final float SS_LEAST_NEGATIVE_PORTABLE_FLOAT = -Float.MIN_NORMAL;

  double GetDoubleData()
  { 
    return value; 
  }

  // portable: not NaN, and zero or within the normalized range of either sign
  private static boolean SS_DOUBLE_IS_PORTABLE(double f) {
    // Example: -0.0 is not below 0.0 and equals 0.0, so it passes; Double.MIN_VALUE is positive
    // but below MIN_NORMAL, so it fails.
    return (f == f) && (f < 0.0
	? (SS_MOST_NEGATIVE_PORTABLE_DOUBLE <= f && f <= SS_LEAST_NEGATIVE_PORTABLE_DOUBLE)
	: (f == 0.0 || (SS_LEAST_POSITIVE_PORTABLE_DOUBLE <= f && f <= SS_MOST_POSITIVE_PORTABLE_DOUBLE)));
  }

  private static boolean SS_FLOAT_IS_PORTABLE(float f) {
    return (f == f) && (f < 0.0
	? (SS_MOST_NEGATIVE_PORTABLE_FLOAT <= f && f <= SS_LEAST_NEGATIVE_PORTABLE_FLOAT)
	: (f == 0.0 || (SS_LEAST_POSITIVE_PORTABLE_FLOAT <= f && f <= SS_MOST_POSITIVE_PORTABLE_FLOAT)));
  }


  static void s_ChkFloat(float f) throws SsaException {
    if (Float.isNaN(f)) s_InvCnv();
    if (Float.isInfinite(f)) s_InvCnv();
    if (!SS_FLOAT_IS_PORTABLE(f)) s_InvCnv();
  }

  static void s_ChkDouble(double f) throws SsaException {
    if (Double.isNaN(f)) s_InvCnv();
    if (Double.isInfinite(f)) s_InvCnv();
    if (!SS_DOUBLE_IS_PORTABLE(f)) s_InvCnv();
  }

  void SetDoubleParam(double dparam) throws SsaException
  {
    boolean legal = true;
    try {
      // Narrowing to float can overflow: 1e39 becomes infinity and fails s_ChkFloat.
      if (atype.s_ci_sqltype == 7) 
        s_ChkFloat((float)dparam);
      else
        s_ChkDouble(dparam);
    }
    catch (Exception e) {
      // Any exception from the check is caught here and replaced by one s_InvCnv call.
      legal = false;
    }
    if (!legal) s_InvCnv();

    value = dparam;
    valueSet();
  }

  public String toString()
  { return "" + value; }
}
