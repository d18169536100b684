package org.galteza.util;

import java.awt.Paint;

/**
 * A Paint that can return a copy of itself with its colours shaded.
 */
public interface ShadablePaint {
    /**
     * Return a copy of this paint with the hue of each colour moved by
     * <code>shade</code> (a fraction of the colour wheel) and its saturation and
     * brightness multiplied by <code>saturation</code> and <code>brightness</code>.
     */
    Paint getShaded(float shade, float saturation, float brightness);
}
