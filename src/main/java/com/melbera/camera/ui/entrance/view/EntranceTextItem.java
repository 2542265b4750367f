/*
 * Text row for the home list holding a numeric code and a label; the constructor fixes its type at
 * 10, get() returns the code boxed, and getCodeValue gives the primitive.
 */
package com.melbera.camera.ui.entrance.view;

/*
 * text item
 */
public class EntranceTextItem implements EntranceItem {
    private String label;
    private int code;
    private int type;

    @Override
    public Object get() {
        return getCode();
    }

    public EntranceTextItem(int code, String label) {
        this.code = code;
        this.label = label;
        this.type = 10;
    }

    public Integer getCode() {
        return code;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }


    public int getCodeValue() {
        return code;
    }
}
