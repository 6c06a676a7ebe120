// Stand-in for Curtain's flow handle given to each step.
package com.qw.curtain.lib.flow;

import android.view.View;

public interface CurtainFlowInterface {
    <T extends View> T findViewInCurrentCurtain(int id);

    void push();
}
