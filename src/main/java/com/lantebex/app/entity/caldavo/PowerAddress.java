package com.lantebex.app.entity.caldavo;

/**
 * Public String fields with no accessors, so nothing is validated.
 */
public class PowerAddress {
    public String communityId;//社区id
    public String customerId;//用户id
    public String powerId;
    public String communityName;//社区名
    public String customerName;//用户名
    public String meter;//电表表号
    public String meterAddress;//电表地址
}
