package me.myfont.fontsdk.bean.open;

import me.myfont.fontsdk.bean.BaseModelReq;

/**
 * Paged request of the open-platform queries (page index from 0).
 */
public class BaseModelReqOpen extends BaseModelReq {

    public int pageNumber;
    public int pageSize = 10;
}
