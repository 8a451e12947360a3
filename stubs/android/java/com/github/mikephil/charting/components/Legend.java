// Stand-in for MPAndroidChart's Legend: enabled state only; the style setters change nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    /**
     * These enums carry fewer constants than MPAndroidChart's; LegendForm, for one, lacks CIRCLE.
     */
    public enum LegendForm { SQUARE, LINE }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendVerticalAlignment { TOP }
    public enum LegendOrientation { HORIZONTAL }
    public enum LegendDirection { LEFT_TO_RIGHT }

    public void setForm(LegendForm form) { }
    public void setFormSize(float size) { }
    public void setXEntrySpace(float space) { }
    public void setHorizontalAlignment(LegendHorizontalAlignment value) { }
    public void setVerticalAlignment(LegendVerticalAlignment value) { }
    public void setOrientation(LegendOrientation value) { }
    public void setDirection(LegendDirection value) { }
    public void setDrawInside(boolean value) { }
}
