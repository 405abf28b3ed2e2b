/*
 * Lists withdrawal address rows for a coin. Each row holds an id, coin, label name, address and an
 * auth flag, all read through getters.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * The user's withdrawal addresses for a coin. is_auth is 1 for a verified address.
 */
public class WalletBean {

    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {

        private String id;
        private String coin;
        private String name;
        private String address;
        /**
         * An int, unlike the other row fields, so compare it with 1 and not with the text "1".
         */
        private int is_auth;

        public String getId() {
            return id;
        }

        public String getCoin() {
            return coin;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public int getIs_auth() {
            return is_auth;
        }
    }
}
