/*
 * Maps one page of loan or repayment rows under data.datas. One Datas type serves both kinds, so a
 * loan row leaves the repayment fields null and the other way round. Equality by id lets
 * collections of rows drop repeats.
 */
package com.obtanix.trade.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of loans or repayments, in data.datas. All amounts are text.
 */
public class PaymentListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<Datas> datas;

        public List<Datas> getDatas() {
            return datas;
        }
    }

    /**
     * A loan row (amount, fee_total, fee_over, amount_over, fee as the daily rate) or a repayment
     * row (capital, fee paid, status "1" for a normal repayment, oid of the loan). It is passed to
     * the repayment screen as an Intent extra, hence Serializable. Rows with the same id are equal,
     * which lets load-more drop the rows of a page already shown.
     */
    public static class Datas implements Serializable {

        private String id;
        private String amount;
        private String fee_total;
        private String fee_over;
        private String amount_over;
        private String fee;
        private String status;
        private String capital;
        private String oid;
        private String created;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public String getFee_total() {
            return fee_total;
        }

        public String getFee_over() {
            return fee_over;
        }

        public String getAmount_over() {
            return amount_over;
        }

        public String getFee() {
            return fee;
        }

        public String getStatus() {
            return status;
        }

        public String getCapital() {
            return capital;
        }

        public String getOid() {
            return oid;
        }

        public String getCreated() {
            return created;
        }

        @Override
        public boolean equals(Object o) {
            // True whenever both ids match, whatever the other fields hold: a row with id "7" on
            // page 1 and again on page 2 counts once when a list skips what it already contains. A
            // null id makes this false for every argument, and a null or non-Datas argument fails
            // instanceof.
            return o instanceof Datas && id != null && id.equals(((Datas) o).id);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: equal ids give equal hashes, so hash sets and maps find a
            // repeated row.
            return id == null ? 0 : id.hashCode();
        }
    }
}
