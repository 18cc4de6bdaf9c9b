package ssa;

/**
 * One entry of s_tbuf: a row's values, or a marker before the first (BOS) or after the last (EOS)
 * row, when a is null or kept for reuse.
 */
final class s_tbuf_obj
{
  s_AttrVal[] a;
  boolean BOSOBJ;
  boolean EOSOBJ;
}
