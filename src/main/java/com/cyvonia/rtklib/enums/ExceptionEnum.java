/*
 * Pairs each broadcast-ephemeris failure case with a numeric code from 10000 upward and a Chinese
 * message, both read through getters.
 */
package com.cyvonia.rtklib.enums;

public enum ExceptionEnum {
    BRDC_DIRS_NOT_EXIT(10000,"星历文件夹不存在"),
    BRDC_EXCEPTION(10001,"获取星历异常"),
    BRDC_FILE_NOT_EXIT(10002,"星历文件不存在"),
    BRDC_FILE_EMPTY(10003,"星历文件无内容")
    ;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    ExceptionEnum(int code, String msg){
        this.code = code;
        this.msg = msg;
    }
}
