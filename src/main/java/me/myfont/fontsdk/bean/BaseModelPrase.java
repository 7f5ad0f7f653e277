package me.myfont.fontsdk.bean;

import java.io.Serializable;

/**
 * Base of every answer the SDK parses from JSON.
 */
public class BaseModelPrase implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String msg;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
