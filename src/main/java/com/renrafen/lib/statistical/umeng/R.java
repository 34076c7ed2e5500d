package com.renrafen.lib.statistical.umeng;

/**
 * 统计代码的资源引用类
 */
public final class R {
    public static final class string {
        public static final int app_name = 2131623996;
    }
}
