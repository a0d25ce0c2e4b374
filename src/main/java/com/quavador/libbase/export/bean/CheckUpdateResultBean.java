/*
 * Holds the result of an update check: a message plus a list of results, each with a URL, name,
 * version and a metadata block describing the package. Every class here exposes only getters, so
 * values come from whatever code fills the fields. Unset strings and lists stay null, and numbers
 * stay 0.
 */
package com.quavador.libbase.export.bean;

import java.util.List;

public class CheckUpdateResultBean {

    private String message;
    private List<ResultBean> results;

    public String getMessage() {
        return message;
    }

    public List<ResultBean> getResults() {
        return results;
    }

    /**
     * One entry in the results list; its version field is separate from the version inside its
     * metadata.
     */
    public static class ResultBean {

        private String url;
        private String name;
        private MetaDataBean metaData;
        private String version;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public MetaDataBean getMetaData() {
            return metaData;
        }

        public String getVersion() {
            return version;
        }

        public static class MetaDataBean {

            private long packageSize;
            private String packageType;
            private String version;

            private String md5;
            private String platform;
            private int date;
            private String ddsProtocol;

            public long getPackageSize() {
                return packageSize;
            }

            public String getPackageType() {
                return packageType;
            }

            public String getVersion() {
                return version;
            }

            /**
             * Prints every metadata field, including md5, platform, date and ddsProtocol, which
             * have no getters and can be read only through this string.
             */
            @Override
            public String toString() {
                return "{" +
                        "packageSize=" + packageSize +
                        ", date=" + date +
                        ", md5='" + md5 + '\'' +
                        ", packageType='" + packageType + '\'' +
                        ", platform='" + platform + '\'' +
                        ", ddsProtocol='" + ddsProtocol + '\'' +
                        ", version='" + version + '\'' +
                        '}';
            }
        }

    }


}
