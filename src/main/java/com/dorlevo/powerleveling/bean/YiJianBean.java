/*
 * Gson maps a flat JSON response onto these public fields, one per key named in @SerializedName,
 * and the getters and setters only read and write them. Every field is a String except
 * requestCode, which is a boxed Integer and stays null when its key is missing. Because code is
 * kept as text, checks against it must use string equality rather than numeric comparison.
 */
package com.dorlevo.powerleveling.bean;

import com.google.gson.annotations.SerializedName;

public class YiJianBean {

    /**
     * Kept as an unparsed string, so any structure inside it must be decoded by the caller.
     */
    @SerializedName("carrierFailedResultData")
    public String carrierFailedResultData;
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("requestCode")
    public Integer requestCode;
    @SerializedName("requestId")
    public String requestId;
    @SerializedName("token")
    public String token;
    @SerializedName("vendorName")
    public String vendorName;

    public String getCarrierFailedResultData() {
        return carrierFailedResultData;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getRequestCode() {
        return requestCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getToken() {
        return token;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setCarrierFailedResultData(String carrierFailedResultData) {
        this.carrierFailedResultData = carrierFailedResultData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestCode(Integer requestCode) {
        this.requestCode = requestCode;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
