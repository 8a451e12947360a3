// Stand-in for MPAndroidChart's Description: only its enabled state (see ComponentBase).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
