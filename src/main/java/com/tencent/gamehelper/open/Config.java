/*
 * Holds four caller-supplied strings (sign, OAID, uid and game disk size) that QueryParamsUtils
 * encrypts into launch links: sign, OAID and uid go to ca_sub1 through ca_sub3, and the disk size
 * goes into the ext object. Instances come only from Builder, because the constructor is private,
 * and expose getters but no setters; any field never set on the builder stays null.
 */
package com.tencent.gamehelper.open;

public class Config {
    /**
     * 加密后的Qimei
     */
    private String sign;
    /**
     * OAID
     */
    private String oaid;
    /**
     * uid
     */
    private String uid;
    /**
     * 游戏客户端大小
     */
    private String gameDiskSize;

    /**
     * 获取加密后的Qimei的Sign
     *
     * @return 加密后的Qimei的Sign
     */
    public String getSign() {
        return sign;
    }

    /**
     * 获取游戏客户端大小
     *
     * @return 游戏客户端大小
     */
    public String getGameDiskSize() {
        return gameDiskSize;
    }

    /**
     * 获取OAID
     *
     * @return OAID
     */
    public String getOaid() {
        return oaid;
    }

    /**
     * 获取uid
     *
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Labels sign as qimeiId. CampOpenAPI.setConfig logs this string, so every value appears in
     * the log as given.
     */
    @Override
    public String toString() {
        return "Config{" +
                "qimeiId='" + sign + '\'' +
                ", oaid='" + oaid + '\'' +
                ", uid='" + uid + '\'' +
                ", gameDiskSize='" + gameDiskSize + '\'' +
                '}';
    }

    /**
     * Private, so Builder.build is the only way to create a Config.
     */
    private Config(String sign, String oaid, String uid, String gameDiskSize) {
        this.sign = sign;
        this.oaid = oaid;
        this.uid = uid;
        this.gameDiskSize = gameDiskSize;
    }

    /**
     * Each setter returns this for chaining, and build copies the current values, so one builder
     * can produce several Configs.
     */
    public static class Builder {
        private String uid;
        private String gameDiskSize;
        private String oaid;
        private String sign;

        /**
         * 设置加密后的Qimei的Sign
         *
         * @param sign 加密后的Qimei的Sign
         */
        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * 设置OAID
         *
         * @param oaid OAID
         */
        public Builder setOAID(String oaid) {
            this.oaid = oaid;
            return this;
        }

        /**
         * 设置用户uid
         *
         * @param uid 用户uid
         */
        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        /**
         * 设置游戏客户端大小
         *
         * @param gameDiskSize 游戏客户端大小
         */
        public Builder setGameDiskSize(String gameDiskSize) {
            this.gameDiskSize = gameDiskSize;
            return this;
        }

        /**
         * Does no validation: a field left null is later dropped from the encrypted JSON, because
         * JSONObject.put with a null value removes the key.
         */
        public Config build() {
            return new Config(sign, oaid, uid, gameDiskSize);
        }
    }
}
