/*
 * Declares an empty public class with no fields or methods.
 */
package shy.zkwl.makecargo;

public class ACT_Activity_Goods_Confirm_Select {}
