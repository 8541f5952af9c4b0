/*
 * Named provide modes with the integer codes 1 and 3, which getCode returns.
 */
package io.v.nutz.welfare.mode;

/**
 * 福利发放方式（2 为统一发放礼品，取项目题目名为礼品）
 */
public enum WelfareProvideMode {
    /**
     * 个人选择后快递
     */
    PERSONAL(1),
    /**
     * 由福利单位发放
     */
    WELFARE_UNIT(3);

    private final int code;

    WelfareProvideMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
