/*
 * Bare View subclass, inflatable from layout XML, carrying a public initiated flag for callers.
 */
package com.alreno.neuralart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GeneralView extends View {

    public boolean initiated = false;
    public GeneralView(Context context, AttributeSet attrs) {    super(context, attrs);   }

}
