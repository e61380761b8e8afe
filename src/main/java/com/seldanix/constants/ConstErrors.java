package com.seldanix.constants;

public enum ConstErrors {
    SUCCESS("0000", "成功"),
    ENETWORK("1001", "网络异常，请稍后再试"),
    RONG_OCR_IDCARD_FRONT_LOST("2001", "请上传身份证正面照片"),
    RONG_OCR_IDCARD_BACK_LOST("2002", "请上传身份证反面照片"),
    RONG_OCR_IDCARD_LOST("2003", "请先填写姓名和身份证号"),
    RONG_OCR_H5_LOST("2004", "缺少用户信息，请返回页面重试"),
    RONG_OCR_IDCARD_ERROR("2005", "身份证认证失败"),
    RONG_OCR_IDCARD_ORDERID_LOST("2006", "缺少认证订单号，请重新认证身份证");

    private final String code;
    private final String msg;

    ConstErrors(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
