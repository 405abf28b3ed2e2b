/*
 * Both the outer and the inner level use the key datas, so both getters share a name, and either
 * level is null when not filled.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * The user's Alipay accounts. The list sits one level down, in datas.datas.
 */
public class AlipayListBean {

    private DatasBean datas;

    public DatasBean getDatas() {
        return datas;
    }

    public static class DatasBean {

        private List<AlipayBean> datas;

        public List<AlipayBean> getDatas() {
            return datas;
        }
    }

    public static class AlipayBean {

        /**
         * id is text here, unlike BannerBean's int id.
         */
        private String id;
        private String acnumber;
        private String name;

        public String getId() {
            return id;
        }

        public String getAcnumber() {
            return acnumber;
        }

        public String getName() {
            return name;
        }
    }
}
