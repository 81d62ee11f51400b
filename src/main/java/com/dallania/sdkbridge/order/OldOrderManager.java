package com.dallania.sdkbridge.order;

import com.dallania.sdkbridge.BasePlayerApplication;
import com.dallania.util.SPUtil;

/**
 * 旧订单记录，保存在SharedPreferences中。
 */
public class OldOrderManager {
    private static final String OLD_ORDER_LIST = "old_order_list";

    /**
     * Returns "" when no old order list is stored.
     */
    public static String getOrderList() {
        return (String) SPUtil.get(BasePlayerApplication.application, OLD_ORDER_LIST, "");
    }
}
