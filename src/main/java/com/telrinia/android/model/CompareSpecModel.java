package com.telrinia.android.model;

/**
 * One row of the comparison: a specification and each model's value for it, blank where a model
 * lacks it.
 */
public class CompareSpecModel {

    private final String mPropertyKey;
    private final String mValue1;
    private final String mValue2;

    public CompareSpecModel(String propertyKey, String value1, String value2) {
        mPropertyKey = propertyKey;
        mValue1 = value1;
        mValue2 = value2;
    }

    public String getPropertyKey() {
        return mPropertyKey;
    }

    public String getValue1() {
        return mValue1;
    }

    public String getValue2() {
        return mValue2;
    }
}
