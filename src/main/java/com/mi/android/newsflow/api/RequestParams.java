/*
 * Collects query parameters in a sorted TreeMap and signs them. build() fills in defaults, joins
 * every pair in key order, appends the key entry, takes the MD5 hex and stores it as "sign".
 * Because the map is sorted, the signature does not depend on the order the setters were called. A
 * later setter call for the same key overwrites the earlier value.
 */
package com.mi.android.newsflow.api;

import java.util.Map;
import java.util.TreeMap;

public final class RequestParams {
    /**
     * Holds "sign" after build(); changing any entry afterwards makes the map disagree with that
     * signature.
     */
    public TreeMap<String, String> params;

    private RequestParams(TreeMap<String, String> treeMap) {
        this.params = treeMap;
    }

    public static final class Builder {
        /**
         * The same map object is handed to the RequestParams that build() returns, so setter calls
         * after build() change that object too.
         */
        TreeMap<String, String> params = new TreeMap<>();

        // Joins the sorted parameters as "key=value&" pairs for signing
        private static StringBuilder buildQuery(TreeMap<String, String> treeMap) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }
            return sb;
        }

        /**
         * Runs before signing so the defaults are covered by the signature. Only missing keys are
         * filled, so an explicit setAction or setCount wins.
         */
        private void applyDefaults() {
            if (!this.params.containsKey("action")) {
                this.params.put("action", "pull");
            }
            if (!this.params.containsKey("count")) {
                this.params.put("count", String.valueOf("8"));
            }
        }

        public final Builder setVersionCode(int versionCode) {
            this.params.put("version_code", String.valueOf(versionCode));
            return this;
        }

        public final Builder setClientType(int clientType) {
            this.params.put("clientType", String.valueOf(clientType));
            return this;
        }

        public final Builder setCount(int count) {
            this.params.put("count", String.valueOf(count));
            return this;
        }

        /**
         * Always sets "false"; if this is never called, no firstFresh parameter is sent.
         */
        public final Builder disableFirstFresh() {
            this.params.put("firstFresh", "false");
            return this;
        }

        public final Builder setChannel(String channel) {
            this.params.put("channel", channel);
            return this;
        }

        public final Builder setLanguage(String language) {
            this.params.put("l", language);
            return this;
        }

        public final Builder setServerCode(String serverCode) {
            this.params.put("server_code", serverCode);
            return this;
        }

        public final Builder setTimestamp(long timestamp) {
            this.params.put("timestamp", String.valueOf(timestamp));
            return this;
        }

        public final Builder setUuid(String uuid) {
            this.params.put("uuid", uuid);
            return this;
        }

        public final Builder setAction(int action) {
            // Only 0 maps to "pull"; every other value, including 1, sends "slide".
            this.params.put("action", action == 0 ? "pull" : "slide");
            return this;
        }

        public final Builder setDocTime(long docTime) {
            this.params.put("doctime", String.valueOf(docTime));
            return this;
        }

        public final Builder setTraceId(String traceId) {
            this.params.put("traceId", traceId);
            return this;
        }

        public final Builder setVersionName(String versionName) {
            this.params.put("version_name", String.valueOf(versionName));
            return this;
        }

        public final Builder setPackageName(String packageName) {
            this.params.put("pkg", packageName);
            return this;
        }

        public final Builder setRandom(String random) {
            this.params.put("r", random);
            return this;
        }

        public final RequestParams build() {
            applyDefaults();
            // "sign" is added only after hashing, so it is not part of the signed text. Calling
            // build() a second time would hash the old sign along with the other entries.
            String md5 = CryptoUtils.md5(buildQuery(this.params).append("key").append("=").append("SIGN_KEY_PLACEHOLDER").toString());
            this.params.put("sign", md5);
            return new RequestParams(this.params);
        }
    }
}
