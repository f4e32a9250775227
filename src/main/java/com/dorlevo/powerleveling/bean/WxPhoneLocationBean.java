/*
 * Holds one page of location records as Gson maps them from JSON. The outer object carries the
 * paging counters and a list of DataDTO entries. Each field keeps the raw string or integer under
 * the JSON key named by @SerializedName. Fields are public and also exposed through plain getters
 * and setters, so callers may use either path. Nothing here validates, parses or converts values.
 * Integer fields are boxed, so a key missing from the JSON leaves them null rather than zero, and
 * callers must check before unboxing.
 */
package com.dorlevo.powerleveling.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WxPhoneLocationBean {

    /**
     * The annotation ties the field to its snake_case JSON key. Renaming the Java field leaves the
     * wire format unchanged, but changing the string breaks the mapping.
     */
    @SerializedName("current_page")
    public Integer currentPage;
    /**
     * Null when the JSON has no "data" key; an empty JSON array gives an empty list instead.
     */
    @SerializedName("data")
    public List<DataDTO> data;
    /**
     * The paging counters are taken as the server sends them and are not cross-checked; for
     * example, total is never compared with data.size().
     */
    @SerializedName("last_page")
    public Integer lastPage;
    @SerializedName("per_page")
    public Integer perPage;
    @SerializedName("total")
    public Integer total;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public Integer getTotal() {
        return total;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public void setLastPage(Integer lastPage) {
        this.lastPage = lastPage;
    }

    public void setPerPage(Integer perPage) {
        this.perPage = perPage;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * One record of the page. Latitude and longitude arrive as strings, so callers must parse them
     * (for example with Double.parseDouble) and handle a null or non-numeric value themselves.
     */
    public static class DataDTO {
        @SerializedName("address")
        public String address;
        /**
         * createTime and uptime are kept as the server's text with no date parsing, so their
         * format is whatever the JSON sends.
         */
        @SerializedName("createTime")
        public String createTime;
        @SerializedName("flag")
        public String flag;
        @SerializedName("gsd")
        public String gsd;
        /**
         * id and sid are boxed Integers, which Gson leaves null when the key is absent.
         */
        @SerializedName("id")
        public Integer id;
        @SerializedName("ip")
        public String ip;
        @SerializedName("latitude")
        public String latitude;
        @SerializedName("longitude")
        public String longitude;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("sid")
        public Integer sid;
        @SerializedName("str_id")
        public String strId;
        @SerializedName("type")
        public String type;
        @SerializedName("uptime")
        public String uptime;
        @SerializedName("url")
        public String url;

        public String getAddress() {
            return address;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getFlag() {
            return flag;
        }

        public String getGsd() {
            return gsd;
        }

        public Integer getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getMobile() {
            return mobile;
        }

        public Integer getSid() {
            return sid;
        }

        public String getStrId() {
            return strId;
        }

        public String getType() {
            return type;
        }

        public String getUptime() {
            return uptime;
        }

        public String getUrl() {
            return url;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setGsd(String gsd) {
            this.gsd = gsd;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setSid(Integer sid) {
            this.sid = sid;
        }

        public void setStrId(String strId) {
            this.strId = strId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUptime(String uptime) {
            this.uptime = uptime;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
