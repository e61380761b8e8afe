package com.seldanix.dto.sign;

public class RongOcrIdcardSignParam {
    public String idBack;
    public String idFront;
    public String idNo;
    public String name;
    public String userId;
}
