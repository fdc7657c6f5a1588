// Stand-in for Banner 1.4's Transformer (youth5201314, not served): names the page-change effect; Default is a plain swap.
package com.youth.banner;

public class Transformer {
    public static final Class<? extends Transformer> Default = Transformer.class;
}
