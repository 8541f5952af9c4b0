/*
 * Application-wide static settings filled at startup.
 */
package io.v.nutz.web.commons.base;

/**
 * AppDomain stays null until MainLauncher.init has run.
 */
public class Globals {
    /**
     * 站点地址，启动时取自配置 AppDomain
     */
    public static String AppDomain;
}
