/*
 * Maps one page of feedback, reached through getData().getPageinfo() and getData().getDatas();
 * code written for the other paged beans, which read pageinfo at the top level, can't be used on
 * it as is.
 */
package com.obtanix.trade.bean;

import java.util.List;

/**
 * One page of the user's feedback with the replies. Unlike the other paged lists, pageinfo and
 * datas sit inside data. updated is "0" while there is no reply.
 */
public class ReplyBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private PageinfoBean pageinfo;
        private List<DatasBean> datas;

        public PageinfoBean getPageinfo() {
            return pageinfo;
        }

        public List<DatasBean> getDatas() {
            return datas;
        }

        /**
         * Its own PageinfoBean, separate from the other beans' types of the same name.
         */
        public static class PageinfoBean {

            private int mPageMax;

            public int getMPageMax() {
                return mPageMax;
            }
        }

        public static class DatasBean {

            private String content;
            private String reply;
            private String created;
            /**
             * Text, so the no-reply test is a string comparison with "0".
             */
            private String updated;

            public String getContent() {
                return content;
            }

            public String getReply() {
                return reply;
            }

            public String getCreated() {
                return created;
            }

            public String getUpdated() {
                return updated;
            }
        }
    }
}
