/*
 * Holds a parsed parking-lot query response as plain mutable fields. There is a top-level code and
 * message, and a nested Data holder whose list carries one ParkingDetail per lot. Every value is
 * kept as a String, including counts, prices and flags, so callers must parse numbers themselves
 * and handle null or non-numeric text. Data and ParkingDetail are inner, not static, classes, so
 * each instance belongs to an enclosing ParkingInfo and needs one to be created. No method
 * validates or converts anything: setters store what they are given and getters return it
 * unchanged.
 */
package com.galsatix.smartpark.bean;

import java.util.List;

public class ParkingInfo {

    /**
     * Outer status code of the response, kept as text; nothing in this class interprets its value.
     */
    private String code;
    /**
     * Message text that accompanies code, stored exactly as received.
     */
    private String msg;
    /**
     * Payload holder; it stays null until setData is called.
     */
    private Data data;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Stores the caller's reference itself, so later changes made through that Data object are
     * visible here too.
     */
    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * Inner class, so it cannot be built with a plain new Data() from outside; creation needs an
     * existing outer object, as in info.new Data().
     */
    public class Data {

        /**
         * Result code of the payload, held separately from the outer code field.
         */
        private String resultcode;
        /**
         * One entry per parking lot; null until set, and it may also be empty.
         */
        private List<ParkingDetail> parklist;

        public void setResultcode(String resultcode) {
            this.resultcode = resultcode;
        }

        public String getResultcode() {
            return resultcode;
        }

        /**
         * Keeps the caller's list rather than a copy, so adding to or removing from that list
         * later changes what getParklist returns.
         */
        public void setParklist(List<ParkingDetail> parklist) {
            this.parklist = parklist;
        }

        public List<ParkingDetail> getParklist() {
            return parklist;
        }
    }

    /**
     * One parking lot's details; like Data, it is an inner class and needs an enclosing
     * ParkingInfo instance to be created.
     */
    public class ParkingDetail {

        private String parkelecid;//停车场ID (parkId)
        private String type;//类型：1=地上；2=地下
        private String name;//场库名称
        private String adr;//场库地址
        private String gps;//场库坐标，格式=经度,纬度
        /**
         * Counts such as this one are strings, so a value like "120" must be parsed before
         * arithmetic, and parsing fails on null or non-digit text.
         */
        private String carseatsum;//泊位总量
        private String carseatleft;//空闲泊位量
        private String ifparse;//泊位引导是否开启：1,开启；0,关闭；是否有导航
        private String parkelecsum;//充电桩总量，0代表该场库无充电桩
        private String parkelecleft;//空闲充电桩量
        private String elecprice;//充电费率，0代表无此服务
        private String ifelec;//是否开启快速充值，0=不开启，1=开启
        private String fareruleid;//停车费计算规则
        private String fareruledesc;//计费信息
        private String chargeshow;//针对非白名单车用户的充电费率及停车费
        private String range;//车位距离,与扫一扫距离一致
        /**
         * Stored, compared and printed like the other fields; no code in this class reads its
         * value.
         */
        private String ifsupporthold;

        public String getIfsupporthold() {
            return ifsupporthold;
        }

        public void setIfsupporthold(String ifsupporthold) {
            this.ifsupporthold = ifsupporthold;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public void setParkelecid(String parkelecid) {
            this.parkelecid = parkelecid;
        }

        public String getParkelecid() {
            return parkelecid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setAdr(String adr) {
            this.adr = adr;
        }

        public String getAdr() {
            return adr;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getGps() {
            return gps;
        }

        public void setCarseatsum(String carseatsum) {
            this.carseatsum = carseatsum;
        }

        public String getCarseatsum() {
            return carseatsum;
        }

        public void setCarseatleft(String carseatleft) {
            this.carseatleft = carseatleft;
        }

        public String getCarseatleft() {
            return carseatleft;
        }

        public void setIfparse(String ifparse) {
            this.ifparse = ifparse;
        }

        public String getIfparse() {
            return ifparse;
        }

        public void setParkelecsum(String parkelecsum) {
            this.parkelecsum = parkelecsum;
        }

        public String getParkelecsum() {
            return parkelecsum;
        }

        public void setParkelecleft(String parkelecleft) {
            this.parkelecleft = parkelecleft;
        }

        public String getParkelecleft() {
            return parkelecleft;
        }

        public void setElecprice(String elecprice) {
            this.elecprice = elecprice;
        }

        public String getElecprice() {
            return elecprice;
        }

        public void setIfelec(String ifelec) {
            this.ifelec = ifelec;
        }

        public String getIfelec() {
            return ifelec;
        }

        public void setFareruleid(String fareruleid) {
            this.fareruleid = fareruleid;
        }

        public String getFareruleid() {
            return fareruleid;
        }

        public void setFareruledesc(String fareruledesc) {
            this.fareruledesc = fareruledesc;
        }

        public String getFareruledesc() {
            return fareruledesc;
        }

        public void setChargeshow(String chargeshow) {
            this.chargeshow = chargeshow;
        }

        public String getChargeshow() {
            return chargeshow;
        }

        /**
         * Two details are equal only when they are the same class and all seventeen fields match.
         * Each field is compared null-safely: two nulls count as equal, but a null and a non-null
         * do not.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Using getClass rather than instanceof means a subclass instance never equals a plain
            // ParkingDetail, even when every field is identical.
            if (o == null || getClass() != o.getClass()) return false;

            ParkingDetail that = (ParkingDetail) o;

            // Each check returns false at the first differing field, so the order of the checks
            // affects only how much work is done, not the result.
            if (parkelecid != null ? !parkelecid.equals(that.parkelecid) : that.parkelecid != null)
                return false;
            if (type != null ? !type.equals(that.type) : that.type != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (adr != null ? !adr.equals(that.adr) : that.adr != null) return false;
            if (gps != null ? !gps.equals(that.gps) : that.gps != null) return false;
            if (carseatsum != null ? !carseatsum.equals(that.carseatsum) : that.carseatsum != null)
                return false;
            if (carseatleft != null ? !carseatleft.equals(that.carseatleft) : that.carseatleft != null)
                return false;
            if (ifparse != null ? !ifparse.equals(that.ifparse) : that.ifparse != null)
                return false;
            if (parkelecsum != null ? !parkelecsum.equals(that.parkelecsum) : that.parkelecsum != null)
                return false;
            if (parkelecleft != null ? !parkelecleft.equals(that.parkelecleft) : that.parkelecleft != null)
                return false;
            if (elecprice != null ? !elecprice.equals(that.elecprice) : that.elecprice != null)
                return false;
            if (ifelec != null ? !ifelec.equals(that.ifelec) : that.ifelec != null) return false;
            if (fareruleid != null ? !fareruleid.equals(that.fareruleid) : that.fareruleid != null)
                return false;
            if (fareruledesc != null ? !fareruledesc.equals(that.fareruledesc) : that.fareruledesc != null)
                return false;
            if (chargeshow != null ? !chargeshow.equals(that.chargeshow) : that.chargeshow != null)
                return false;
            if (range != null ? !range.equals(that.range) : that.range != null) return false;
            // The last field decides the result directly: with every earlier field equal, the
            // result is true when both ifsupporthold values are null or equal strings.
            return ifsupporthold != null ? ifsupporthold.equals(that.ifsupporthold) : that.ifsupporthold == null;
        }

        /**
         * Lists all seventeen fields in declaration order, each in quotes. A null field prints as
         * 'null' inside the quotes, so it looks the same as the string "null".
         */
        @Override
        public String toString() {
            return "ParkingDetail{" +
                    "parkelecid='" + parkelecid + '\'' +
                    ", type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    ", adr='" + adr + '\'' +
                    ", gps='" + gps + '\'' +
                    ", carseatsum='" + carseatsum + '\'' +
                    ", carseatleft='" + carseatleft + '\'' +
                    ", ifparse='" + ifparse + '\'' +
                    ", parkelecsum='" + parkelecsum + '\'' +
                    ", parkelecleft='" + parkelecleft + '\'' +
                    ", elecprice='" + elecprice + '\'' +
                    ", ifelec='" + ifelec + '\'' +
                    ", fareruleid='" + fareruleid + '\'' +
                    ", fareruledesc='" + fareruledesc + '\'' +
                    ", chargeshow='" + chargeshow + '\'' +
                    ", range='" + range + '\'' +
                    ", ifsupporthold='" + ifsupporthold + '\'' +
                    '}';
        }
    }
}
