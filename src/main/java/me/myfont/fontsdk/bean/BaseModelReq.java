package me.myfont.fontsdk.bean;

import java.io.Serializable;

/**
 * Base of every request body the SDK posts as JSON.
 */
public class BaseModelReq implements Serializable {

    private static final long serialVersionUID = 1L;
}
