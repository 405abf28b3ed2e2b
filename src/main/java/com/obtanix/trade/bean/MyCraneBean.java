/*
 * Holds a three-level response: a top-level status and message, then a data block that pairs
 * summed profit figures with a paged list of mining records. Every class only stores and returns
 * values. No method computes, validates or converts anything, so keeping totals consistent with
 * list entries is up to whoever fills the objects. All nested types are static, so each can be
 * created without an enclosing instance. Every reference field reads null until its setter runs.
 */
package com.obtanix.trade.bean;

import java.util.List;

public class MyCraneBean {

    /**
     * Reads 0 when never set. Nothing here maps the code to success or failure, so callers decide
     * what each value means.
     */
    private int status;
    private String msg;
    /**
     * Null until setData is called, so a chain such as getData().getMining_list().getMining()
     * needs a null check at each step.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }



    public static class DataBean {

        /**
         * The two children are independent: profits_count carries sums and mining_list carries
         * rows, and nothing links them or recomputes one from the other.
         */
        private ProfitsCountBean profits_count;
        private MiningListBean mining_list;

        public ProfitsCountBean getProfits_count() {
            return profits_count;
        }

        public void setProfits_count(ProfitsCountBean profits_count) {
            this.profits_count = profits_count;
        }

        public MiningListBean getMining_list() {
            return mining_list;
        }

        public void setMining_list(MiningListBean mining_list) {
            this.mining_list = mining_list;
        }


        public static class ProfitsCountBean {

            /**
             * All six figures are float, which keeps about seven significant digits; for example
             * 16777217 is held as 16777216, so large sums can lose their last digits. Unset
             * figures read 0.0.
             */
            private float toyp_fix;
            private float total_power;
            private float total_fix;
            private float total_profit;
            private float toyp_power;
            private float toyp_profit;

            public float getTotal_profit() {
                return total_profit;
            }

            public void setTotal_profit(float total_profit) {
                this.total_profit = total_profit;
            }


            public float getTotal_fix() {
                return total_fix;
            }

            public void setTotal_fix(float total_fix) {
                this.total_fix = total_fix;
            }

            public float getTotal_power() {
                return total_power;
            }

            public void setTotal_power(float total_power) {
                this.total_power = total_power;
            }


            public float getToyp_profit() {
                return toyp_profit;
            }

            public void setToyp_profit(float toyp_profit) {
                this.toyp_profit = toyp_profit;
            }

            public float getToyp_power() {
                return toyp_power;
            }

            public void setToyp_power(float toyp_power) {
                this.toyp_power = toyp_power;
            }

            public float getToyp_fix() {
                return toyp_fix;
            }

            public void setToyp_fix(float toyp_fix) {
                this.toyp_fix = toyp_fix;
            }
        }

        public static class MiningListBean {

            private PageinfoBean pageinfo;
            /**
             * setMining stores the caller's list reference as given, so later changes to that list
             * show through getMining. The field stays null, not empty, when never set.
             */
            private List<MiningBean> mining;

            public PageinfoBean getPageinfo() {
                return pageinfo;
            }

            public void setPageinfo(PageinfoBean pageinfo) {
                this.pageinfo = pageinfo;
            }

            public List<MiningBean> getMining() {
                return mining;
            }

            public void setMining(List<MiningBean> mining) {
                this.mining = mining;
            }


            /**
             * Fees, price and profit are all String here, unlike the float totals in
             * ProfitsCountBean. Arithmetic on them needs an explicit parse such as
             * Double.parseDouble, which throws on null or non-numeric text.
             */
            public static class MiningBean {

                private String id;
                private String model;
                private String name;
                private String fix_fee;
                private String power_fee;
                private String price;
                private String total_profit;
                /**
                 * lock_time and created are kept as raw text; no date handling happens here, so
                 * their format is whatever was stored.
                 */
                private String lock_time;
                private String created;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }


                public String getModel() {
                    return model;
                }

                public void setModel(String model) {
                    this.model = model;
                }

                public String getCreated() {
                    return created;
                }

                public void setCreated(String created) {
                    this.created = created;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }




                public String getPower_fee() {
                    return power_fee;
                }

                public void setPower_fee(String power_fee) {
                    this.power_fee = power_fee;
                }

                public String getFix_fee() {
                    return fix_fee;
                }

                public void setFix_fee(String fix_fee) {
                    this.fix_fee = fix_fee;
                }

                public String getTotal_profit() {
                    return total_profit;
                }

                public void setTotal_profit(String total_profit) {
                    this.total_profit = total_profit;
                }



                public String getLock_time() {
                    return lock_time;
                }

                public void setLock_time(String lock_time) {
                    this.lock_time = lock_time;
                }

            }

            /**
             * The accessors put an upper-case M after get and set (getMPage), so any property name
             * taken from an accessor begins with MPage rather than matching the field name mPage.
             */
            public static class PageinfoBean {

                private int mPage;
                private int mPagesize;
                private int mPageMax;
                /**
                 * Unlike the three int paging values, mCnt is a String, so it reads null rather
                 * than 0 when unset.
                 */
                private String mCnt;

                public int getMPage() {
                    return mPage;
                }

                public void setMPage(int mPage) {
                    this.mPage = mPage;
                }

                public int getMPagesize() {
                    return mPagesize;
                }

                public void setMPagesize(int mPagesize) {
                    this.mPagesize = mPagesize;
                }

                public int getMPageMax() {
                    return mPageMax;
                }

                public void setMPageMax(int mPageMax) {
                    this.mPageMax = mPageMax;
                }

                public String getMCnt() {
                    return mCnt;
                }

                public void setMCnt(String mCnt) {
                    this.mCnt = mCnt;
                }

            }
        }
    }
}
