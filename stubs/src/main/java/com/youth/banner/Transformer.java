// Stand-in for banner 1.4 (not served): page animation names; the stand-in Banner switches pages without animation, so Default is only a marker.
package com.youth.banner;

public class Transformer {
    public static final Class<Transformer> Default = Transformer.class;
}
