// Stand-in for Curtain's Shape: how a highlighted hole is cut.
package com.qw.curtain.lib.shape;

import android.graphics.Path;
import android.graphics.RectF;

public interface Shape {
    void addTo(Path path, RectF bounds);
}
