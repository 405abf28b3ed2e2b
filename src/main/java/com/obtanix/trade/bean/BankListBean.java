/*
 * Maps a response whose card list sits at the top level under datas; every card field, id
 * included, is text, and an unfilled list leaves getDatas null.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * The user's bank cards: bank name, card number and holder name per card.
 */
public class BankListBean {

    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {

        private String id;
        private String bank;
        private String account;
        private String name;

        public String getId() {
            return id;
        }

        public String getBank() {
            return bank;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }
    }
}
