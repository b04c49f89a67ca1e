/*
 * Stand-in for DiscreteScrollView's item transformer
 * (com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer), not served by
 * Maven. position is the item's distance from the centre in item sizes, -1..1.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
