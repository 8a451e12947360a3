// Stand-in for MPAndroidChart's ViewPortHandler: only a parameter type here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
