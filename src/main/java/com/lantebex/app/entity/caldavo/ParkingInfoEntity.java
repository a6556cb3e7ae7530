package com.lantebex.app.entity.caldavo;

/**
 * 停车信息.
 */
public class ParkingInfoEntity {
}
